/*
 * A single shared instance keeps the raw data (glucose values by epoch second, fingerstick
 * entities, event entities) and rebuilds the drawable datasets from it after each change. The init
 * methods replace a list, the update methods append to it, and the clear methods empty it; each
 * then rebuilds its datasets in full. Icon heights are read from the glucose map, but a glucose
 * change does not rebuild the icons, so icons keep their old heights until an icon method runs
 * again.
 */
package com.zenlator.cgms.manager

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.zenlator.cgms.chart.dataset.BgDataSet
import com.zenlator.cgms.chart.dataset.CurrentGlucoseDataSet
import com.zenlator.cgms.chart.dataset.GlucoseDataSet
import com.zenlator.cgms.chart.dataset.IconDataSet
import com.zenlator.cgms.chart.uitl.XAxisUtils
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.DietEntity
import com.zenlator.cgms.entity.objectbox.event.EventEntity
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity
import com.zenlator.cgms.util.toGlucoseValue

import java.util.Date
import java.util.TreeMap

/**
 * The data of the home chart: glucose lines, the current reading, fingerstick points and event
 * icons. x is XAxisUtils.secondToX(epoch seconds), y is in the display unit. Every change calls
 * onUpdate.
 */
class ChartManager private constructor() {
    /**
     * Invoked directly at the end of each rebuild, on the caller's thread; while it is null
     * nothing is notified.
     */
    var onUpdate: (() -> Unit)? = null

    /**
     * The shown span in units of 6 hours: 1, 2 or 4.
     */
    var granularity: Long = 1

    /**
     * Epoch seconds of the earliest reading; now while there is none.
     */
    val minSecond: Long
        get() = if (glucoses.isEmpty()) Date().time / 1000 else glucoses.firstKey()

    /**
     * Falls back to Constant.hypo_value when there is no default model, entity or threshold. Icons
     * with no nearby reading are drawn at this value.
     */
    val lowerLimit: Float
        get() = (TransmitterManager.instance().defaultModel?.entity?.hypoThreshold ?: Constant.hypo_value).toGlucoseValue()

    val upperLimit: Float
        get() = (TransmitterManager.instance().defaultModel?.entity?.hyperThreshold ?: Constant.hyper_value).toGlucoseValue()

    // epoch seconds -> mmol/L
    private val glucoses = TreeMap<Long, Float>()
    /**
     * Rebuilt from glucoses by buildGlucoseSets, with one dataset for each run of readings that
     * has no gap.
     */
    private val glucoseSets = ArrayList<ILineDataSet>()
    private val currentGlucose = CurrentGlucoseDataSet()
    /**
     * Every entity handed in is kept, so passing the same entity to an update method twice draws
     * it twice.
     */
    private val bgs = ArrayList<BloodGlucoseEntity>()
    private val bgSet = BgDataSet()
    private val events = ArrayList<EventEntity>()
    private val iconSet = IconDataSet()

    fun getGlucoseSets(): Collection<ILineDataSet> = glucoseSets

    fun getCurrentGlucose(): ILineDataSet = currentGlucose

    fun getBgSet(): BgDataSet = bgSet

    fun getIconSet(): IconDataSet = iconSet

    fun setCurrentGlucose(time: Date?, glucose: Float?) {
        // Cleared first so the set holds at most one point; a null time or glucose leaves it
        // empty.
        currentGlucose.clear()
        if (time != null && glucose != null) {
            currentGlucose.addEntry(Entry(XAxisUtils.secondToX(time.time / 1000), glucose.toGlucoseValue()))
        }
        onUpdate?.invoke()
    }

    fun clearGlucoseSets() {
        glucoses.clear()
        buildGlucoseSets()
    }

    /**
     * Only glucose readings (event types 7 and 8) are drawn.
     */
    fun updateGlucoseSets(histories: List<CgmHistoryEntity>) {
        for (history in histories) {
            val value = history.eventData
            if ((history.eventType == 7 || history.eventType == 8) && value != null) {
                // Keyed by second, so a reading at a second already present replaces the old
                // value, and the map stays sorted whatever the input order.
                glucoses[history.deviceTime.time / 1000] = value
            }
        }
        buildGlucoseSets()
    }

    /**
     * A gap of more than GAP_SECONDS between two readings starts a new line, so that the line does
     * not bridge a signal loss.
     */
    private fun buildGlucoseSets() {
        glucoseSets.clear()
        var set: GlucoseDataSet? = null
        var last = 0L
        for ((second, value) in glucoses) {
            // For readings at 0, 300 and 1,800 s, the gap 300 ≤ 1,200 keeps the same line, and the
            // gap 1,500 > 1,200 starts a new one.
            if (set == null || second - last > GAP_SECONDS) {
                set = GlucoseDataSet()
                glucoseSets.add(set)
            }
            set.addEntry(Entry(XAxisUtils.secondToX(second), value.toGlucoseValue()))
            last = second
        }
        onUpdate?.invoke()
    }

    fun clearEventSets() {
        bgs.clear()
        events.clear()
        buildBgSet()
        buildIconSet()
    }

    fun initBgSet(list: List<BloodGlucoseEntity>) {
        bgs.clear()
        updateBgSet(list)
    }

    fun updateBgSet(list: List<BloodGlucoseEntity>) {
        bgs.addAll(list)
        buildBgSet()
    }

    private fun buildBgSet() {
        bgSet.clear()
        // Sorted on each rebuild because bgs keeps insertion order; the entries are then added in
        // x order.
        bgs.sortedBy { it.testTime }.forEach {
            bgSet.addEntry(Entry(XAxisUtils.secondToX(it.testTime.time / 1000), it.bloodGlucose.toGlucoseValue(), BgDataSet.icon))
        }
        onUpdate?.invoke()
    }

    fun initIconSet(list: List<EventEntity>) {
        events.clear()
        updateIconSet(list)
    }

    fun updateIconSet(list: List<EventEntity>) {
        events.addAll(list)
        buildIconSet()
    }

    /**
     * An icon sits on the glucose line at its time (the nearest reading), or on the lower limit
     * where there is none.
     */
    private fun buildIconSet() {
        iconSet.clear()
        events.sortedBy { it.time }.forEach {
            // Events of any other type get no icon.
            val icon = when (it) {
                is InsulinEntity -> IconDataSet.insulinIcon
                is DietEntity -> IconDataSet.dietIcon
                is MedicationEntity -> IconDataSet.medicineIcon
                is ExerciseEntity -> IconDataSet.exerciseIcon
                else -> return@forEach
            }
            val second = it.time.time / 1000
            // floorEntry is the reading at or before the event and ceilingEntry the one at or
            // after it. For an event at 1,000 s with readings at 400 and 1,900, both are within
            // 1,200 s and 400 is nearer. On a tie, the floor entry comes first and wins.
            val near = listOfNotNull(glucoses.floorEntry(second), glucoses.ceilingEntry(second))
                .filter { e -> Math.abs(e.key - second) <= GAP_SECONDS }
                .minByOrNull { e -> Math.abs(e.key - second) }
            val y = near?.value?.toGlucoseValue() ?: lowerLimit
            iconSet.addEntry(Entry(XAxisUtils.secondToX(second), y, icon))
        }
        onUpdate?.invoke()
    }

    companion object {
        /**
         * 20 minutes, or 1,200 s, used both to break lines and to limit how far an icon snaps to a
         * reading.
         */
        private const val GAP_SECONDS = 20 * 60L
        private val instance = ChartManager()

        fun instance(): ChartManager {
            return instance
        }
    }
}
