/*
 * Describes BloodGlucoseEntity to ObjectBox: its name, entity id and class, its eight properties
 * with their ordinals and property ids, which property is the id, how to read that id from an
 * object, and which factory makes its cursors. Every getter returns one of the static constants,
 * so all callers share the same Property objects. BloodGlucoseEntityCursor reads its property ids
 * and ID getter from here.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * Properties for entity "BloodGlucoseEntity".
 */
public final class BloodGlucoseEntity_ implements EntityInfo<BloodGlucoseEntity> {

    public static final String __ENTITY_NAME = "BloodGlucoseEntity";

    public static final int __ENTITY_ID = 5;

    public static final Class<BloodGlucoseEntity> __ENTITY_CLASS = BloodGlucoseEntity.class;

    public static final String __DB_NAME = "BloodGlucoseEntity";

    public static final CursorFactory<BloodGlucoseEntity> __CURSOR_FACTORY = new BloodGlucoseEntityCursor.Factory();

    static final BloodGlucoseEntityIdGetter __ID_GETTER = new BloodGlucoseEntityIdGetter();

    /**
     * __INSTANCE is created before any Property because each Property constructor receives it.
     * Static fields initialise in text order, so moving it below them would hand them null.
     */
    public final static BloodGlucoseEntity_ __INSTANCE = new BloodGlucoseEntity_();

    /**
     * The two numbers are the property's position in __ALL_PROPERTIES and its property id. The
     * cursor sends the id with each value, for example 9 for authorizationId.
     */
    public final static Property<BloodGlucoseEntity> authorizationId = new Property<>(__INSTANCE, 0, 9, String.class, "authorizationId");

    /**
     * The extra true marks idx as the id property, the same one __ID_PROPERTY names and the ID
     * getter reads.
     */
    public final static Property<BloodGlucoseEntity> idx = new Property<>(__INSTANCE, 1, 7, Long.class, "idx", true, "idx");

    public final static Property<BloodGlucoseEntity> recordIndex = new Property<>(__INSTANCE, 2, 8, Long.class, "recordIndex");

    public final static Property<BloodGlucoseEntity> recordUuid = new Property<>(__INSTANCE, 3, 10, String.class, "recordUuid");

    /**
     * This String property named id is an ordinary stored value, separate from the idx key.
     */
    public final static Property<BloodGlucoseEntity> id = new Property<>(__INSTANCE, 4, 1, String.class, "id");

    public final static Property<BloodGlucoseEntity> testTime = new Property<>(__INSTANCE, 5, 2, Date.class, "testTime");

    public final static Property<BloodGlucoseEntity> testTag = new Property<>(__INSTANCE, 6, 3, int.class, "testTag");

    public final static Property<BloodGlucoseEntity> bloodGlucose = new Property<>(__INSTANCE, 7, 4, float.class, "bloodGlucose");

    /**
     * Array order must match the ordinals 0 to 7 given to each Property above.
     */
    @SuppressWarnings("unchecked")
    public final static Property<BloodGlucoseEntity>[] __ALL_PROPERTIES = new Property[]{
            authorizationId,
            idx,
            recordIndex,
            recordUuid,
            id,
            testTime,
            testTag,
            bloodGlucose
    };

    public final static Property<BloodGlucoseEntity> __ID_PROPERTY = idx;

    @Override
    public Class<BloodGlucoseEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<BloodGlucoseEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<BloodGlucoseEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<BloodGlucoseEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<BloodGlucoseEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class BloodGlucoseEntityIdGetter implements IdGetter<BloodGlucoseEntity> {
        @Override
        public long getId(BloodGlucoseEntity object) {
            Long id = object.getIdx();
            // An unset idx reads as 0, the same key put sends for a new object.
            return id != null ? id : 0;
        }
    }
}
