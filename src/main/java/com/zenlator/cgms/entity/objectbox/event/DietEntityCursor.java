/*
 * Writes DietEntity objects to an ObjectBox store. put reads every field, marks null ones as
 * absent, and sends all of them in one native collect313311 call, then stores the returned id back
 * on the entity. Property ids are copied from DietEntity_ once when the class loads. The nested
 * Factory is how the store obtains a cursor bound to a transaction.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class DietEntityCursor extends Cursor<DietEntity> {
    private static final DietEntity_.DietEntityIdGetter ID_GETTER = DietEntity_.__ID_GETTER;


    /**
     * Each id travels with its value in collect313311 and names the target property, so the
     * argument slot a value occupies does not decide where it is stored.
     */
    private static final int __ID_recordIndex = DietEntity_.recordIndex.id;
    private static final int __ID_mealTime = DietEntity_.mealTime.id;
    private static final int __ID_recordUuid = DietEntity_.recordUuid.id;
    private static final int __ID_mealRemark = DietEntity_.mealRemark.id;
    private static final int __ID_carbohydrate = DietEntity_.carbohydrate.id;
    private static final int __ID_isPreset = DietEntity_.isPreset.id;
    private static final int __ID_authorizationId = DietEntity_.authorizationId.id;

    public DietEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DietEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DietEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(DietEntity entity) {
        Long idx = entity.getIdx();
        String recordUuid = entity.getRecordUuid();
        // A nullable field gets its property id only when it is non-null. Id 0 with a placeholder
        // value leaves the property out of the write.
        int __id2 = recordUuid != null ? __ID_recordUuid : 0;
        String mealRemark = entity.getMealRemark();
        int __id3 = mealRemark != null ? __ID_mealRemark : 0;
        String authorizationId = entity.getAuthorizationId();
        int __id4 = authorizationId != null ? __ID_authorizationId : 0;

        Long recordIndex = entity.getRecordIndex();
        int __id5 = recordIndex != null ? __ID_recordIndex : 0;

        Date mealTime = entity.getMealTime();
        int __id6 = mealTime != null ? __ID_mealTime : 0;

        Integer carbohydrate = entity.getCarbohydrate();
        int __id7 = carbohydrate != null ? __ID_carbohydrate : 0;

        // The argument slots are three string pairs, one byte-array pair (unused here), three long
        // pairs, three int pairs, a float pair and a double pair. recordIndex, mealTime in epoch
        // milliseconds, and carbohydrate widened from Integer fill the long pairs. isPreset is
        // sent as 1 or 0 in the first int pair, and the remaining pairs are zero. The __id5 to
        // __id7 guards keep null values from being unboxed or dereferenced, and a key of 0 makes
        // the store assign a new id.
        long id = collect313311(cursor, idx != null ? idx : 0, 3, __id2, recordUuid, __id3, mealRemark, __id4, authorizationId, 0, null, __id5, __id5 != 0 ? recordIndex : 0, __id6, __id6 != 0 ? mealTime.getTime() : 0, __id7, __id7 != 0 ? carbohydrate : 0, __ID_isPreset, entity.isPreset() ? 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writing the assigned id back means a second put of the same object updates it instead of
        // inserting another.
        entity.setIdx(id);
        return id;
    }


    /**
     * Stateless, and it builds a new cursor for each transaction and native handle it is given.
     */
    static final class Factory implements CursorFactory<DietEntity> {
        @Override
        public Cursor<DietEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DietEntityCursor(tx, cursor, boxStore);
        }
    }
}
