/*
 * Counts, lists and dates event records of six kinds kept in the app's ObjectBox store: insulin,
 * diet, medication, exercise, CGM history alerts and blood glucose. EventLoadUtils holds one
 * loader per kind and merges their results, and it can also split them into alerts (CGM only) and
 * the other five kinds. Each loader subclasses EventLoad, which builds its queries from three
 * properties that the subclass supplies. Every query filters by owner: the shared user's id when
 * UserManager has a share user entity, otherwise the current user's id. Time arguments are in
 * seconds and are scaled to milliseconds before querying.
 */
package com.zenlator.cgms.util

import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity
import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity_
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity_
import com.zenlator.cgms.entity.objectbox.event.DietEntity
import com.zenlator.cgms.entity.objectbox.event.DietEntity_
import com.zenlator.cgms.entity.objectbox.event.EventEntity
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity_
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity_
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity_
import com.zenlator.cgms.manager.UserManager

import io.objectbox.Property
import io.objectbox.query.QueryBuilder

import java.lang.reflect.ParameterizedType
import java.util.Date

object EventLoadUtils {
    /**
     * One loader per entity kind with no fields of its own, so each call runs new queries against
     * the store and the user as they are at call time.
     */
    private val insulinLoad = InsulinEventLoad()
    private val dietLoad = DietEventLoad()
    private val medicineLoad = MedicineEventLoad()
    private val exerciseLoad = ExerciseEventLoad()
    private val cgmLoad = CgmEventLoad()
    private val bgLoad = BgEventLoad()

    /**
     * Sums all six loaders' counts for the window, so it equals getAlertCount plus getOtherCount
     * for the same window and owner.
     */
    fun getCount(startTime: Long, lastTime: Long): Long {
        return insulinLoad.getCount(startTime, lastTime) +
                dietLoad.getCount(startTime, lastTime) +
                medicineLoad.getCount(startTime, lastTime) +
                exerciseLoad.getCount(startTime, lastTime) +
                cgmLoad.getCount(startTime, lastTime) +
                bgLoad.getCount(startTime, lastTime)
    }

    /**
     * Alerts come only from the CGM loader, whose build keeps just the alert event types.
     */
    fun getAlertCount(startTime: Long, lastTime: Long): Long {
        return cgmLoad.getCount(startTime, lastTime)
    }

    /**
     * Same as getCount without the CGM loader.
     */
    fun getOtherCount(startTime: Long, lastTime: Long): Long {
        return insulinLoad.getCount(startTime, lastTime) +
                dietLoad.getCount(startTime, lastTime) +
                medicineLoad.getCount(startTime, lastTime) +
                exerciseLoad.getCount(startTime, lastTime) +
                bgLoad.getCount(startTime, lastTime)
    }

    /**
     * Returns the earliest of the six per-kind newest times, never later than now. For example, if
     * the newest CGM alert is at 100 ms, the newest insulin record is at 50 ms and the other kinds
     * are empty (so they report now), the result is 50 ms. A loader that wins a comparison has its
     * query run a second time for the assignment.
     */
    fun getLastTime(): Date {
        // Starts from now; empty kinds also report now, so they never lower the result.
        var lastTime = Date()
        if (lastTime.time > cgmLoad.getLastTime().time)
            lastTime = cgmLoad.getLastTime()
        if (lastTime.time > insulinLoad.getLastTime().time)
            lastTime = insulinLoad.getLastTime()
        if (lastTime.time > dietLoad.getLastTime().time)
            lastTime = dietLoad.getLastTime()
        if (lastTime.time > medicineLoad.getLastTime().time)
            lastTime = medicineLoad.getLastTime()
        if (lastTime.time > exerciseLoad.getLastTime().time)
            lastTime = exerciseLoad.getLastTime()
        if (lastTime.time > bgLoad.getLastTime().time)
            lastTime = bgLoad.getLastTime()
        return lastTime
    }

