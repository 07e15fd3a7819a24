/*
 * Writes MedicationEntity objects into an ObjectBox store. put reads each field and pairs it with
 * the property id taken from MedicationEntity_. It sends them all to the native store in a single
 * collect313311 call, then copies the returned id back onto the entity. The nested factory is the
 * one MedicationEntity_ hands to the store, which uses it to create one of these cursors per
 * transaction.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class MedicationEntityCursor extends Cursor<MedicationEntity> {

    /**
     * The id getter and property ids are copied into constants once, at class load, so put does
     * not have to read them from the Property objects on every call.
     */
    private final static MedicationEntity_.MedicationEntityIdGetter ID_GETTER = MedicationEntity_.__ID_GETTER;

    private final static int __ID_recordIndex = MedicationEntity_.recordIndex.id;
    private final static int __ID_recordUuid = MedicationEntity_.recordUuid.id;
    private final static int __ID_takenTime = MedicationEntity_.takenTime.id;
    private final static int __ID_medicineName = MedicationEntity_.medicineName.id;
    private final static int __ID_medicineDosage = MedicationEntity_.medicineDosage.id;
    private final static int __ID_isPreset = MedicationEntity_.isPreset.id;
    private final static int __ID_authorizationId = MedicationEntity_.authorizationId.id;

    public MedicationEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MedicationEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(MedicationEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts the given entity in the database (insert or update).
     * <p>
     * When a new entity is inserted, its ID property will be set on the entity object.
     *
     * @param entity Entity to put.
     * @return ID of the inserted or updated entity.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public final long put(MedicationEntity entity) {
        Long idx = entity.getIdx();
        String recordUuid = entity.getRecordUuid();
        // A nullable field gets slot id 0 when it is null, and a slot with id 0 is skipped, so
        // null values are left unwritten rather than stored as zero or empty.
        int __id2 = recordUuid != null ? __ID_recordUuid : 0;
        String medicineName = entity.getMedicineName();
        int __id3 = medicineName != null ? __ID_medicineName : 0;
        String authorizationId = entity.getAuthorizationId();
        int __id8 = authorizationId != null ? __ID_authorizationId : 0;
        Long recordIndex = entity.getRecordIndex();
        int __id9 = recordIndex != null ? __ID_recordIndex : 0;
        Date takenTime = entity.getTakenTime();
        int __id10 = takenTime != null ? __ID_takenTime : 0;
        Float medicineDosage = entity.getMedicineDosage();
        int __id14 = medicineDosage != null ? __ID_medicineDosage : 0;

        // The call's slots hold three strings, one byte array, three longs, three ints, one float
        // and one double, and flags 3 mark this call as both the first and the last of the put. A
        // key of 0 asks the store for a new id. takenTime goes in as epoch milliseconds. isPreset
        // is always written, as 1 or 0 in a long slot.
        long __assignedId = collect313311(cursor, idx != null ? idx : 0, 3,
                __id2, recordUuid,
                __id3, medicineName,
                __id8, authorizationId,
                0, null,
                __id9, recordIndex != null ? recordIndex : 0,
                __id10, takenTime != null ? takenTime.getTime() : 0,
                __ID_isPreset, entity.isPreset() ? 1 : 0,
                0, 0,
                0, 0,
                0, 0,
                __id14, medicineDosage != null ? medicineDosage : 0,
                0, 0);

        // Writing the id back means that a second put of the same object updates the stored record
        // instead of inserting another one.
        entity.setIdx(__assignedId);
        return __assignedId;
    }

    /**
     * A factory to create MedicationEntityCursor objects.
     */
    static final class Factory implements CursorFactory<MedicationEntity> {
        @Override
        public Cursor<MedicationEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new MedicationEntityCursor(tx, cursor, boxStore);
        }
    }
}
