/*
 * Writes CalerateEntity objects into an ObjectBox store one field at a time. The store builds each
 * cursor through the nested Factory, which reads property ids defined in CalerateEntity_. put
 * sends the object's values in three collect calls, then writes the key the store returns back
 * onto the entity through setIdx. The String property named id is ordinary data; the record key is
 * idx.
 */
package com.zenlator.cgms.entity.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * This is a generated class by ObjectBox. Do not modify.
 *
 * @see CalerateEntity
 */
public final class  CalerateEntityCursor extends Cursor<CalerateEntity> {
    @SuppressWarnings("hiding")
    private final static CalerateEntity_.CalerateEntityIdGetter ID_GETTER =
            CalerateEntity_.__ID_GETTER;

    /**
     * Property ids are read once from CalerateEntity_ so put can pass them on every write without
     * a lookup; they must match the ids declared there, 2 through 13.
     */
    private final static int __ID_authorizationId = CalerateEntity_.authorizationId.id;
    private final static int __ID_calTime = CalerateEntity_.calTime.id;
    private final static int __ID_id = CalerateEntity_.id.id;
    private final static int __ID_deviceId = CalerateEntity_.deviceId.id;
    private final static int __ID_recordIndex = CalerateEntity_.recordIndex.id;
    private final static int __ID_recordUuid = CalerateEntity_.recordUuid.id;
    private final static int __ID_sensorIndex = CalerateEntity_.sensorIndex.id;
    private final static int __ID_referenceGlucose = CalerateEntity_.referenceGlucose.id;
    private final static int __ID_indexBeforeCal = CalerateEntity_.indexBeforeCal.id;
    private final static int __ID_indexAfterCal = CalerateEntity_.indexAfterCal.id;
    private final static int __ID_calFactor = CalerateEntity_.calFactor.id;
    private final static int __ID_calOffset = CalerateEntity_.calOffset.id;

    @Override
    public final long getId(CalerateEntity entity) {
        return ID_GETTER.getId(entity);
    }

    static final class Factory implements CursorFactory<CalerateEntity> {
        @Override
        public Cursor<CalerateEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CalerateEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public CalerateEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CalerateEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long put(CalerateEntity entity) {
        String authorizationId = entity.getAuthorizationId();
        // A null value gets property id 0, which leaves that slot unused in the collect call, so
        // nothing is passed for that field.
        int __id1 = authorizationId != null ? __ID_authorizationId : 0;
        String id = entity.getId();
        int __id3 = id != null ? __ID_id : 0;
        String deviceId = entity.getDeviceId();
        int __id4 = deviceId != null ? __ID_deviceId : 0;
        String recordUuid = entity.getRecordUuid();
        int __id6 = recordUuid != null ? __ID_recordUuid : 0;

        // PUT_FLAG_FIRST begins the record; the three collect calls must run in this order, ending
        // with the one that carries PUT_FLAG_COMPLETE.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, authorizationId,
                __id3, id,
                __id4, deviceId,
                __id6, recordUuid);

        Long recordIndex = entity.getRecordIndex();
        int __id5 = recordIndex != null ? __ID_recordIndex : 0;
        Date calTime = entity.getCalTime();
        int __id2 = calTime != null ? __ID_calTime : 0;

        // Each pair is a property id and a value, and a pair of zeros fills a slot with no
        // property. calTime is sent as milliseconds since the epoch, and the int sensorIndex
        // travels in a long slot.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __id5, __id5 != 0 ? recordIndex.longValue() : 0,
                __id2, __id2 != 0 ? calTime.getTime() : 0,
                __ID_sensorIndex, entity.getSensorIndex(),
                __ID_indexBeforeCal, entity.getIndexBeforeCal(),
                __ID_indexAfterCal, entity.getIndexAfterCal(),
                0, 0,
                __ID_referenceGlucose, entity.getReferenceGlucose(),
                0, 0);

        Long idx = entity.getIdx();
        // A null idx is sent as key 0, which asks the store to assign a new key; an entity with
        // idx 7 is written over record 7 instead.
        long __assignedId = collect002033(cursor, idx != null ? idx : 0, PUT_FLAG_COMPLETE,
                0, 0,
                0, 0,
                __ID_calFactor, entity.getCalFactor(),
                __ID_calOffset, entity.getCalOffset(),
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        // Storing the returned key on the entity makes the next put of the same object update that
        // record rather than add another.
        entity.setIdx(__assignedId);

        return __assignedId ;
    }
}