    /**
     * Results are appended kind by kind in a fixed order, and each block is sorted on its own. The
     * whole list is not sorted again, so a diet record may come after an insulin record with a
     * later time.
     */
    fun getList(startTime: Long, lastTime: Long): List<EventEntity> {
        return mutableListOf<EventEntity>().let {
            it.addAll(insulinLoad.getList(startTime, lastTime))
            it.addAll(dietLoad.getList(startTime, lastTime))
            it.addAll(medicineLoad.getList(startTime, lastTime))
            it.addAll(exerciseLoad.getList(startTime, lastTime))
            it.addAll(cgmLoad.getList(startTime, lastTime))
            it.addAll(bgLoad.getList(startTime, lastTime))
            it
        }
    }

    fun getAlertList(startTime: Long, lastTime: Long): List<EventEntity> {
        return mutableListOf<EventEntity>().let {
            it.addAll(cgmLoad.getList(startTime, lastTime))
            it
        }
    }

    /**
     * Same as getList without the CGM block, keeping the same order of kinds.
     */
    fun getOtherList(startTime: Long, lastTime: Long): List<EventEntity> {
        return mutableListOf<EventEntity>().let {
            it.addAll(insulinLoad.getList(startTime, lastTime))
            it.addAll(dietLoad.getList(startTime, lastTime))
            it.addAll(medicineLoad.getList(startTime, lastTime))
            it.addAll(exerciseLoad.getList(startTime, lastTime))
            it.addAll(bgLoad.getList(startTime, lastTime))
            it
        }
    }

    /**
     * Each subclass only maps the three abstract properties to its entity's owner, timestamp and
     * idx fields; the time property differs per kind (here the injection time).
     */
    class InsulinEventLoad : EventLoad<InsulinEntity>() {
        override val authorizationId: Property<InsulinEntity>
            get() = InsulinEntity_.authorizationId
        override val time: Property<InsulinEntity>
            get() = InsulinEntity_.injectionTime
        override val idx: Property<InsulinEntity>
            get() = InsulinEntity_.idx
    }

    class DietEventLoad : EventLoad<DietEntity>() {
        override val authorizationId: Property<DietEntity>
            get() = DietEntity_.authorizationId
        override val time: Property<DietEntity>
            get() = DietEntity_.mealTime
        override val idx: Property<DietEntity>
            get() = DietEntity_.idx
    }

    class MedicineEventLoad : EventLoad<MedicationEntity>() {
        override val authorizationId: Property<MedicationEntity>
            get() = MedicationEntity_.authorizationId
        override val time: Property<MedicationEntity>
            get() = MedicationEntity_.takenTime
        override val idx: Property<MedicationEntity>
            get() = MedicationEntity_.idx
    }

    class ExerciseEventLoad : EventLoad<ExerciseEntity>() {
        override val authorizationId: Property<ExerciseEntity>
            get() = ExerciseEntity_.authorizationId
        override val time: Property<ExerciseEntity>
            get() = ExerciseEntity_.startTime
        override val idx: Property<ExerciseEntity>
            get() = ExerciseEntity_.idx
    }

    /**
     * Overrides only build and getLastTime. The inherited getCount and getList call build, so they
     * also return only alert types.
     */
    class CgmEventLoad : EventLoad<CgmHistoryEntity>() {
        override val authorizationId: Property<CgmHistoryEntity>
            get() = CgmHistoryEntity_.authorizationId
        override val time: Property<CgmHistoryEntity>
            get() = CgmHistoryEntity_.deviceTime
        override val idx: Property<CgmHistoryEntity>
            get() = CgmHistoryEntity_.idx

        // only CGM history records of event type 10 or 11 count as alerts
        override fun build(fromTime: Long, lastTime: Long): QueryBuilder<CgmHistoryEntity> {
            val box = CgmsApplication.boxStore
                .boxFor(CgmHistoryEntity::class.java)

            // Adds the event-type condition ahead of the same time-window and owner conditions
            // that the base build uses.
            val query = box.query()
                .equal(CgmHistoryEntity_.eventType, 10L)
                .or()
                .equal(CgmHistoryEntity_.eventType, 11L)
                .between(
                    time,
                    fromTime * 1000,
                    lastTime * 1000
                )

            // A share user entity, when present, takes priority over the logged-in user's id.
            if (null == UserManager.getShareUserEntity())
                query.equal(authorizationId, UserManager.instance().userID)
            else
                query.equal(authorizationId, UserManager.getShareUserEntity()!!.id)

            return query
        }

