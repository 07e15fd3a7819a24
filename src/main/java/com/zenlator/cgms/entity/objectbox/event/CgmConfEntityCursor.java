/*
 * Writes CgmConfEntity objects into an ObjectBox store through a native cursor handle: two strings
 * plus 41 further values, keyed by idx. One collect call holds only a few values, so put spreads
 * the object over fifteen calls on the same cursor. The first call is flagged PUT_FLAG_FIRST,
 * thirteen middle calls carry no flags, and the last is flagged PUT_FLAG_COMPLETE, carries the key
 * and returns the assigned id. The FIRST call must stay first and the COMPLETE call last, and each
 * property id is sent exactly once.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox Cursor for {@link CgmConfEntity}.
 */
public final class CgmConfEntityCursor extends Cursor<CgmConfEntity> {
    /**
     * Shared with CgmConfEntity_, so getId and every other user of the ID getter agree that a null
     * idx is 0.
     */
    private static final CgmConfEntity_.CgmConfEntityIdGetter ID_GETTER = CgmConfEntity_.__ID_GETTER;

    /**
     * Each constant caches one property id from CgmConfEntity_. All 43 are used exactly once in
     * put, so a new property needs both a constant here and a slot in one of the collect calls.
     */
    private final static int __ID_id = CgmConfEntity_.id.id;
    private final static int __ID_deviceSn = CgmConfEntity_.deviceSn.id;
    private final static int __ID_expirationTime = CgmConfEntity_.expirationTime.id;
    private final static int __ID_calFactor = CgmConfEntity_.calFactor.id;
    private final static int __ID_offsetDefault = CgmConfEntity_.offsetDefault.id;
    private final static int __ID_calFactor1 = CgmConfEntity_.calFactor1.id;
    private final static int __ID_calFactor2 = CgmConfEntity_.calFactor2.id;
    private final static int __ID_calFactor3 = CgmConfEntity_.calFactor3.id;
    private final static int __ID_calFactor4 = CgmConfEntity_.calFactor4.id;
    private final static int __ID_calFactor5 = CgmConfEntity_.calFactor5.id;
    private final static int __ID_calFactorHours2 = CgmConfEntity_.calFactorHours2.id;
    private final static int __ID_calFactorHours3 = CgmConfEntity_.calFactorHours3.id;
    private final static int __ID_calFactorHours4 = CgmConfEntity_.calFactorHours4.id;
    private final static int __ID_offset1 = CgmConfEntity_.offset1.id;
    private final static int __ID_offset2 = CgmConfEntity_.offset2.id;
    private final static int __ID_offset3 = CgmConfEntity_.offset3.id;
    private final static int __ID_offset4 = CgmConfEntity_.offset4.id;
    private final static int __ID_offset5 = CgmConfEntity_.offset5.id;
    private final static int __ID_offsetHours2 = CgmConfEntity_.offsetHours2.id;
    private final static int __ID_offsetHours3 = CgmConfEntity_.offsetHours3.id;
    private final static int __ID_offsetHours4 = CgmConfEntity_.offsetHours4.id;
    private final static int __ID_initializationBias = CgmConfEntity_.initializationBias.id;
    private final static int __ID_isigRef = CgmConfEntity_.isigRef.id;
    private final static int __ID_isigNonlinearC1 = CgmConfEntity_.isigNonlinearC1.id;
    private final static int __ID_isigNonlinearC0 = CgmConfEntity_.isigNonlinearC0.id;
    private final static int __ID_calFactorLowerScale = CgmConfEntity_.calFactorLowerScale.id;
    private final static int __ID_calFactorUpperScale = CgmConfEntity_.calFactorUpperScale.id;
    private final static int __ID_sensFactorLower = CgmConfEntity_.sensFactorLower.id;
    private final static int __ID_sensFactorUpper = CgmConfEntity_.sensFactorUpper.id;
    private final static int __ID_realLower = CgmConfEntity_.realLower.id;
    private final static int __ID_realUpper = CgmConfEntity_.realUpper.id;
    private final static int __ID_realNewSensor = CgmConfEntity_.realNewSensor.id;
    private final static int __ID_realRef = CgmConfEntity_.realRef.id;
    private final static int __ID_realRefFactor = CgmConfEntity_.realRefFactor.id;
    private final static int __ID_realRefChangeStartHour = CgmConfEntity_.realRefChangeStartHour.id;
    private final static int __ID_realRefChangePerHour = CgmConfEntity_.realRefChangePerHour.id;
    private final static int __ID_realRefSensChanged = CgmConfEntity_.realRefSensChanged.id;
    private final static int __ID_imagLower = CgmConfEntity_.imagLower.id;
    private final static int __ID_imagUpper = CgmConfEntity_.imagUpper.id;
    private final static int __ID_imagRef = CgmConfEntity_.imagRef.id;
    private final static int __ID_imagRefFactor = CgmConfEntity_.imagRefFactor.id;
    private final static int __ID_imagRefSensChanged = CgmConfEntity_.imagRefSensChanged.id;
    private final static int __ID_imagRefOffset = CgmConfEntity_.imagRefOffset.id;


