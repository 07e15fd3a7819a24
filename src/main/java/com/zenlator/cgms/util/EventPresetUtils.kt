/*
 * Supplies quick-pick preset lists for four event kinds: insulin, diet, medication and exercise.
 * Each kind has a Preset subclass that names the ObjectBox properties to query and the key that
 * marks a duplicate. A shared base class merges entities stored with the preset flag and the
 * built-in defaults that init sets. Call init before reading the preset getters, or the defaults
 * stay null and only stored presets come back. The four Preset instances live in this object and
 * are shared by every caller.
 */
package com.zenlator.cgms.util

import android.content.Context
import android.content.res.Resources

import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.entity.objectbox.event.DietEntity
import com.zenlator.cgms.entity.objectbox.event.DietEntity_
import com.zenlator.cgms.entity.objectbox.event.EventEntity
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity_
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity_
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity_

import io.objectbox.Property

import java.lang.reflect.ParameterizedType

object EventPresetUtils {

    /**
     * Upper bound on the entries each preset getter returns after duplicates are removed.
     */
    const val MAX_PRESET_NUM = 9

    private val insulinPreset = InsulinPreset()
    private val dietPreset = DietPreset()
    private val medicationPreset = MedicationPreset()
    private val exercisePreset = ExercisePreset()

    /**
     * Fills each kind's fallback list with names localized through the given context; calling it
     * again replaces the lists.
     */
    fun init(context: Context) {
        insulinPreset.defaultList = listOf(
            InsulinEntity(context.resources.getString(R.string.Novolin), 10.0f),
            InsulinEntity(context.resources.getString(R.string.Humalog), 8.0f),
            InsulinEntity(context.resources.getString(R.string.Humalog), 12.0f)
        )

        dietPreset.defaultList = listOf(
            DietEntity(context.resources.getString(R.string.Noodles), 200),
            DietEntity(context.resources.getString(R.string.mantou), 100),
            DietEntity(context.resources.getString(R.string.Apple), 100),
            DietEntity(context.resources.getString(R.string.tangguo), 15)
        )

        medicationPreset.defaultList = listOf(
            MedicationEntity(context.resources.getString(R.string.Metformin), 500.0f),
            MedicationEntity(context.resources.getString(R.string.Acarbose), 50.0f),
            MedicationEntity(context.resources.getString(R.string.Avandamet), 5.0f)
        )

        exercisePreset.defaultList = listOf(
            ExerciseEntity(1, 90),
            ExerciseEntity(2, 60),
            ExerciseEntity(3, 30)
        )
    }

    val insulinPresets: List<InsulinEntity>
        get() {
            return insulinPreset.presetList
        }

    val dietPresets: List<DietEntity>
        get() {
            return dietPreset.presetList
        }

    val medicationPresets: List<MedicationEntity>
        get() {
            return medicationPreset.presetList
        }

    val exercisePresets: List<ExerciseEntity>
        get() {
            return exercisePreset.presetList
        }


    /**
     * The entity class is read from the generic superclass by reflection. A subclass must
     * therefore extend Preset directly with a concrete entity type as its argument, or the cast
     * fails when the instance is built.
     */
    abstract class Preset<T : EventEntity> {
        abstract val id: Property<T>
        abstract val recordIndex: Property<T>
        abstract val isPreset: Property<T>
        /**
         * Entries with equal keys count as one preset, and all entries with a null key fall into a
         * single group.
         */
        abstract val keySelector: (T) -> Any?

        @Suppress("UNCHECKED_CAST")
        private val clazz =
            (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>

        /**
         * Built-in entries are appended after the stored ones; this stays null until init runs.
         */
        var defaultList: List<T>? = null

        val presetList: List<T>
            get() {
                val box = CgmsApplication.boxStore.boxFor(clazz)

                // Reads at most 50 flagged entities, highest id first, before merging.
                val list = box.query()
                    .equal(isPreset, true)
                    .orderDesc(id)
                    .build()
                    .find(0, 50)

                LogUtils.debug("${clazz.simpleName} list size: ${list.size}")
                // Defaults go last, and groupBy keeps keys in order of first appearance, so a
                // stored entry hides any default with the same key. For example, stored Humalog 6
                // (id 5) and Novolin 4 (id 3) merged with the defaults give the groups Humalog [6,
                // 8, 12] and Novolin [4, 10]. The result is Humalog 6, then Novolin 4.
                defaultList?.let { list.addAll(it) }
                // Stored presets come first, so the newest entry wins for each key
                return list.groupBy(keySelector).map { it.value.first() }.take(MAX_PRESET_NUM)
            }

        val localDataList: List<T>
            get() {
                val box = CgmsApplication.boxStore.boxFor(clazz)

                val list = ArrayList<T>()
                // Collects every entity of this kind whose recordIndex is null, highest id first
                // and with no limit, then logs each one's description.
                val list1 = box.query()
                    .isNull(recordIndex)
                    .orderDesc(id)
                    .build()
                    .find()
                list.addAll(list1)
                LogUtils.debug(" ${clazz.simpleName} start size :${list.size}")
                list.forEach {
                    LogUtils.debug("${clazz.simpleName} item  :${it.getEventDescription(Resources.getSystem())}")
                }
                LogUtils.debug("${clazz.simpleName} end size  :${list.size}")
                return list
            }
    }

    class InsulinPreset : Preset<InsulinEntity>() {
        override val id = InsulinEntity_.idx
        override val recordIndex = InsulinEntity_.recordIndex
        override val isPreset = InsulinEntity_.isPreset
        override val keySelector: (InsulinEntity) -> String? = { it.insulinName }
    }

    class DietPreset : Preset<DietEntity>() {
        override val id = DietEntity_.idx
        override val recordIndex = DietEntity_.recordIndex
        override val isPreset = DietEntity_.isPreset
        override val keySelector: (DietEntity) -> String? = { it.mealRemark }
    }

    class MedicationPreset : Preset<MedicationEntity>() {
        override val id = MedicationEntity_.idx
        override val isPreset = MedicationEntity_.isPreset
        override val recordIndex = MedicationEntity_.recordIndex
        override val keySelector: (MedicationEntity) -> String? = { it.medicineName }
    }

    class ExercisePreset : Preset<ExerciseEntity>() {
        override val id = ExerciseEntity_.idx
        override val isPreset = ExerciseEntity_.isPreset
        override val recordIndex = ExerciseEntity_.recordIndex
        /**
         * Exercise entries are told apart by intensity, so at most one preset per intensity value
         * survives the merge.
         */
        override val keySelector: (ExerciseEntity) -> Int? = { it.intensity }
    }
}