        override fun getLastTime(): Date {
            val box = CgmsApplication.boxStore
                .boxFor(CgmHistoryEntity::class.java)

            val query = box.query()
                .equal(CgmHistoryEntity_.eventType, 10L)
                .or()
                .equal(CgmHistoryEntity_.eventType, 11L)

            if (null == UserManager.getShareUserEntity())
                query.equal(authorizationId, UserManager.instance().userID)
            else
                query.equal(authorizationId, UserManager.getShareUserEntity()!!.id)

            // The newest alert record for the user, as in the base getLastTime(). With no alert
            // records it falls back to the current time.
            return query.orderDesc(time).build().findFirst()?.time ?: Date()
        }
    }

    /**
     * Blood glucose records are dated by their test time.
     */
    class BgEventLoad : EventLoad<BloodGlucoseEntity>() {
        override val authorizationId: Property<BloodGlucoseEntity>
            get() = BloodGlucoseEntity_.authorizationId
        override val time: Property<BloodGlucoseEntity>
            get() = BloodGlucoseEntity_.testTime
        override val idx: Property<BloodGlucoseEntity>
            get() = BloodGlucoseEntity_.idx
    }

    /**
     * clazz is read from the direct superclass's type argument. A subclass must therefore extend
     * EventLoad with a concrete entity type directly. A further subclass of one of these loaders
     * would have a non-parameterized superclass, and the cast would fail when the object is
     * constructed.
     */
    abstract class EventLoad<T : EventEntity> {
        // entity class taken from the subclass's generic type argument
        private val clazz: Class<T> = (javaClass
            .genericSuperclass as ParameterizedType)
            .actualTypeArguments[0] as Class<T>

        /**
         * Owner field that is compared with the shared user's id or the current user's id.
         */
        abstract val authorizationId: Property<T>
        /**
         * Timestamp field that is used for the window, for sorting and for the newest-record
         * lookup.
         */
        abstract val time: Property<T>
        /**
         * Tie-breaker field: records with equal times are listed in descending idx order.
         */
        abstract val idx: Property<T>


        /**
         * Scales second inputs to milliseconds, so fromTime 60 and lastTime 120 query the range
         * 60000 to 120000. It returns the unbuilt builder so that callers can add ordering before
         * build().
         */
        open fun build(fromTime: Long, lastTime: Long): QueryBuilder<T> {
            val box = CgmsApplication.boxStore.boxFor(clazz)
            val queryBuilder = box.query()
                .between(
                    time,
                    fromTime * 1000,
                    lastTime * 1000
                )

            if (null == UserManager.getShareUserEntity())
                queryBuilder.equal(authorizationId, UserManager.instance().userID)
            else
                queryBuilder.equal(authorizationId, UserManager.getShareUserEntity()!!.id)

            return queryBuilder
        }

        /**
         * Counts through the overridable build, so any subclass's extra conditions apply here too.
         */
        open fun getCount(fromTime: Long, lastTime: Long): Long {
            return build(fromTime, lastTime).build().count()
        }

        /**
         * Ignores any time window and returns the newest record's time for the owner. With no
         * records it returns now, which getLastTime in EventLoadUtils relies on to skip empty
         * kinds.
         */
        open fun getLastTime(): Date {
            val box = CgmsApplication.boxStore.boxFor(clazz)
            val queryBuilder = box.query()
            if (null == UserManager.getShareUserEntity())
                queryBuilder.equal(authorizationId, UserManager.instance().userID)
            else
                queryBuilder.equal(authorizationId, UserManager.getShareUserEntity()!!.id)

            return queryBuilder.orderDesc(time).build().findFirst()?.time ?: Date()
        }

        /**
         * Sorts by time ascending, then by idx descending on ties. The result is a new mutable
         * list that getList in EventLoadUtils copies into its merged list.
         */
        open fun getList(fromTime: Long, lastTime: Long): MutableList<T> {
            return build(fromTime, lastTime).order(time).orderDesc(idx).build().find()
        }
    }
}
