/*
 * Supplies ObjectBox with the metadata for MedicationEntity: its database name, entity id 9, eight
 * Property descriptors, the key property, an id reader and the cursor factory.
 * MedicationEntityCursor reads __ID_GETTER and each Property's id from here, so changing a model
 * id here changes where put writes that field. All members are static constants, and each
 * interface method returns one of them unchanged.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

public final class MedicationEntity_ implements EntityInfo<MedicationEntity> {

    public static final String __DB_NAME = "MedicationEntity";
    public static final int __ENTITY_ID = 9;
    public static final String __ENTITY_NAME = "MedicationEntity";
    public static final Class<MedicationEntity> __ENTITY_CLASS = MedicationEntity.class;
    public static final CursorFactory<MedicationEntity> __CURSOR_FACTORY = new MedicationEntityCursor.Factory();
    static final MedicationEntityIdGetter __ID_GETTER = new MedicationEntityIdGetter();
    /**
     * __INSTANCE must be created before the Property fields, since each passes it to its
     * constructor; under Java's top-to-bottom static initialisation, a later position would hand
     * them null.
     */
    public static final MedicationEntity_ __INSTANCE = new MedicationEntity_();
    /**
     * The two numbers are the position in __ALL_PROPERTIES and the model id; model ids here do not
     * follow position, for example takenTime sits at position 3 with id 2.
     */
    public static final Property<MedicationEntity> idx = new Property<>(__INSTANCE, 0, 10, Long.class, "idx", true, "idx");
    public static final Property<MedicationEntity> recordIndex = new Property<>(__INSTANCE, 1, 8, Long.class,
            "recordIndex");
    public static final Property<MedicationEntity> recordUuid = new Property<>(__INSTANCE, 2, 9, String.class,
            "recordUuid");
    /**
     * Declared as Date, though the cursor stores it as a long of epoch milliseconds.
     */
    public static final Property<MedicationEntity> takenTime = new Property<>(__INSTANCE, 3, 2, Date.class,
            "takenTime");
    public static final Property<MedicationEntity> medicineName = new Property<>(__INSTANCE, 4, 3, String.class,
            "medicineName");
    public static final Property<MedicationEntity> medicineDosage = new Property<>(__INSTANCE, 5, 13, Float.class,
            "medicineDosage");
    public static final Property<MedicationEntity> isPreset = new Property<>(__INSTANCE, 6, 12, boolean.class,
            "isPreset");
    public static final Property<MedicationEntity> authorizationId = new Property<>(__INSTANCE, 7, 11, String.class,
            "authorizationId");

    /**
     * Entries follow the ordinal given to each Property, 0 to 7, and include the key property idx.
     */
    @SuppressWarnings("unchecked")
    public static final Property<MedicationEntity>[] __ALL_PROPERTIES = new Property[]{
            idx,
            recordIndex,
            recordUuid,
            takenTime,
            medicineName,
            medicineDosage,
            isPreset,
            authorizationId
    };
    public static final Property<MedicationEntity> __ID_PROPERTY = idx;

    @Override
    public Class<MedicationEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<MedicationEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<MedicationEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MedicationEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MedicationEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    static final class MedicationEntityIdGetter implements IdGetter<MedicationEntity> {

        @Override
        public long getId(MedicationEntity object) {
            // Returns 0 for an entity whose idx is still null, which the cursor passes as the key
            // so the store assigns a fresh id.
            Long idx = object.getIdx();
            return idx != null ? idx : 0;
        }
    }
}
