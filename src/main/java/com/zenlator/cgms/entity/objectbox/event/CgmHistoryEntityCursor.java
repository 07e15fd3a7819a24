/*
 * Writes CgmHistoryEntity objects to ObjectBox inside a transaction. The put method reads each
 * field through the entity's getters and sends the values in several batched native collect calls.
 * The first call carries PUT_FLAG_FIRST, and the last carries the object id and PUT_FLAG_COMPLETE.
 * It looks up property ids and the id getter from CgmHistoryEntity_ once, at class load. The id
 * the store returns is written back into the entity's idx, and the nested Factory builds a new
 * cursor for each transaction.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * ObjectCursor used by CgmHistoryEntity's Box to perform actual DB operations.
 */
public final class CgmHistoryEntityCursor extends Cursor<CgmHistoryEntity> {

    /**
     * Shares the metadata class's id getter, so getId below returns the same key that the metadata
     * would.
     */
    private final static CgmHistoryEntity_.CgmHistoryEntityIdGetter ID_GETTER = CgmHistoryEntity_.__ID_GETTER;

    // Property IDs used by put()
    private final static int __ID_id = CgmHistoryEntity_.id.id;
    /**
     * Cached once from the metadata's Property objects, so put passes plain ints rather than
     * reading CgmHistoryEntity_ on every write.
     */
    private final static int __ID_deviceSn = CgmHistoryEntity_.deviceSn.id;
    private final static int __ID_deviceTime = CgmHistoryEntity_.deviceTime.id;
    private final static int __ID_eventIndex = CgmHistoryEntity_.eventIndex.id;
    private final static int __ID_sensorIndex = CgmHistoryEntity_.sensorIndex.id;
    private final static int __ID_dataStatus = CgmHistoryEntity_.dataStatus.id;
    private final static int __ID_recordIndex = CgmHistoryEntity_.recordIndex.id;
    private final static int __ID_eventType = CgmHistoryEntity_.eventType.id;
    private final static int __ID_eventData = CgmHistoryEntity_.eventData.id;
    private final static int __ID_deviceId = CgmHistoryEntity_.deviceId.id;
    private final static int __ID_type = CgmHistoryEntity_.type.id;
    private final static int __ID_authorizationId = CgmHistoryEntity_.authorizationId.id;
    private final static int __ID_recordUuid = CgmHistoryEntity_.recordUuid.id;
    private final static int __ID_rawData1 = CgmHistoryEntity_.rawData1.id;
    private final static int __ID_rawData2 = CgmHistoryEntity_.rawData2.id;
    private final static int __ID_rawData3 = CgmHistoryEntity_.rawData3.id;
    private final static int __ID_rawData4 = CgmHistoryEntity_.rawData4.id;
    private final static int __ID_rawData5 = CgmHistoryEntity_.rawData5.id;
    private final static int __ID_rawData6 = CgmHistoryEntity_.rawData6.id;
    private final static int __ID_rawData7 = CgmHistoryEntity_.rawData7.id;
    private final static int __ID_rawData8 = CgmHistoryEntity_.rawData8.id;
    private final static int __ID_rawData9 = CgmHistoryEntity_.rawData9.id;

    @Override
    public final long getId(CgmHistoryEntity entity) {
        // Delegates to the shared getter, so an entity whose idx is null reports 0.
        return ID_GETTER.getId(entity);
    }

