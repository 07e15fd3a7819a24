/*
 * Writes BloodGlucoseEntity objects into an ObjectBox store through a native cursor handle and
 * reports their ids. put sends all seven stored properties in one collect313311 call keyed by idx,
 * then copies the returned id back into the entity. getId reads idx through the shared ID getter,
 * which maps a null idx to 0.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/**
 * ObjectBox Cursor for {@link BloodGlucoseEntity}.
 */
public final class BloodGlucoseEntityCursor extends Cursor<BloodGlucoseEntity> {
    private static final BloodGlucoseEntity_.BloodGlucoseEntityIdGetter ID_GETTER = BloodGlucoseEntity_.__ID_GETTER;

    /**
     * Property ids are read once from BloodGlucoseEntity_, so put can pass plain ints.
     */
    @SuppressWarnings("unused")
    private final static int __ID_authorizationId = BloodGlucoseEntity_.authorizationId.id;
    @SuppressWarnings("unused")
    private final static int __ID_recordIndex = BloodGlucoseEntity_.recordIndex.id;
    @SuppressWarnings("unused")
    private final static int __ID_recordUuid = BloodGlucoseEntity_.recordUuid.id;
    @SuppressWarnings("unused")
    private final static int __ID_id = BloodGlucoseEntity_.id.id;
    @SuppressWarnings("unused")
    private final static int __ID_testTime = BloodGlucoseEntity_.testTime.id;
    @SuppressWarnings("unused")
    private final static int __ID_testTag = BloodGlucoseEntity_.testTag.id;
    @SuppressWarnings("unused")
    private final static int __ID_bloodGlucose = BloodGlucoseEntity_.bloodGlucose.id;


    @SuppressWarnings("unchecked")
    public BloodGlucoseEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, BloodGlucoseEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(BloodGlucoseEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The new entity ID.
     */
    @Override
    public final long put(BloodGlucoseEntity entity) {
        // A null idx becomes key 0, which asks the store for a new id.
        Long idx = entity.getIdx();
        String authorizationId = entity.getAuthorizationId();
        // A null value gets property id 0, so its slot is skipped and the property is left unset.
        int __id1 = authorizationId != null ? __ID_authorizationId : 0;
        String recordUuid = entity.getRecordUuid();
        int __id4 = recordUuid != null ? __ID_recordUuid : 0;
        String id = entity.getId();
        int __id5 = id != null ? __ID_id : 0;

        Long recordIndex = entity.getRecordIndex();
        int __id3 = recordIndex != null ? __ID_recordIndex : 0;
        Date testTime = entity.getTestTime();
        int __id6 = testTime != null ? __ID_testTime : 0;

        // Flagged both FIRST and COMPLETE, so this single call writes the whole object. The __id3
        // and __id6 checks keep a null recordIndex from being unboxed and a null testTime from
        // throwing. testTime is stored as epoch milliseconds, and the int testTag goes in a long
        // slot.
        long __assignedId = collect313311(cursor, idx != null ? idx : 0, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id1, authorizationId, __id4, recordUuid, __id5, id, 0, null, __id3, __id3 != 0 ? recordIndex : 0, __id6, __id6 != 0 ? testTime.getTime() : 0, __ID_testTag, entity.getTestTag(), 0, 0, 0, 0, 0, 0, __ID_bloodGlucose, entity.getBloodGlucose(), 0, 0);
        // Writing the id back makes a second put of the same object update it instead of adding a
        // copy.
        entity.setIdx(__assignedId);
        return __assignedId;
    }

    static final class Factory implements CursorFactory<BloodGlucoseEntity> {
        @Override
        public Cursor<BloodGlucoseEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new BloodGlucoseEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
