/*
 * Writes TransmitterEntity objects into an ObjectBox store through the native Cursor API, sending
 * each field with a property id cached from TransmitterEntity_. put() spreads the fields over
 * three collect calls. Only the last call carries the entity's key, and its return value is stored
 * back into the entity as idx. The nested Factory builds a cursor from a transaction and a native
 * cursor handle.
 */
package com.zenlator.cgms.entity.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class TransmitterEntityCursor
        extends Cursor<TransmitterEntity> {
    private final static TransmitterEntity_.TransmitterEntityIdGetter ID_GETTER =
            TransmitterEntity_.__ID_GETTER;

    /**
     * These property ids are read once, when the class loads, and reused on every put.
     */
    private final static int __ID_id = TransmitterEntity_.id.id;
    private final static int __ID_deviceMac = TransmitterEntity_.deviceMac.id;
    private final static int __ID_deviceSn = TransmitterEntity_.deviceSn.id;
    private final static int __ID_accessId = TransmitterEntity_.accessId.id;
    private final static int __ID_encryptionKey = TransmitterEntity_.encryptionKey.id;
    private final static int __ID_sensorStartTime = TransmitterEntity_.sensorStartTime.id;
    private final static int __ID_sensorInsetErrorSuper = TransmitterEntity_.sensorInsetErrorSuper.id;
    private final static int __ID_deviceModel = TransmitterEntity_.deviceModel.id;
    private final static int __ID_expirationTime = TransmitterEntity_.expirationTime.id;
    private final static int __ID_sensorIndex = TransmitterEntity_.sensorIndex.id;
    private final static int __ID_eventIndex = TransmitterEntity_.eventIndex.id;
    private final static int __ID_fullEventIndex = TransmitterEntity_.fullEventIndex.id;
    private final static int __ID_fullSensorIndex = TransmitterEntity_.fullSensorIndex.id;
    private final static int __ID_hyperThreshold = TransmitterEntity_.hyperThreshold.id;
    private final static int __ID_hypoThreshold = TransmitterEntity_.hypoThreshold.id;
    private final static int __ID_deviceKey = TransmitterEntity_.deviceKey.id;

    public TransmitterEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TransmitterEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(TransmitterEntity entity) {
        return ID_GETTER.getId(entity);
    }


    @Override
    public final long put(TransmitterEntity entity) {
        String id = entity.getId();
        // Each nullable reference is paired with property id 0 when it is null. The same test
        // decides whether the real id or 0 goes into the collect call.
        int __id = id != null ? __ID_id : 0;
        String deviceMac = entity.getDeviceMac();
        int __id2 = deviceMac != null ? __ID_deviceMac : 0;
        String deviceSn = entity.getDeviceSn();
        int __id3 = deviceSn != null ? __ID_deviceSn : 0;
        String deviceKey = entity.getDeviceKey();
        int __id16 = deviceKey != null ? __ID_deviceKey : 0;
        byte[] accessId = entity.getAccessId();
        int __id4 = accessId != null ? __ID_accessId : 0;
        byte[] encryptionKey = entity.getEncryptionKey();
        int __id5 = encryptionKey != null ? __ID_encryptionKey : 0;
        // First call: flag 1 and key 0, carrying four strings and two byte arrays. The trailing 0
        // and null fill the unused third array slot.
        collect430000(cursor, 0, 1, __id, id, __id2, deviceMac, __id3, deviceSn,
                __id16, deviceKey, __id4, accessId, __id5, encryptionKey, 0, null);
        Date sensorStartTime = entity.getSensorStartTime();
        int __id22 = sensorStartTime != null ? __ID_sensorStartTime : 0;
        // Middle call with flag 0. getTime() is called only when the date's id is non-zero, so a
        // null sensorStartTime is never dereferenced. The numeric getters are sent with their real
        // ids unconditionally.
        collect313311(cursor, 0, 0, 0, null, 0, null, 0, null, 0, null,
                __id22, __id22 != 0 ? sensorStartTime.getTime() : 0,
                __ID_deviceModel, entity.getDeviceModel(),
                __ID_expirationTime, entity.getExpirationTime(),
                __ID_sensorIndex, entity.getSensorIndex(),
                __ID_eventIndex, entity.getEventIndex(),
                __ID_fullEventIndex, entity.getFullEventIndex(),
                __ID_hyperThreshold, entity.getHyperThreshold(),
                0, 0
        );
        Long idx = entity.getIdx();
        // Final call with flag 2. idx is the key, or 0 when the entity has none yet, and the
        // boolean is sent as 1 or 0.
        long returnCollect313311 = collect313311(cursor, null != idx ? idx : 0, 2, 0, null, 0, null, 0, null, 0, null,
                __ID_fullSensorIndex, entity.getFullSensorIndex(),
                __ID_sensorInsetErrorSuper, entity.getSensorInsetErrorSuper() ? 1 : 0,
                0, 0,
                0, 0, 0, 0, 0, 0,
                __ID_hypoThreshold, entity.getHypoThreshold(),
                0, 0
        );
        // Example: a new entity with null idx is put with key 0. If the call returns 42,
        // setIdx(42) stores that id in the entity, so a later put passes 42 as the key.
        entity.setIdx(returnCollect313311);
        return returnCollect313311;
    }

    /**
     * Creates one cursor per transaction and native handle, always bound to TransmitterEntity_'s
     * meta instance through the constructor.
     */
    static final class Factory implements CursorFactory<TransmitterEntity> {
        @Override
        public Cursor<TransmitterEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TransmitterEntityCursor(tx, cursor, boxStore);
        }
    }
}
