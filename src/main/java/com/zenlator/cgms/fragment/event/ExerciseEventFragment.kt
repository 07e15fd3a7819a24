/*
 * Lets the user record an exercise event by picking a start time, choosing an exercise from a
 * dictionary-backed options list or a preset grid, and typing a duration. Both pickers store the
 * chosen exercise's key in the `intensity` field, and `save` reads that field. `save` builds an
 * `ExerciseEntity`, checks the name and the duration, and passes the entity to `EventManager`. The
 * add callback resets the form and presets and shows a confirm dialog. Each `onResume` resets the
 * form to the current time and locks screen orientation.
 */
package com.zenlator.cgms.fragment.event

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.deadline.statebutton.StateButton
import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.recyclerview.UserEventAdapter
import com.zenlator.cgms.dialog.CgmsConfirmDialog
import com.zenlator.cgms.dialog.OptionsDialog
import com.zenlator.cgms.dialog.TimeDialog
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity
import com.zenlator.cgms.fragment.base.BaseFragment
import com.zenlator.cgms.manager.EventManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.Dictionary
import com.zenlator.cgms.util.EventPresetUtils
import com.zenlator.cgms.util.ToastUtil
import com.zenlator.cgms.util.dateAndTime
import com.zenlator.cgms.viewmodel.EventViewModel
import com.zenlator.edititem.EditItemWidget

import java.util.Date

class ExerciseEventFragment : BaseFragment<EventViewModel>() {
    private lateinit var root: View
    private val adapter = UserEventAdapter(emptyList())
    /**
     * Stays 0 until the user picks from the options dialog or a preset, and `save` stores it as it
     * is.
     */
    private var intensity = 0
    /**
     * `save` treats null as the current time; the time dialog sets this, and `initEditItems`
     * resets it to now.
     */
    var curDate: Date? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_event_exercise, container, false)
        root.findViewById<EditItemWidget>(R.id.eiw_time).setOnValueClickListener {
            TimeDialog.showToday(activity as AppCompatActivity) {
                curDate = it
                root.findViewById<EditItemWidget>(R.id.eiw_time).setValue(
                    it.dateAndTime()
                )
            }
        }

        root.findViewById<EditItemWidget>(R.id.eiw_value).setHintValue("(0 - 180)")
        root.findViewById<EditItemWidget>(R.id.eiw_value).setRegion(180, 1)

        root.findViewById<EditItemWidget>(R.id.eiw_name).setOnValueClickListener {
            val exerciseList = Dictionary.exerciseList
            val exerciseDict = Dictionary.exerciseDict
            // With no exercise list loaded, tapping the name field does nothing.
            if (exerciseList != null) {
                OptionsDialog.show(
                    activity as AppCompatActivity,
                    exerciseList,
                    exerciseList.indexOfLast {
                        it.name == root.findViewById<EditItemWidget>(R.id.eiw_name).getValue()
                    }
                ) {
                    // Takes the dictionary key at the chosen list position, so key order must
                    // match `exerciseList` order; for example, with keys [1, 2, 3], picking index
                    // 2 gives 3. A null dictionary gives 1.
                    intensity = exerciseDict?.keys?.toIntArray()?.get(it) ?: 1
                    root.findViewById<EditItemWidget>(R.id.eiw_name).setValue(
                        exerciseList[it].name
                    )
                }
            }
        }
        root.findViewById<StateButton>(R.id.bt_save).setOnClickListener {
            save(false)
        }
        root.findViewById<StateButton>(R.id.button_record).setOnClickListener {
            save(true)
        }
        root.findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(
            activity,
            3
        )

        root.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val exerciseDict = Dictionary.exerciseDict
            val bean = (adapter.data[position] as ExerciseEntity)
            // A missing preset intensity becomes 1, and the same key looks up the shown name, so
            // the stored key and the label agree.
            intensity = bean.intensity ?: 1
            root.findViewById<EditItemWidget>(R.id.eiw_name).setValue(
                exerciseDict?.get(
                    bean.intensity ?: 1
                )
            )
            root.findViewById<EditItemWidget>(R.id.eiw_value).setValue(
                bean.duration.toString()
            )
        }
        initPreset()
        return root
    }

    /**
     * `preSet` is false from the save button and true from the record button; the entity is filled
     * before validation, so a rejected entry is simply dropped.
     */
    fun save(preSet: Boolean) {
        val cgmsExerciseEvent = ExerciseEntity()
        // Uses the picked time, or the moment of saving if none is set.
        cgmsExerciseEvent.startTime = curDate ?: Date()
        cgmsExerciseEvent.intensity = intensity
        cgmsExerciseEvent.preset = preSet
        cgmsExerciseEvent.authorizationId = UserManager.instance().userID
        try {
            cgmsExerciseEvent.duration =
                root.findViewById<EditItemWidget>(R.id.eiw_value).getValue().toInt()
        } catch (e: Exception) {
            // an unparsable duration leaves it unset and is reported below
        }
        // The name is checked before the duration, so an empty name is reported even when the
        // duration is also missing.
        if (root.findViewById<EditItemWidget>(R.id.eiw_name).getValue().isNullOrEmpty()) {
            ToastUtil.show(resources.getString(R.string.intensity_null))
            return
        }
        if (cgmsExerciseEvent.duration == null) {
            ToastUtil.show(resources.getString(R.string.exercise_duration_null))
            return
        }
        // The form is reset only after the add completes, so a failed add leaves the typed values
        // in place.
        EventManager.instance().add(listOf(cgmsExerciseEvent)) {
            initEditItems()
            initPreset()
            context?.let { CgmsConfirmDialog.show(it as AppCompatActivity) }
        }
    }

    fun initEditItems() {
        // After a reset, `curDate` holds this moment, not the time of a later save.
        curDate = Date()
        root.findViewById<EditItemWidget>(R.id.eiw_time).setValue(
            curDate?.dateAndTime())
        root.findViewById<EditItemWidget>(R.id.eiw_name).setValue(null)
        root.findViewById<EditItemWidget>(R.id.eiw_value).setValue(null)
    }

    fun initPreset() {
        // The adapter gets the full preset list again, and then the whole grid is redrawn.
        adapter.setList(EventPresetUtils.exercisePresets)
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so leaving and returning clears any unsaved input.
        initEditItems()
        activity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
    }

}
