/*
 * Describes CgmHistoryEntity to ObjectBox: its names, its entity id, one Property per persisted
 * field, which property is the id, and the helpers the store uses to read ids and create cursors.
 * Queries use the static Property fields. The store reads the same data through the EntityInfo
 * getters, which only return those static fields. Declaration order matters, because __INSTANCE
 * must exist before the properties that receive it, and the array and the id property must come
 * after the fields they name.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * Properties for entity "CgmHistoryEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CgmHistoryEntity_ implements EntityInfo<CgmHistoryEntity> {

    /**
     * __DB_NAME and __ENTITY_NAME hold the same string, but getDbName and getEntityName return
     * them separately.
     */
    public static final String __DB_NAME = "CgmHistoryEntity";

    /**
     * The entity id within the store's model, returned by getEntityId. It is separate from the
     * property ids used below.
     */
    public static final int __ENTITY_ID = 12;

    public static final String __ENTITY_NAME = "CgmHistoryEntity";

    public static final Class<CgmHistoryEntity> __ENTITY_CLASS = CgmHistoryEntity.class;

    public static final CursorFactory<CgmHistoryEntity> __CURSOR_FACTORY = new CgmHistoryEntityCursor.Factory();
    /**
     * Package-private and stateless, so one instance serves every caller in this package.
     */
    static final CgmHistoryEntityIdGetter __ID_GETTER = new CgmHistoryEntityIdGetter();

    /**
     * Java runs static initializers in textual order. If this line moved below the Property
     * fields, each Property would be built with a null entity info.
     */
    public final static CgmHistoryEntity_ __INSTANCE = new CgmHistoryEntity_();

    /**
     * The second Property argument is the ordinal and the third is the property id. For idx, true
     * marks it as the id property and "idx" is its database name. Ordinals run 0 to 22 in
     * declaration order, while the ids do not follow that order: for example, id has ordinal 1 but
     * id 23.
     */
    public final static Property<CgmHistoryEntity> idx = new Property<>(__INSTANCE, 0, 18, Long.class, "idx", true, "idx");

    public final static Property<CgmHistoryEntity> id = new Property<>(__INSTANCE, 1, 23, String.class, "id");

    public final static Property<CgmHistoryEntity> deviceSn = new Property<>(__INSTANCE, 2, 2, String.class, "deviceSn");

    public final static Property<CgmHistoryEntity> deviceTime = new Property<>(__INSTANCE, 3, 3, Date.class, "deviceTime");

    /**
     * eventIndex, sensorIndex, dataStatus, eventType and type are primitive int and cannot hold
     * null, unlike the Long, Float, String and Date properties.
     */
    public final static Property<CgmHistoryEntity> eventIndex = new Property<>(__INSTANCE, 4, 4, int.class, "eventIndex");

    public final static Property<CgmHistoryEntity> sensorIndex = new Property<>(__INSTANCE, 5, 5, int.class, "sensorIndex");

    public final static Property<CgmHistoryEntity> dataStatus = new Property<>(__INSTANCE, 6, 22, int.class, "dataStatus");

    public final static Property<CgmHistoryEntity> recordIndex = new Property<>(__INSTANCE, 7, 20, Long.class, "recordIndex");

    public final static Property<CgmHistoryEntity> eventType = new Property<>(__INSTANCE, 8, 6, int.class, "eventType");

    public final static Property<CgmHistoryEntity> eventData = new Property<>(__INSTANCE, 9, 17, Float.class, "eventData");

    public final static Property<CgmHistoryEntity> deviceId = new Property<>(__INSTANCE, 10, 21, String.class, "deviceId");

    public final static Property<CgmHistoryEntity> type = new Property<>(__INSTANCE, 11, 47, int.class, "type");

    public final static Property<CgmHistoryEntity> authorizationId = new Property<>(__INSTANCE, 12, 24, String.class, "authorizationId");

    public final static Property<CgmHistoryEntity> recordUuid = new Property<>(__INSTANCE, 13, 19, String.class, "recordUuid");

    /**
     * rawData1 through rawData9 are nine nullable Float properties with ordinals 14 to 22 and ids
     * 34 to 42.
     */
    public final static Property<CgmHistoryEntity> rawData1 = new Property<>(__INSTANCE, 14, 34, Float.class, "rawData1");

    public final static Property<CgmHistoryEntity> rawData2 = new Property<>(__INSTANCE, 15, 35, Float.class, "rawData2");

    public final static Property<CgmHistoryEntity> rawData3 = new Property<>(__INSTANCE, 16, 36, Float.class, "rawData3");

    public final static Property<CgmHistoryEntity> rawData4 = new Property<>(__INSTANCE, 17, 37, Float.class, "rawData4");

    public final static Property<CgmHistoryEntity> rawData5 = new Property<>(__INSTANCE, 18, 38, Float.class, "rawData5");

    public final static Property<CgmHistoryEntity> rawData6 = new Property<>(__INSTANCE, 19, 39, Float.class, "rawData6");

    public final static Property<CgmHistoryEntity> rawData7 = new Property<>(__INSTANCE, 20, 40, Float.class, "rawData7");

    public final static Property<CgmHistoryEntity> rawData8 = new Property<>(__INSTANCE, 21, 41, Float.class, "rawData8");

    public final static Property<CgmHistoryEntity> rawData9 = new Property<>(__INSTANCE, 22, 42, Float.class, "rawData9");

    /**
     * Entry n must be the Property built with ordinal n, which gives 23 entries in all. Reordering
     * or skipping an entry would misalign ordinal lookups.
     */
    @SuppressWarnings("unchecked")
    public final static Property<CgmHistoryEntity>[] __ALL_PROPERTIES = new Property[]{
            idx,
            id,
            deviceSn,
            deviceTime,
            eventIndex,
            sensorIndex,
            dataStatus,
            recordIndex,
            eventType,
            eventData,
            deviceId,
            type,
            authorizationId,
            recordUuid,
            rawData1,
            rawData2,
            rawData3,
            rawData4,
            rawData5,
            rawData6,
            rawData7,
            rawData8,
            rawData9
    };

    /**
     * This is the same object as idx, so getIdProperty and queries on idx refer to one Property.
     */
    public final static Property<CgmHistoryEntity> __ID_PROPERTY = idx;

    /**
     * Each EntityInfo getter returns a static field, so access through the instance and static
     * access see identical values.
     */
    @Override
    public Class<CgmHistoryEntity> getEntityClass() {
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
    public Property<CgmHistoryEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CgmHistoryEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CgmHistoryEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CgmHistoryEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Lets the store read an object's id without knowing the entity class.
     */
    static final class CgmHistoryEntityIdGetter implements IdGetter<CgmHistoryEntity> {

        @Override
        public long getId(CgmHistoryEntity object) {
            Long idx = object.getIdx();
            // Unboxing a null Long would throw, so an object that has never been put returns 0,
            // the id ObjectBox reserves for objects not yet stored.
            return idx != null ? idx : 0;
        }
    }

}
