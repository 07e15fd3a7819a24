/*
 * Describes the stored InsulinEntity type to the ObjectBox runtime. It gives the database name,
 * the entity id and eight properties with their model ids. It also says which property is the key,
 * how to read that key from an object, and which factory builds cursors for the type. Every value
 * is a static constant, so each getter below hands back the same shared object and the single
 * __INSTANCE can be passed around freely.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

public final class InsulinEntity_ implements EntityInfo<InsulinEntity> {

    public static final String __DB_NAME = "InsulinEntity";
    public static final int __ENTITY_ID = 8;
    public static final String __ENTITY_NAME = "InsulinEntity";
    public static final Class<InsulinEntity> __ENTITY_CLASS = InsulinEntity.class;
    public static final CursorFactory<InsulinEntity> __CURSOR_FACTORY = new InsulinEntityCursor.Factory();
    static final InsulinEntityIdGetter __ID_GETTER = new InsulinEntityIdGetter();
    /**
     * __INSTANCE must be initialised before the Property fields below, because each of them passes
     * it to its constructor; moving this line further down would leave them holding null.
     */
    public static final InsulinEntity_ __INSTANCE = new InsulinEntity_();
    /**
     * In each Property the first number is its position in __ALL_PROPERTIES and the second is its
     * model id, which cursors read through the id field; idx alone is flagged as the id property,
     * with database name idx.
     */
    public static final Property<InsulinEntity> idx = new Property<>(__INSTANCE, 0, 13, Long.class, "idx", true, "idx");
    public static final Property<InsulinEntity> recordIndex = new Property<>(__INSTANCE, 1, 11, Long.class,
            "recordIndex");
    public static final Property<InsulinEntity> injectionTime = new Property<>(__INSTANCE, 2, 8, Date.class,
            "injectionTime");
    public static final Property<InsulinEntity> insulinName = new Property<>(__INSTANCE, 3, 9, String.class,
            "insulinName");
    public static final Property<InsulinEntity> recordUuid = new Property<>(__INSTANCE, 4, 12, String.class,
            "recordUuid");
    public static final Property<InsulinEntity> insulinDosage = new Property<>(__INSTANCE, 5, 10, Float.class,
            "insulinDosage");
    public static final Property<InsulinEntity> isPreset = new Property<>(__INSTANCE, 6, 15, boolean.class,
            "isPreset");
    public static final Property<InsulinEntity> authorizationId = new Property<>(__INSTANCE, 7, 14, String.class,
            "authorizationId");

    /**
     * Entries follow the positions given to each Property, 0 through 7, so index and position stay
     * in step.
     */
    @SuppressWarnings("unchecked")
    public static final Property<InsulinEntity>[] __ALL_PROPERTIES = new Property[]{
            idx,
            recordIndex,
            injectionTime,
            insulinName,
            recordUuid,
            insulinDosage,
            isPreset,
            authorizationId
    };
    public static final Property<InsulinEntity> __ID_PROPERTY = idx;

    @Override
    public Class<InsulinEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property<InsulinEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<InsulinEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<InsulinEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<InsulinEntity> getCursorFactory() {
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

    static final class InsulinEntityIdGetter implements IdGetter<InsulinEntity> {

        @Override
        public long getId(InsulinEntity object) {
            Long idx = object.getIdx();
            return idx != null ? idx : 0;
        }
    }
}
