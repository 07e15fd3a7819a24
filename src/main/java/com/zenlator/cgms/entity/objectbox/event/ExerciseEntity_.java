/*
 * Static ObjectBox metadata for ExerciseEntity: its names, its entity id, eight Property
 * descriptors, which property is the id, and the helpers the store uses to read ids and create
 * cursors. ExerciseEntityCursor reads the property ids and the id getter from here when it writes
 * objects, and queries reference the static Property fields. Every EntityInfo method returns a
 * static field, so instances carry no state of their own.
 */
package com.zenlator.cgms.entity.objectbox.event;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * Properties for entity "ExerciseEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ExerciseEntity_ implements EntityInfo<ExerciseEntity> {

    public static final String __DB_NAME = "ExerciseEntity";

    /**
     * Returned by getEntityId as this entity's id in the store's model.
     */
    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "ExerciseEntity";

    public static final Class<ExerciseEntity> __ENTITY_CLASS = ExerciseEntity.class;

    public static final CursorFactory<ExerciseEntity> __CURSOR_FACTORY = new ExerciseEntityCursor.Factory();
    static final ExerciseEntityIdGetter __ID_GETTER = new ExerciseEntityIdGetter();

    /**
     * Must precede the Property fields because static initializers run in textual order, and each
     * Property receives this instance.
     */
    public final static ExerciseEntity_ __INSTANCE = new ExerciseEntity_();

    /**
     * Ordinals 0 to 7 match the positions in __ALL_PROPERTIES. The third argument is the property
     * id that ExerciseEntityCursor sends with each value; for example, startTime has ordinal 3 but
     * id 2.
     */
    public final static Property<ExerciseEntity> idx = new Property<>(__INSTANCE, 0, 8, Long.class, "idx", true, "idx");

    public final static Property<ExerciseEntity> recordIndex = new Property<>(__INSTANCE, 1, 6, Long.class, "recordIndex");

    public final static Property<ExerciseEntity> recordUuid = new Property<>(__INSTANCE, 2, 7, String.class, "recordUuid");

    public final static Property<ExerciseEntity> startTime = new Property<>(__INSTANCE, 3, 2, Date.class, "startTime");

    /**
     * duration and intensity are Integer, so null is allowed, and the cursor omits a null value
     * rather than writing 0.
     */
    public final static Property<ExerciseEntity> duration = new Property<>(__INSTANCE, 4, 3, Integer.class, "duration");

    public final static Property<ExerciseEntity> intensity = new Property<>(__INSTANCE, 5, 4, Integer.class, "intensity");

    /**
     * isPreset is a primitive boolean, so the cursor always writes it, as 1 or 0.
     */
    public final static Property<ExerciseEntity> isPreset = new Property<>(__INSTANCE, 6, 11, boolean.class, "isPreset");

    public final static Property<ExerciseEntity> authorizationId = new Property<>(__INSTANCE, 7, 9, String.class, "authorizationId");

    /**
     * Entry n must be the Property with ordinal n, giving eight entries.
     */
    @SuppressWarnings("unchecked")
    public final static Property<ExerciseEntity>[] __ALL_PROPERTIES = new Property[]{
            idx,
            recordIndex,
            recordUuid,
            startTime,
            duration,
            intensity,
            isPreset,
            authorizationId
    };

    /**
     * This is the same object as idx, so getIdProperty and id-based queries share one descriptor.
     */
    public final static Property<ExerciseEntity> __ID_PROPERTY = idx;

    @Override
    public Class<ExerciseEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<ExerciseEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<ExerciseEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<ExerciseEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<ExerciseEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads idx so the store can tell objects that have been put from new ones.
     */
    static final class ExerciseEntityIdGetter implements IdGetter<ExerciseEntity> {

        @Override
        public long getId(ExerciseEntity object) {
            Long idx = object.getIdx();
            // A null idx would throw when unboxed, so it maps to 0, the value ObjectBox uses for
            // objects not yet stored.
            return idx != null ? idx : 0;
        }
    }

}
