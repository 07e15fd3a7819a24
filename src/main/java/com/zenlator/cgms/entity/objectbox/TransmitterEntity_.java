/*
 * Tells ObjectBox how TransmitterEntity maps to the store: the entity's name and model ID, one
 * Property for each stored field, which of them is the key, and how to read that key from an
 * object. Queries name fields through the static Property constants. The EntityInfo methods at the
 * end only return those constants, and the class keeps no state beyond these statics.
 */
package com.zenlator.cgms.entity.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * Properties for entity "TransmitterEntity". Can be used for QueryBuilder and for referencing DB names.
 * Ordinals follow the property order of buildEntityTransmitterEntity in MyObjectBox.
 */
public final class TransmitterEntity_ implements EntityInfo<TransmitterEntity> {

    public static final String __DB_NAME = "TransmitterEntity";

    /**
     * The entity's model ID, separate from the property IDs below.
     */
    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "TransmitterEntity";

    public static final Class<TransmitterEntity> __ENTITY_CLASS = TransmitterEntity.class;

    public static final CursorFactory<TransmitterEntity> __CURSOR_FACTORY = new TransmitterEntityCursor.Factory();

    static final TransmitterEntityIdGetter __ID_GETTER = new TransmitterEntityIdGetter();

    /**
     * Must come before the Property constants, which pass it in. Java runs static initialisers top
     * to bottom, so moving it lower would hand them null.
     */
    public final static TransmitterEntity_ __INSTANCE = new TransmitterEntity_();

    /**
     * The arguments are the owner, the ordinal, the property ID in the model, the Java type and
     * the name. For idx, a true flag marks it as the ID property, and the last string is its
     * database name.
     */
    public final static Property<TransmitterEntity> idx = new Property<>(__INSTANCE, 0, 11, Long.class, "idx", true, "idx");

    public final static Property<TransmitterEntity> id = new Property<>(__INSTANCE, 1, 1, String.class, "id");

    /**
     * Ordinal and property ID are independent: deviceMac has ordinal 2 but ID 10, so neither may
     * be renumbered to match the other.
     */
    public final static Property<TransmitterEntity> deviceMac = new Property<>(__INSTANCE, 2, 10, String.class, "deviceMac");

    public final static Property<TransmitterEntity> deviceSn = new Property<>(__INSTANCE, 3, 2, String.class, "deviceSn");

    public final static Property<TransmitterEntity> accessId = new Property<>(__INSTANCE, 4, 3, byte[].class, "accessId");

    public final static Property<TransmitterEntity> encryptionKey = new Property<>(__INSTANCE, 5, 4, byte[].class, "encryptionKey");

    public final static Property<TransmitterEntity> sensorStartTime = new Property<>(__INSTANCE, 6, 22, Date.class, "sensorStartTime");

    public final static Property<TransmitterEntity> sensorInsetErrorSuper = new Property<>(__INSTANCE, 7, 23, boolean.class, "sensorInsetErrorSuper");

    public final static Property<TransmitterEntity> deviceModel = new Property<>(__INSTANCE, 8, 20, int.class, "deviceModel");

    public final static Property<TransmitterEntity> expirationTime = new Property<>(__INSTANCE, 9, 21, int.class, "expirationTime");

    public final static Property<TransmitterEntity> sensorIndex = new Property<>(__INSTANCE, 10, 12, int.class, "sensorIndex");

    public final static Property<TransmitterEntity> eventIndex = new Property<>(__INSTANCE, 11, 13, int.class, "eventIndex");

    public final static Property<TransmitterEntity> fullEventIndex = new Property<>(__INSTANCE, 12, 14, int.class, "fullEventIndex");

    public final static Property<TransmitterEntity> fullSensorIndex = new Property<>(__INSTANCE, 13, 15, int.class, "fullSensorIndex");

    public final static Property<TransmitterEntity> hyperThreshold = new Property<>(__INSTANCE, 14, 7, float.class, "hyperThreshold");

    public final static Property<TransmitterEntity> hypoThreshold = new Property<>(__INSTANCE, 15, 8, float.class, "hypoThreshold");

    public final static Property<TransmitterEntity> deviceKey = new Property<>(__INSTANCE, 16, 16, String.class, "deviceKey");

    /**
     * Element n must be the property with ordinal n: there are 17 entries, with idx at 0 through
     * deviceKey at 16.
     */
    @SuppressWarnings("unchecked")
    public final static Property<TransmitterEntity>[] __ALL_PROPERTIES = new Property[]{
            idx,
            id,
            deviceMac,
            deviceSn,
            accessId,
            encryptionKey,
            sensorStartTime,
            sensorInsetErrorSuper,
            deviceModel,
            expirationTime,
            sensorIndex,
            eventIndex,
            fullEventIndex,
            fullSensorIndex,
            hyperThreshold,
            hypoThreshold,
            deviceKey
    };

    /**
     * idx is the key, matching the true flag in its Property.
     */
    public final static Property<TransmitterEntity> __ID_PROPERTY = idx;

    /**
     * These overrides hand the statics to ObjectBox and compute nothing themselves.
     */
    @Override
    public Class<TransmitterEntity> getEntityClass() {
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
    public Property<TransmitterEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<TransmitterEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<TransmitterEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<TransmitterEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    static final class TransmitterEntityIdGetter implements IdGetter<TransmitterEntity> {

        @Override
        public long getId(TransmitterEntity object) {
            // A null idx becomes 0, which ObjectBox reads as an object not yet stored, so put
            // assigns it a new ID.
            Long idx = object.getIdx();
            return idx != null ? idx : 0;
        }
    }

}
