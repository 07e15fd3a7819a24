/*
 * Persists ExerciseEntity objects through an ObjectBox native cursor. put gathers the entity's
 * fields, swaps null ones for id 0 so they are skipped, and passes everything to collect313311 in
 * one call. The id the store returns is then set on the entity, so later puts update that object.
 * Property ids and the id getter come from ExerciseEntity_, and Factory creates one cursor per
 * transaction handle.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class ExerciseEntityCursor extends Cursor<ExerciseEntity> {
    private static final ExerciseEntity_.ExerciseEntityIdGetter ID_GETTER = ExerciseEntity_.__ID_GETTER;


    /**
     * These are cached copies of the ids in ExerciseEntity_; they must stay equal to those
     * Property ids or values land in the wrong property.
     */
    private static final int __ID_recordIndex = ExerciseEntity_.recordIndex.id;
    private static final int __ID_recordUuid = ExerciseEntity_.recordUuid.id;
    private static final int __ID_startTime = ExerciseEntity_.startTime.id;
    private static final int __ID_duration = ExerciseEntity_.duration.id;
    private static final int __ID_intensity = ExerciseEntity_.intensity.id;
    private static final int __ID_isPreset = ExerciseEntity_.isPreset.id;
    private static final int __ID_authorizationId = ExerciseEntity_.authorizationId.id;

    public ExerciseEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ExerciseEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(ExerciseEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(ExerciseEntity entity) {
        Long idx = entity.getIdx();
        String recordUuid = entity.getRecordUuid();
        // The same null rule applies to every reference-typed field here: a non-null value gets
        // its property id, and a null one gets 0.
        int __id2 = recordUuid != null ? __ID_recordUuid : 0;
        String authorizationId = entity.getAuthorizationId();
        int __id3 = authorizationId != null ? __ID_authorizationId : 0;

        Long recordIndex = entity.getRecordIndex();
        int __id4 = recordIndex != null ? __ID_recordIndex : 0;

        Date startTime = entity.getStartTime();
        int __id5 = startTime != null ? __ID_startTime : 0;

        Integer duration = entity.getDuration();
        int __id6 = duration != null ? __ID_duration : 0;

        Integer intensity = entity.getIntensity();
        int __id7 = intensity != null ? __ID_intensity : 0;

        // Only two string pairs are used, so the third string pair and the byte-array pair pass 0
        // and null. The long pairs carry recordIndex, startTime as epoch milliseconds, and
        // duration widened from Integer. The int pairs carry intensity and isPreset as 1 or 0, and
        // the float and double pairs are zero. For example, when startTime is null, __id5 is 0, so
        // getTime() is never called and the value sent is 0.
        long id = collect313311(cursor, idx != null ? idx : 0, 3, __id2, recordUuid, __id3, authorizationId, 0, null, 0, null, __id4, __id4 != 0 ? recordIndex : 0, __id5, __id5 != 0 ? startTime.getTime() : 0, __id6, __id6 != 0 ? duration : 0, __id7, __id7 != 0 ? intensity : 0, __ID_isPreset, entity.isPreset() ? 1 : 0, 0, 0, 0, 0, 0, 0);
        // Storing the returned id makes the entity's idx non-null, so its next put reuses that key
        // instead of requesting a new one.
        entity.setIdx(id);
        return id;
    }


    /**
     * Returned through ExerciseEntity_.__CURSOR_FACTORY and called with a transaction and a native
     * cursor handle.
     */
    static final class Factory implements CursorFactory<ExerciseEntity> {
        @Override
        public Cursor<ExerciseEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ExerciseEntityCursor(tx, cursor, boxStore);
        }
    }
}
