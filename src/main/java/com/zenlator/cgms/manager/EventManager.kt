/*
 * Keeps blood glucose readings and logged insulin, diet, medication and exercise events in
 * ObjectBox, and mirrors them into an in-memory list and ChartManager. update() is a one-time
 * pass, guarded by UserManager's updateDateBase flag, that fills in missing authorizationId values
 * and sets type to 0 where it is missing. load() reads the rows of the shared user when
 * UserManager.shareUserEntity is set, and otherwise those of UserManager's own userID. It then
 * rebuilds events and hands both sets to ChartManager. addBg and add write asynchronously, and
 * they touch the chart and the list only after the write succeeds.
 */
package com.zenlator.cgms.manager

import android.os.Handler
import android.os.Looper
import com.jeremyliao.liveeventbus.LiveEventBus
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
import com.zenlator.cgms.util.LogUtils

/**
 * A single instance is created through the companion, and the boxes are fetched while it is built.
 * CgmsApplication.boxStore must therefore be ready before EventManager.instance() is first used.
 */
class EventManager private constructor() {

    //血糖相关的
    private val bloodGlucoseBox = CgmsApplication.boxStore.boxFor(BloodGlucoseEntity::class.java)
    /**
     * These boxes are shared by update, addBg and load. The generic add overloads fetch their box
     * from T instead.
     */
    private val insulinEntityBox = CgmsApplication.boxStore.boxFor(InsulinEntity::class.java)
    private val dietEntityBox = CgmsApplication.boxStore.boxFor(DietEntity::class.java)
    private val medicationEntityBox = CgmsApplication.boxStore.boxFor(MedicationEntity::class.java)
    private val exerciseEntityBox = CgmsApplication.boxStore.boxFor(ExerciseEntity::class.java)

    /**
     * 所有的事件列表
     */
    var events: MutableList<EventEntity> = ArrayList()
        /**
         * Callers cannot replace the reference. load() clears and refills this same list, and the
         * add overloads append to it, so anyone holding the list sees those changes.
         */
        private set

    companion object {
        /**
         * The instance is created eagerly rather than lazily.
         */
        private val instance: EventManager = EventManager()
        fun instance() = instance
    }

    /**
     * 把其余表中没有设置到authorizationId字段的数据 设置上
     */
    fun update() {
        // The flag is set only at the end, so if the pass stops partway it runs again next time.
        // Each query selects only rows that are still null, so rows fixed earlier are not selected
        // again.
        if (UserManager.instance().updateDateBase) {
            LogUtils.data("已经更新过了 不需要再更新了")
            return
        }

        // The history box is used only here, so it is fetched locally rather than held in a field.
        val cgmHistoryEntityBox = CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java)
        var historyEntity =
            cgmHistoryEntityBox.query().isNull(CgmHistoryEntity_.authorizationId).build().find()
        LogUtils.data("存在历史没有userID记录 ${historyEntity.size} 条")
        if (historyEntity != null && historyEntity.size > 0) {
            historyEntity.map { it.authorizationId = UserManager.instance().userID }
            cgmHistoryEntityBox.put(historyEntity)
        }

        // This is a second, independent query on the same box. A history row missing both
        // authorizationId and type is fixed by two separate puts.
        historyEntity =
            cgmHistoryEntityBox.query().isNull(CgmHistoryEntity_.type).build().find()
        LogUtils.data("存在历史没有userID记录 ${historyEntity.size} 条")
        if (historyEntity != null && historyEntity.size > 0) {
            historyEntity.map { it.type = 0 }
            cgmHistoryEntityBox.put(historyEntity)
        }

        var bloodGlucoseEntities =
            bloodGlucoseBox.query().isNull(BloodGlucoseEntity_.authorizationId).build().find()
        LogUtils.data("存在血糖记录没有userID记录 ${bloodGlucoseEntities.size} 条")
        // The whole list is written in one put, so each table needs one write rather than one per
        // row.
        if (bloodGlucoseEntities != null && bloodGlucoseEntities.size > 0) {
            bloodGlucoseEntities.map { it.authorizationId = UserManager.instance().userID }
            bloodGlucoseBox.put(bloodGlucoseEntities)
        }

        //胰岛素
        var insulinEntities =
            insulinEntityBox.query().isNull(InsulinEntity_.authorizationId).build().find()
        LogUtils.data("存在胰岛素事件记录没有userID记录 ${insulinEntities.size} 条")
        if (insulinEntities != null && insulinEntities.size > 0) {
            insulinEntities.map { it.authorizationId = UserManager.instance().userID }
            insulinEntityBox.put(insulinEntities)
        }

        //饮食
        var dientEntities =
            dietEntityBox.query().isNull(DietEntity_.authorizationId).build().find()
        LogUtils.data("存在饮食事件记录没有userID记录 ${dientEntities.size} 条")
        if (dientEntities != null && dientEntities.size > 0) {
            dientEntities.map { it.authorizationId = UserManager.instance().userID }
            dietEntityBox.put(dientEntities)
        }

        //用药
        var medicationEntities =
            medicationEntityBox.query().isNull(MedicationEntity_.authorizationId).build().find()
        LogUtils.data("存在用药事件记录没有userID记录 ${medicationEntities.size} 条")
        if (medicationEntities != null && medicationEntities.size > 0) {
            medicationEntities.map { it.authorizationId = UserManager.instance().userID }
            medicationEntityBox.put(medicationEntities)
        }

        //锻炼
        var exerciseEntities =
            exerciseEntityBox.query().isNull(ExerciseEntity_.authorizationId).build().find()
        LogUtils.data("存在锻炼事件记录没有userID记录 ${exerciseEntities.size} 条")
        if (exerciseEntities != null && exerciseEntities.size > 0) {
            exerciseEntities.map { it.authorizationId = UserManager.instance().userID }
            exerciseEntityBox.put(exerciseEntities)
        }

