/*
 * Describes how CgmConfEntity objects map onto ObjectBox storage: one static Property descriptor
 * per persisted field, plus the entity's id, name, class, id getter and cursor factory. The
 * descriptors are built in declaration order against the shared __INSTANCE, then gathered into
 * __ALL_PROPERTIES, with idx picked out as the id property. Query code can refer to the Property
 * constants to name fields, while the store reads the rest through the EntityInfo getters at the
 * bottom. The nested id getter turns a missing idx into 0.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CgmConfEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CgmConfEntity_ implements EntityInfo<CgmConfEntity> {

    // Leading underscores for static constants to avoid naming conflicts with property names

    public static final String __DB_NAME = "CgmConfEntity";

    /**
     * Numeric entity id reported by getEntityId; every Property below belongs to this entity
     * through __INSTANCE.
     */
    public static final int __ENTITY_ID = 15;

    public static final String __ENTITY_NAME = "CgmConfEntity";

    public static final Class<CgmConfEntity> __ENTITY_CLASS = CgmConfEntity.class;

    /**
     * Returned by getCursorFactory, so each transaction that touches this entity gets its cursor
     * from this single factory object.
     */
    public static final CursorFactory<CgmConfEntity> __CURSOR_FACTORY = new CgmConfEntityCursor.Factory();

    /**
     * Package-private so classes in this package can read ids the same way this metadata does;
     * getIdGetter also returns it.
     */
    static final CgmConfEntityIdGetter __ID_GETTER = new CgmConfEntityIdGetter();

    /**
     * Must stay above the Property fields: static initializers run in textual order, so moving it
     * lower would hand every Property a null entity.
     */
    public final static CgmConfEntity_ __INSTANCE = new CgmConfEntity_();

    /**
     * Arguments are the entity, ordinal 0, property id 1, Java type, field name, the id flag (true
     * only here) and the database name. Property ids run one above the ordinal throughout, so the
     * last property has ordinal 43 and id 44.
     */
    public final static Property<CgmConfEntity> idx = new Property<>(__INSTANCE, 0, 1, Long.class, "idx", true, "idx");

    /**
     * String field stored under property id 2, separate from the numeric idx key above.
     */
    public final static Property<CgmConfEntity> id = new Property<>(__INSTANCE, 1, 2, String.class, "id");

    public final static Property<CgmConfEntity> deviceSn = new Property<>(__INSTANCE, 2, 3, String.class, "deviceSn");

    /**
     * From here to imagRefOffset every property uses primitive float.class, unlike the Long and
     * String properties above it.
     */
    public final static Property<CgmConfEntity> expirationTime = new Property<>(__INSTANCE, 3, 4, float.class, "expirationTime");

    public final static Property<CgmConfEntity> calFactor = new Property<>(__INSTANCE, 4, 5, float.class, "calFactor");

    public final static Property<CgmConfEntity> offsetDefault = new Property<>(__INSTANCE, 5, 6, float.class, "offsetDefault");

    public final static Property<CgmConfEntity> calFactor1 = new Property<>(__INSTANCE, 6, 7, float.class, "calFactor1");

    public final static Property<CgmConfEntity> calFactor2 = new Property<>(__INSTANCE, 7, 8, float.class, "calFactor2");

    public final static Property<CgmConfEntity> calFactor3 = new Property<>(__INSTANCE, 8, 9, float.class, "calFactor3");

    public final static Property<CgmConfEntity> calFactor4 = new Property<>(__INSTANCE, 9, 10, float.class, "calFactor4");

    public final static Property<CgmConfEntity> calFactor5 = new Property<>(__INSTANCE, 10, 11, float.class, "calFactor5");

    public final static Property<CgmConfEntity> calFactorHours2 = new Property<>(__INSTANCE, 11, 12, float.class, "calFactorHours2");

    public final static Property<CgmConfEntity> calFactorHours3 = new Property<>(__INSTANCE, 12, 13, float.class, "calFactorHours3");

    public final static Property<CgmConfEntity> calFactorHours4 = new Property<>(__INSTANCE, 13, 14, float.class, "calFactorHours4");

    public final static Property<CgmConfEntity> offset1 = new Property<>(__INSTANCE, 14, 15, float.class, "offset1");

    public final static Property<CgmConfEntity> offset2 = new Property<>(__INSTANCE, 15, 16, float.class, "offset2");

    public final static Property<CgmConfEntity> offset3 = new Property<>(__INSTANCE, 16, 17, float.class, "offset3");

    public final static Property<CgmConfEntity> offset4 = new Property<>(__INSTANCE, 17, 18, float.class, "offset4");

    public final static Property<CgmConfEntity> offset5 = new Property<>(__INSTANCE, 18, 19, float.class, "offset5");

    public final static Property<CgmConfEntity> offsetHours2 = new Property<>(__INSTANCE, 19, 20, float.class, "offsetHours2");

    public final static Property<CgmConfEntity> offsetHours3 = new Property<>(__INSTANCE, 20, 21, float.class, "offsetHours3");

    public final static Property<CgmConfEntity> offsetHours4 = new Property<>(__INSTANCE, 21, 22, float.class, "offsetHours4");

    public final static Property<CgmConfEntity> initializationBias = new Property<>(__INSTANCE, 22, 23, float.class, "initializationBias");

    /**
     * The isig, real and imag groups keep the same pattern: each ordinal is one more than the
     * last, and each property id is the ordinal plus one.
     */
    public final static Property<CgmConfEntity> isigRef = new Property<>(__INSTANCE, 23, 24, float.class, "isigRef");

    public final static Property<CgmConfEntity> isigNonlinearC1 = new Property<>(__INSTANCE, 24, 25, float.class, "isigNonlinearC1");

    public final static Property<CgmConfEntity> isigNonlinearC0 = new Property<>(__INSTANCE, 25, 26, float.class, "isigNonlinearC0");

    public final static Property<CgmConfEntity> calFactorLowerScale = new Property<>(__INSTANCE, 26, 27, float.class, "calFactorLowerScale");

    public final static Property<CgmConfEntity> calFactorUpperScale = new Property<>(__INSTANCE, 27, 28, float.class, "calFactorUpperScale");

    public final static Property<CgmConfEntity> sensFactorLower = new Property<>(__INSTANCE, 28, 29, float.class, "sensFactorLower");

    public final static Property<CgmConfEntity> sensFactorUpper = new Property<>(__INSTANCE, 29, 30, float.class, "sensFactorUpper");

    public final static Property<CgmConfEntity> realLower = new Property<>(__INSTANCE, 30, 31, float.class, "realLower");

    public final static Property<CgmConfEntity> realUpper = new Property<>(__INSTANCE, 31, 32, float.class, "realUpper");

    public final static Property<CgmConfEntity> realNewSensor = new Property<>(__INSTANCE, 32, 33, float.class, "realNewSensor");

    public final static Property<CgmConfEntity> realRef = new Property<>(__INSTANCE, 33, 34, float.class, "realRef");

    public final static Property<CgmConfEntity> realRefFactor = new Property<>(__INSTANCE, 34, 35, float.class, "realRefFactor");

    public final static Property<CgmConfEntity> realRefChangeStartHour = new Property<>(__INSTANCE, 35, 36, float.class, "realRefChangeStartHour");

    public final static Property<CgmConfEntity> realRefChangePerHour = new Property<>(__INSTANCE, 36, 37, float.class, "realRefChangePerHour");

    public final static Property<CgmConfEntity> realRefSensChanged = new Property<>(__INSTANCE, 37, 38, float.class, "realRefSensChanged");

    public final static Property<CgmConfEntity> imagLower = new Property<>(__INSTANCE, 38, 39, float.class, "imagLower");

    public final static Property<CgmConfEntity> imagUpper = new Property<>(__INSTANCE, 39, 40, float.class, "imagUpper");

    public final static Property<CgmConfEntity> imagRef = new Property<>(__INSTANCE, 40, 41, float.class, "imagRef");

    public final static Property<CgmConfEntity> imagRefFactor = new Property<>(__INSTANCE, 41, 42, float.class, "imagRefFactor");

    public final static Property<CgmConfEntity> imagRefSensChanged = new Property<>(__INSTANCE, 42, 43, float.class, "imagRefSensChanged");

    public final static Property<CgmConfEntity> imagRefOffset = new Property<>(__INSTANCE, 43, 44, float.class, "imagRefOffset");

    /**
     * The array holds all 44 descriptors. Entry n must be the Property with ordinal n, so a new
     * field has to be added here in the same position as its ordinal.
     */
    @SuppressWarnings("unchecked")
    public final static Property<CgmConfEntity>[] __ALL_PROPERTIES = new Property[]{
            idx,
            id,
            deviceSn,
            expirationTime,
            calFactor,
            offsetDefault,
            calFactor1,
            calFactor2,
            calFactor3,
            calFactor4,
            calFactor5,
            calFactorHours2,
            calFactorHours3,
            calFactorHours4,
            offset1,
            offset2,
            offset3,
            offset4,
            offset5,
            offsetHours2,
            offsetHours3,
            offsetHours4,
            initializationBias,
            isigRef,
            isigNonlinearC1,
            isigNonlinearC0,
            calFactorLowerScale,
            calFactorUpperScale,
            sensFactorLower,
            sensFactorUpper,
            realLower,
            realUpper,
            realNewSensor,
            realRef,
            realRefFactor,
            realRefChangeStartHour,
            realRefChangePerHour,
            realRefSensChanged,
            imagLower,
            imagUpper,
            imagRef,
            imagRefFactor,
            imagRefSensChanged,
            imagRefOffset
    };

    /**
     * The same object as entry 0 of __ALL_PROPERTIES, so id lookups and the full property list
     * agree on idx.
     */
    public final static Property<CgmConfEntity> __ID_PROPERTY = idx;

    @SuppressWarnings("unchecked")
    @Override
    public Property<CgmConfEntity>[] getAllProperties() {
        // Returns the shared static array itself on every call rather than building a new one.
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CgmConfEntity> getIdProperty() {
        // Tells the store which descriptor holds the object key, here idx.
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CgmConfEntity> getIdGetter() {
        // Gives the store the nested getter below, which reads idx without needing a cursor.
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CgmConfEntity> getCursorFactory() {
        // The store uses this factory to create the per-transaction cursor for CgmConfEntity.
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        // Database name and entity name are both "CgmConfEntity", but they are returned by
        // separate getters.
        return __DB_NAME;
    }

    @Override
    public Class<CgmConfEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        // Always 15, matching the __ENTITY_ID constant above.
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Reads the key from getIdx and maps an unset key to the number ObjectBox reads as no id yet.
     */
    static final class CgmConfEntityIdGetter implements IdGetter<CgmConfEntity> {
        @Override
        public long getId(CgmConfEntity object) {
            Long idx = object.getIdx();
            // A null idx unboxes to nothing, so it returns 0; ObjectBox treats id 0 as an object
            // not yet stored, which makes a put insert a new record.
            return idx != null ? idx : 0;
        }
    }
}
