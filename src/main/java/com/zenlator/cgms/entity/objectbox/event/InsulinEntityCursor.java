/*
 * Stores InsulinEntity objects through an ObjectBox cursor. put reads every field, sends each
 * non-null one with its property id and each null one with id 0, makes a single collect313311
 * call, and then writes the assigned id back onto the entity. Property ids are taken once from
 * InsulinEntity_, and Factory supplies one cursor per transaction handle.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class InsulinEntityCursor extends Cursor<InsulinEntity> {
    private static final InsulinEntity_.InsulinEntityIdGetter ID_GETTER = InsulinEntity_.__ID_GETTER;


    /**
     * These ids must match InsulinEntity_, since they are what tie each value in put to its
     * property.
     */
    private static final int __ID_recordIndex = InsulinEntity_.recordIndex.id;
    private static final int __ID_injectionTime = InsulinEntity_.injectionTime.id;
    private static final int __ID_insulinName = InsulinEntity_.insulinName.id;
    private static final int __ID_recordUuid = InsulinEntity_.recordUuid.id;
    private static final int __ID_insulinDosage = InsulinEntity_.insulinDosage.id;
    private static final int __ID_isPreset = InsulinEntity_.isPreset.id;
    private static final int __ID_authorizationId = InsulinEntity_.authorizationId.id;

    public InsulinEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, InsulinEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(InsulinEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(InsulinEntity entity) {
        Long idx = entity.getIdx();
        String insulinName = entity.getInsulinName();
        // A null field gets id 0 instead of its property id, which leaves it out of the write.
        int __id2 = insulinName != null ? __ID_insulinName : 0;
        String recordUuid = entity.getRecordUuid();
        int __id3 = recordUuid != null ? __ID_recordUuid : 0;
        String authorizationId = entity.getAuthorizationId();
        int __id4 = authorizationId != null ? __ID_authorizationId : 0;

        Long recordIndex = entity.getRecordIndex();
        int __id5 = recordIndex != null ? __ID_recordIndex : 0;

        Date injectionTime = entity.getInjectionTime();
        int __id6 = injectionTime != null ? __ID_injectionTime : 0;

        Float insulinDosage = entity.getInsulinDosage();
        int __id7 = insulinDosage != null ? __ID_insulinDosage : 0;

        // All three string pairs are used, and the byte-array pair is 0 and null. Among the long
        // pairs, recordIndex and injectionTime in epoch milliseconds come first, and isPreset, as
        // 1 or 0, takes the third. All three int pairs are zero, insulinDosage fills the float
        // pair, and the double pair is zero. Placement like this works because each value travels
        // with its property id. A null dosage sends id 0 and 0, so the Float is never unboxed.
        long id = collect313311(cursor, idx != null ? idx : 0, 3, __id2, insulinName, __id3, recordUuid, __id4, authorizationId, 0, null, __id5, __id5 != 0 ? recordIndex : 0, __id6, __id6 != 0 ? injectionTime.getTime() : 0, __ID_isPreset, entity.isPreset() ? 1 : 0, 0, 0, 0, 0, 0, 0, __id7, __id7 != 0 ? insulinDosage : 0, 0, 0);
        // After this, getIdx is non-null, so putting the same object again updates it instead of
        // inserting a new one.
        entity.setIdx(id);
        return id;
    }


    /**
     * Gives the store a way to create an InsulinEntityCursor for a transaction and its native
     * cursor handle.
     */
    static final class Factory implements CursorFactory<InsulinEntity> {
        @Override
        public Cursor<InsulinEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new InsulinEntityCursor(tx, cursor, boxStore);
        }
    }
}