        // This comes last, so the early return above happens only after every table has been
        // processed.
        UserManager.instance().updateDateBase()
    }

    fun load() {
        LogUtils.data("Event Load")
        // Each of the five queries reads UserManager.shareUserEntity again. If it changes partway
        // through, the tables can be filtered by different ids. Only this blood glucose query
        // substitutes an empty string when userID is null.
        val bgEntities = if (UserManager.shareUserEntity == null) {
            bloodGlucoseBox.query()
                .equal(BloodGlucoseEntity_.authorizationId, UserManager.instance().userID ?: "")
                .build().find()
        } else {
            bloodGlucoseBox.query()
                .equal(
                    BloodGlucoseEntity_.authorizationId,
                    UserManager.shareUserEntity!!.id
                ).build().find()
        }

        // Blood glucose rows go to their own chart set and are never part of events.
        ChartManager.instance().initBgSet(bgEntities)

        //胰岛素
        val insulinEntities = if (UserManager.shareUserEntity == null) {
            insulinEntityBox.query().equal(
                InsulinEntity_.authorizationId,
                UserManager.instance().userID
            ).build().find()
        } else {
            insulinEntityBox.query()
                .equal(
                    InsulinEntity_.authorizationId,
                    UserManager.shareUserEntity!!.id
                ).build().find()
        }

        //饮食
        val dientEntities = if (UserManager.shareUserEntity == null) {
            dietEntityBox.query().equal(
                DietEntity_.authorizationId,
                UserManager.instance().userID
            ).build().find()
        } else {
            dietEntityBox.query().equal(
                DietEntity_.authorizationId,
                UserManager.shareUserEntity!!.id
            ).build().find()
        }

        //用药
        val medicationEntities = if (UserManager.shareUserEntity == null) {
            medicationEntityBox.query().equal(
                MedicationEntity_.authorizationId,
                UserManager.instance().userID
            ).build().find()
        } else {
            medicationEntityBox.query().equal(
                MedicationEntity_.authorizationId,
                UserManager.shareUserEntity!!.id
            ).build().find()
        }

        //锻炼
        val exerciseEntities = if (UserManager.shareUserEntity == null) {
            exerciseEntityBox.query().equal(
                ExerciseEntity_.authorizationId,
                UserManager.instance().userID
            ).build().find()
        } else {
            exerciseEntityBox.query().equal(
                ExerciseEntity_.authorizationId,
                UserManager.shareUserEntity!!.id
            ).build().find()
        }

        // The list is rebuilt in a fixed order with no sorting. For example, 2 insulin rows and 1
        // diet row give insulin at indices 0 and 1 and diet at index 2, whatever their times.
        events.clear()
        events.addAll(insulinEntities)
        events.addAll(dientEntities)
        events.addAll(medicationEntities)
        events.addAll(exerciseEntities)

        // The icon set is built from the combined list of all four event types.
        ChartManager.instance().initIconSet(events)
    }

    fun addBg(bgs: List<BloodGlucoseEntity>) {
        // The write runs in an async transaction. The chart and the history are updated only when
        // it succeeds; a failed write is silently dropped. The chart is updated on the main thread,
        // as callbacks of two quick records run at once on ObjectBox's threads.
        CgmsApplication.boxStore.runInTxAsync({
            // The write runs inside runInTxAsync's transaction, not on the caller's thread.
            bloodGlucoseBox.put(bgs)
        }) { result, error ->
            if (error == null) {
                Handler(Looper.getMainLooper()).post { ChartManager.instance().updateBgSet(bgs) }
                // The refresh event is posted directly from the transaction callback, not through
                // the Handler.
                LiveEventBus.get<String>("event").post("refresh")
            }
        }
    }

    /**
     * Must be inline and reified so that T::class.java picks the box of the concrete entity type.
     * onAdded is noinline as it runs later, inside the transaction callback. Only this overload
     * posts the "refresh" event.
     */
    inline fun <reified T : EventEntity> add(newEvents: List<T>, noinline onAdded: () -> Unit) {
        // The box comes from the type argument at each call site. For example, a
        // List<InsulinEntity> is written to the insulin box.
        val entityBox = CgmsApplication.boxStore.boxFor(T::class.java)
        CgmsApplication.boxStore.runInTxAsync({
            entityBox.put(newEvents)
        }) { result, error ->
            if (error == null) {
                // The in-memory list grows only after the database write has succeeded. The list,
                // the chart and onAdded are handled on the main thread, where load() and screens
                // use them.
                Handler(Looper.getMainLooper()).post {
                    // New events are appended to the end without checking for duplicates, so
                    // adding the same entities twice lists them twice until load() rebuilds the
                    // list.
                    events.addAll(newEvents)
                    ChartManager.instance().updateIconSet(newEvents)
                    onAdded()
                }
                LiveEventBus.get<String>("event").post("refresh")
            }
        }
    }

    /**
     * This overload runs the same write-then-post flow but takes no completion callback. A caller
     * sees the result only through events and the chart once the posted block has run.
     */
    inline fun <reified T : EventEntity> add(newEvents: List<T>) {
        val entityBox = CgmsApplication.boxStore.boxFor(T::class.java)
        CgmsApplication.boxStore.runInTxAsync({
            entityBox.put(newEvents)
        }) { result, error ->
            if (error == null) {
                // As in the other overload, the list and the chart change only on the main thread
                // and only after a successful write.
                Handler(Looper.getMainLooper()).post {
                    events.addAll(newEvents)
                    ChartManager.instance().updateIconSet(newEvents)
                }
            }
        }
    }
}
