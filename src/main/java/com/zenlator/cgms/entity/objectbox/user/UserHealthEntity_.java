/*
 * Holds the ObjectBox metadata for UserHealthEntity. This covers the database name, entity id 13
 * and sixteen Property descriptors with their Java types and model ids. It also names idx as the
 * key, gives the id reader and supplies the factory that creates UserHealthEntityCursor. The
 * cursor takes its property ids and id getter from these constants, and the Java types declared
 * here match the slots put uses: strings, longs for Date and Integer, an int for the Boolean and
 * floats for the glucose bounds. Every interface method simply returns a static constant.
 */
package com.zenlator.cgms.entity.objectbox.user;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

public final class UserHealthEntity_ implements EntityInfo<UserHealthEntity> {

    public static final String __DB_NAME = "UserHealthEntity";
    public static final int __ENTITY_ID = 13;
    public static final String __ENTITY_NAME = "UserHealthEntity";
    public static final Class<UserHealthEntity> __ENTITY_CLASS = UserHealthEntity.class;
    public static final CursorFactory<UserHealthEntity> __CURSOR_FACTORY = new UserHealthEntityCursor.Factory();
    static final UserHealthEntityIdGetter __ID_GETTER = new UserHealthEntityIdGetter();
    /**
     * __INSTANCE has to come before the Property fields because each one passes it to its
     * constructor; static fields initialise top to bottom, so a later position would give them
     * null.
     */
    public static final UserHealthEntity_ __INSTANCE = new UserHealthEntity_();
    /**
     * First number is the position in __ALL_PROPERTIES, second the model id; here each model id is
     * one above its position, for example glucoseUpper sits at position 14 with id 15.
     */
    public static final Property<UserHealthEntity> idx = new Property<>(__INSTANCE, 0, 1, Long.class, "idx", true, "idx");
    public static final Property<UserHealthEntity> id = new Property<>(__INSTANCE, 1, 2, String.class, "id");
    public static final Property<UserHealthEntity> name = new Property<>(__INSTANCE, 2, 3, String.class, "name");
    public static final Property<UserHealthEntity> gender = new Property<>(__INSTANCE, 3, 4, Integer.class, "gender");
    public static final Property<UserHealthEntity> birthDate = new Property<>(__INSTANCE, 4, 5, String.class,
            "birthDate");
    public static final Property<UserHealthEntity> height = new Property<>(__INSTANCE, 5, 6, String.class, "height");
    public static final Property<UserHealthEntity> bodyWeight = new Property<>(__INSTANCE, 6, 7, String.class,
            "bodyWeight");
    public static final Property<UserHealthEntity> diabetesType = new Property<>(__INSTANCE, 7, 8, Integer.class,
            "diabetesType");
    public static final Property<UserHealthEntity> diagnosisDate = new Property<>(__INSTANCE, 8, 9, Date.class,
            "diagnosisDate");
    public static final Property<UserHealthEntity> givenName = new Property<>(__INSTANCE, 9, 10, String.class,
            "givenName");
    public static final Property<UserHealthEntity> middleName = new Property<>(__INSTANCE, 10, 11, String.class,
            "middleName");
    public static final Property<UserHealthEntity> surname = new Property<>(__INSTANCE, 11, 12, String.class, "surname");
    public static final Property<UserHealthEntity> guidanceDone = new Property<>(__INSTANCE, 12, 13, Boolean.class,
            "guidanceDone");
    public static final Property<UserHealthEntity> glucoseLower = new Property<>(__INSTANCE, 13, 14, Float.class,
            "glucoseLower");
    public static final Property<UserHealthEntity> glucoseUpper = new Property<>(__INSTANCE, 14, 15, Float.class,
            "glucoseUpper");
    public static final Property<UserHealthEntity> genderStr = new Property<>(__INSTANCE, 15, 16, String.class,
            "genderStr");

    /**
     * Sixteen entries in position order 0 to 15; a property added to the entity needs a descriptor
     * here and a slot in the cursor's put.
     */
    @SuppressWarnings("unchecked")
    public static final Property<UserHealthEntity>[] __ALL_PROPERTIES = new Property[]{
            idx,
            id,
            name,
            gender,
            birthDate,
            height,
            bodyWeight,
            diabetesType,
            diagnosisDate,
            givenName,
            middleName,
            surname,
            guidanceDone,
            glucoseLower,
            glucoseUpper,
            genderStr
    };
    /**
     * idx is the key: it is the property built with the id flag set.
     */
    public static final Property<UserHealthEntity> __ID_PROPERTY = idx;

    @Override
    public Class<UserHealthEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<UserHealthEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UserHealthEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<UserHealthEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UserHealthEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    static final class UserHealthEntityIdGetter implements IdGetter<UserHealthEntity> {

        @Override
        public long getId(UserHealthEntity object) {
            // A null idx yields 0, which the cursor sends as the key so that the store inserts the
            // record and assigns a new id.
            Long idx = object.getIdx();
            return idx != null ? idx : 0;
        }
    }
}