    @SuppressWarnings("unchecked")
    public CgmConfEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        // Binds the cursor to CgmConfEntity_'s metadata instance, so the base class knows the
        // entity's properties.
        super(tx, cursor, CgmConfEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(CgmConfEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * @return The new entity ID.
     */
    @Override
    public final long put(CgmConfEntity entity) {
        // Only id and deviceSn are checked for null; a null one gets property id 0 and its slot is
        // skipped.
        String id = entity.getId();
        int __id1 = id != null ? __ID_id : 0;
        String deviceSn = entity.getDeviceSn();
        int __id2 = deviceSn != null ? __ID_deviceSn : 0;

        // Opens the multi-call put. The key is 0 and the returned value is ignored. The two
        // strings go in the string slots and expirationTime in the float slot, with every other
        // slot zeroed.
        collect313311(cursor, 0, PUT_FLAG_FIRST, __id1, id, __id2, deviceSn, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_expirationTime, entity.getExpirationTime(), 0, 0);
        // Each middle call passes flags 0, so it only adds to the pending object. It fills three
        // float slots after the two zeroed long slots and leaves the rest as id 0. For example,
        // this call stores calFactor, offsetDefault and calFactor1.
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_calFactor, entity.getCalFactor(), __ID_offsetDefault, entity.getOffsetDefault(), __ID_calFactor1, entity.getCalFactor1(), 0, 0, 0, 0, 0, 0);
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_calFactor2, entity.getCalFactor2(), __ID_calFactor3, entity.getCalFactor3(), __ID_calFactor4, entity.getCalFactor4(), 0, 0, 0, 0, 0, 0);
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_calFactor5, entity.getCalFactor5(), __ID_calFactorHours2, entity.getCalFactorHours2(), __ID_calFactorHours3, entity.getCalFactorHours3(), 0, 0, 0, 0, 0, 0);
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_calFactorHours4, entity.getCalFactorHours4(), __ID_offset1, entity.getOffset1(), __ID_offset2, entity.getOffset2(), 0, 0, 0, 0, 0, 0);
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_offset3, entity.getOffset3(), __ID_offset4, entity.getOffset4(), __ID_offset5, entity.getOffset5(), 0, 0, 0, 0, 0, 0);
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_offsetHours2, entity.getOffsetHours2(), __ID_offsetHours3, entity.getOffsetHours3(), __ID_offsetHours4, entity.getOffsetHours4(), 0, 0, 0, 0, 0, 0);
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_initializationBias, entity.getInitializationBias(), __ID_isigRef, entity.getIsigRef(), __ID_isigNonlinearC1, entity.getIsigNonlinearC1(), 0, 0, 0, 0, 0, 0);
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_isigNonlinearC0, entity.getIsigNonlinearC0(), __ID_calFactorLowerScale, entity.getCalFactorLowerScale(), __ID_calFactorUpperScale, entity.getCalFactorUpperScale(), 0, 0, 0, 0, 0, 0);
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_sensFactorLower, entity.getSensFactorLower(), __ID_sensFactorUpper, entity.getSensFactorUpper(), __ID_realLower, entity.getRealLower(), 0, 0, 0, 0, 0, 0);
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_realUpper, entity.getRealUpper(), __ID_realNewSensor, entity.getRealNewSensor(), __ID_realRef, entity.getRealRef(), 0, 0, 0, 0, 0, 0);
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_realRefFactor, entity.getRealRefFactor(), __ID_realRefChangeStartHour, entity.getRealRefChangeStartHour(), __ID_realRefChangePerHour, entity.getRealRefChangePerHour(), 0, 0, 0, 0, 0, 0);
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_realRefSensChanged, entity.getRealRefSensChanged(), __ID_imagLower, entity.getImagLower(), __ID_imagUpper, entity.getImagUpper(), 0, 0, 0, 0, 0, 0);
        collect002033(cursor, 0, 0, 0, 0, 0, 0, __ID_imagRef, entity.getImagRef(), __ID_imagRefFactor, entity.getImagRefFactor(), __ID_imagRefSensChanged, entity.getImagRefSensChanged(), 0, 0, 0, 0, 0, 0);
        // idx is read only here because only the completing call uses the key; a null idx becomes
        // 0 and asks for a new id.
        Long idx = entity.getIdx();
        // Closes the put with PUT_FLAG_COMPLETE. After adding imagRefOffset as the last float
        // value, the store writes everything collected since the PUT_FLAG_FIRST call under this
        // key and returns the id used.
        long __assignedId = collect313311(cursor, idx != null ? idx : 0, PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_imagRefOffset, entity.getImagRefOffset(), 0, 0);
        // Storing the id back lets a later put of the same object update it rather than insert
        // another.
        entity.setIdx(__assignedId);
        return __assignedId;
    }

    /**
     * Builds a CgmConfEntityCursor for the transaction and native cursor handle the store passes
     * in.
     */
    static final class Factory implements CursorFactory<CgmConfEntity> {
        @Override
        public Cursor<CgmConfEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CgmConfEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
