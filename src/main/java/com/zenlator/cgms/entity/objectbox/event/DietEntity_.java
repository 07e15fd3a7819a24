/*
 * Tells ObjectBox how DietEntity maps to the store: the entity name and model ID, one Property for
 * each stored field, idx as the key, and an ID getter. Queries on meals name their fields through
 * these static constants.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * Properties for entity "DietEntity". Can be used for QueryBuilder and for referencing DB names.
 * Ordinals follow the property order of buildEntityDietEntity in MyObjectBox.
 */
public final class DietEntity_ implements EntityInfo<DietEntity> {

    public static final String __DB_NAME = "DietEntity";

    public static final int __ENTITY_ID = 11;

    public static final String __ENTITY_NAME = "DietEntity";

    public static final Class<DietEntity> __ENTITY_CLASS = DietEntity.class;

    public static final CursorFactory<DietEntity> __CURSOR_FACTORY = new DietEntityCursor.Factory();

    static final DietEntityIdGetter __ID_GETTER = new DietEntityIdGetter();

    /**
     * Declared before the properties that take it. Static fields initialise in order, so placing
     * it after them would pass null.
     */
    public final static DietEntity_ __INSTANCE = new DietEntity_();

    /**
     * The arguments are the owner, the ordinal, the model property ID, the Java type and the name.
     * idx also gets true for the ID flag, plus its database name.
     */
    public final static Property<DietEntity> idx = new Property<>(__INSTANCE, 0, 7, Long.class, "idx", true, "idx");

    public final static Property<DietEntity> recordIndex = new Property<>(__INSTANCE, 1, 5, Long.class, "recordIndex");

    public final static Property<DietEntity> mealTime = new Property<>(__INSTANCE, 2, 2, Date.class, "mealTime");

    /**
     * Ordinals here follow this property list, not the field order in DietEntity, where mealRemark
     * comes before recordUuid.
     */
    public final static Property<DietEntity> recordUuid = new Property<>(__INSTANCE, 3, 6, String.class, "recordUuid");

    public final static Property<DietEntity> mealRemark = new Property<>(__INSTANCE, 4, 3, String.class, "mealRemark");

    public final static Property<DietEntity> carbohydrate = new Property<>(__INSTANCE, 5, 4, Integer.class, "carbohydrate");

    /**
     * The property name isPreset matches the field, not the getPreset accessor.
     */
    public final static Property<DietEntity> isPreset = new Property<>(__INSTANCE, 6, 9, boolean.class, "isPreset");

    public final static Property<DietEntity> authorizationId = new Property<>(__INSTANCE, 7, 8, String.class, "authorizationId");

    /**
     * Entry n must carry ordinal n: there are eight properties, with idx at 0 through
     * authorizationId at 7.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DietEntity>[] __ALL_PROPERTIES = new Property[]{
            idx,
            recordIndex,
            mealTime,
            recordUuid,
            mealRemark,
            carbohydrate,
            isPreset,
            authorizationId
    };

    public final static Property<DietEntity> __ID_PROPERTY = idx;

    @Override
    public Class<DietEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<DietEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DietEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DietEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DietEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    static final class DietEntityIdGetter implements IdGetter<DietEntity> {

        @Override
        public long getId(DietEntity object) {
            // A null idx maps to 0, the value ObjectBox treats as new, so the first put gives the
            // meal an ID.
            Long idx = object.getIdx();
            return idx != null ? idx : 0;
        }
    }

}