    public CgmHistoryEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        // Binds the cursor to the metadata singleton, which supplies the property layout for this
        // entity.
        super(tx, cursor, CgmHistoryEntity_.__INSTANCE, boxStore);
    }

    /**
     * @return The new entity ID.
     */
    @Override
    public final long put(CgmHistoryEntity entity) {
        String id = entity.getId();
        // Pattern used for every nullable field: a slot id of 0 makes the collect call skip that
        // value. For example, a null deviceSn gives __id2 = 0, so no deviceSn value is written.
        int __id = id != null ? __ID_id : 0;
        String deviceSn = entity.getDeviceSn();
        int __id2 = deviceSn != null ? __ID_deviceSn : 0;
        String deviceId = entity.getDeviceId();
        int __id7 = deviceId != null ? __ID_deviceId : 0;
        String authorizationId = entity.getAuthorizationId();
        int __id11 = authorizationId != null ? __ID_authorizationId : 0;
        // Opens the put with PUT_FLAG_FIRST and an object id of 0, and sends the four string
        // fields. The real id is passed only in the last call.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id, id, __id2, deviceSn, __id7, deviceId, __id11, authorizationId);

        String recordUuid = entity.getRecordUuid();
        int __id12 = recordUuid != null ? __ID_recordUuid : 0;

        Long _recordIndex = entity.getRecordIndex();
        int __id14 = _recordIndex != null ? __ID_recordIndex : 0;
        Date _deviceTime = entity.getDeviceTime();
        int __id3 = _deviceTime != null ? __ID_deviceTime : 0;

        Float _eventData = entity.getEventData();
        int __id9 = _eventData != null ? __ID_eventData : 0;

        // Writes recordUuid, the nullable recordIndex, deviceTime as epoch milliseconds from
        // getTime(), and eventData. The eventIndex, sensorIndex, dataStatus and eventType slots
        // use their constant ids, so these four values are written on every put. Unused slots get
        // 0 or null.
        collect313311(cursor, 0, 0,
                __id12, recordUuid, 0, null, 0, null,
                0, null, __id14, __id14 != 0 ? _recordIndex : 0,
                __id3, __id3 != 0 ? _deviceTime.getTime() : 0, __ID_eventIndex, entity.getEventIndex(),
                __ID_sensorIndex, entity.getSensorIndex(), __ID_dataStatus, entity.getDataStatus(),
                __ID_eventType, entity.getEventType(), __id9, __id9 != 0 ? _eventData : 0, 0, 0);

        Float _rawData1 = entity.getRawData1();
        int __id15 = _rawData1 != null ? __ID_rawData1 : 0;
        Float _rawData2 = entity.getRawData2();
        int __id16 = _rawData2 != null ? __ID_rawData2 : 0;
        Float _rawData3 = entity.getRawData3();
        int __id17 = _rawData3 != null ? __ID_rawData3 : 0;
        // Writes type with its constant id, plus rawData1 to rawData3. Any of the three that is
        // null gets id 0 and a placeholder value of 0.
        collect002033(cursor, 0, 0, __ID_type, entity.getType(), 0, 0, __id15, __id15 != 0 ? _rawData1 : 0,
                __id16, __id16 != 0 ? _rawData2 : 0, __id17, __id17 != 0 ? _rawData3 : 0, 0, 0, 0,
                0, 0, 0);

        Float _rawData4 = entity.getRawData4();
        int __id18 = _rawData4 != null ? __ID_rawData4 : 0;
        Float _rawData5 = entity.getRawData5();
        int __id19 = _rawData5 != null ? __ID_rawData5 : 0;
        Float _rawData6 = entity.getRawData6();
        int __id20 = _rawData6 != null ? __ID_rawData6 : 0;
        // Same layout as the previous call but with no field that is always written; it carries
        // only rawData4 to rawData6.
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __id18, __id18 != 0 ? _rawData4 : 0, __id19,
                __id19 != 0 ? _rawData5 : 0, __id20, __id20 != 0 ? _rawData6 : 0, 0, 0, 0, 0, 0, 0);

        Long _idx = entity.getIdx();
        Float _rawData7 = entity.getRawData7();
        int __id21 = _rawData7 != null ? __ID_rawData7 : 0;
        Float _rawData8 = entity.getRawData8();
        int __id22 = _rawData8 != null ? __ID_rawData8 : 0;
        Float _rawData9 = entity.getRawData9();
        int __id23 = _rawData9 != null ? __ID_rawData9 : 0;
        // Ends the put with PUT_FLAG_COMPLETE. It passes idx, or 0 when idx is null, so an entity
        // without idx becomes a new record, and the return value is the id that was stored.
        long insertedId = collect002033(cursor, _idx != null ? _idx : 0, PUT_FLAG_COMPLETE, 0, 0, 0,
                0, __id21, __id21 != 0 ? _rawData7 : 0, __id22, __id22 != 0 ? _rawData8 : 0, __id23,
                __id23 != 0 ? _rawData9 : 0, 0, 0, 0, 0, 0, 0);

        // Writes the id back so that a later put of the same entity passes a nonzero idx and
        // updates this record instead of inserting a second one.
        entity.setIdx(insertedId);
        return insertedId;
    }

    static final class Factory implements CursorFactory<CgmHistoryEntity> {

        @Override
        public Cursor<CgmHistoryEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            // Builds a fresh cursor from the transaction, native cursor handle and store the
            // caller provides.
            return new CgmHistoryEntityCursor(tx, cursor, boxStore);
        }

    }
}
