/*
 * Describes the CalerateEntity type to ObjectBox: its name, entity id 1, the cursor factory used
 * for writes, how to read an object's key, and one Property per stored field. CalerateEntityCursor
 * reads its property ids from these static fields, and the Property handles can be used in
 * queries. idx is flagged as the key property, and the EntityInfo methods return these constants.
 */
package com.zenlator.cgms.entity.objectbox;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * This is a generated class by ObjectBox. Do not modify.
 *
 * @see CalerateEntity
 */
public final class  CalerateEntity_ implements EntityInfo<CalerateEntity> {
    @SuppressWarnings("UnusedDeclaration") public static final String __DB_NAME = "CalerateEntity";
    @SuppressWarnings("UnusedDeclaration") public static final int __ENTITY_ID = 1;
    @SuppressWarnings("UnusedDeclaration") public static final String __ENTITY_NAME = "CalerateEntity";
    @SuppressWarnings("UnusedDeclaration") public static final Class<CalerateEntity> __ENTITY_CLASS = CalerateEntity.class;
    @SuppressWarnings("UnusedDeclaration") public static final CursorFactory<CalerateEntity> __CURSOR_FACTORY = new CalerateEntityCursor.Factory();

    final static CalerateEntityIdGetter __ID_GETTER = new CalerateEntityIdGetter();

    /**
     * Reports the object's key, giving 0 while idx is still null, which the store treats as an
     * object that has not been put yet.
     */
    static final class CalerateEntityIdGetter implements IdGetter<CalerateEntity> {
        @Override
        public long getId(CalerateEntity object) {
            Long idx = object.getIdx();
            return idx != null ? idx : 0;
        }
    }

    /**
     * __INSTANCE must stay declared above the Property fields: static fields initialize in source
     * order, so moving it below them would hand each Property a null entity.
     */
    public final static CalerateEntity_ __INSTANCE = new CalerateEntity_();

    /**
     * The arguments are the owning entity, the position in __ALL_PROPERTIES, the property id the
     * cursor writes with, the Java type and the name. For idx only, they add the key flag and its
     * database name. Positions run from 0 with id 1 up to 12 with id 13.
     */
    public final static Property<CalerateEntity> idx = new Property<>(__INSTANCE, 0, 1, Long.class, "idx", true, "idx");

    public final static Property<CalerateEntity> authorizationId = new Property<>(__INSTANCE, 1, 2, String.class, "authorizationId");

    public final static Property<CalerateEntity> calTime = new Property<>(__INSTANCE, 2, 3, Date.class, "calTime");

    public final static Property<CalerateEntity> id = new Property<>(__INSTANCE, 3, 4, String.class, "id");

    public final static Property<CalerateEntity> deviceId = new Property<>(__INSTANCE, 4, 5, String.class, "deviceId");

    public final static Property<CalerateEntity> recordIndex = new Property<>(__INSTANCE, 5, 6, Long.class, "recordIndex");

    public final static Property<CalerateEntity> recordUuid = new Property<>(__INSTANCE, 6, 7, String.class, "recordUuid");

    public final static Property<CalerateEntity> sensorIndex = new Property<>(__INSTANCE, 7, 8, int.class, "sensorIndex");

    public final static Property<CalerateEntity> referenceGlucose = new Property<>(__INSTANCE, 8, 9, float.class, "referenceGlucose");

    public final static Property<CalerateEntity> indexBeforeCal = new Property<>(__INSTANCE, 9, 10, int.class, "indexBeforeCal");

    public final static Property<CalerateEntity> indexAfterCal = new Property<>(__INSTANCE, 10, 11, int.class, "indexAfterCal");

    public final static Property<CalerateEntity> calFactor = new Property<>(__INSTANCE, 11, 12, float.class, "calFactor");

    public final static Property<CalerateEntity> calOffset = new Property<>(__INSTANCE, 12, 13, float.class, "calOffset");

    @SuppressWarnings("unchecked")
    public final static Property<CalerateEntity>[] __ALL_PROPERTIES = new Property[] {idx, authorizationId, calTime, id, deviceId, recordIndex, recordUuid, sensorIndex, referenceGlucose, indexBeforeCal, indexAfterCal, calFactor, calOffset};

    public final static Property<CalerateEntity> __ID_PROPERTY = idx;

    @Override
    public Property<CalerateEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }
    @Override
    public Property<CalerateEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CalerateEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CalerateEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        // Returns the same text as __DB_NAME, just as getEntityId returns the value of
        // __ENTITY_ID; keep each pair in step if one changes.
        return "CalerateEntity";
    }

    @Override
    public Class<CalerateEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public String getEntityName() {
        return "CalerateEntity";
    }

}
