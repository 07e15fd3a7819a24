/*
 * Records a medication event from a form with a time, a medicine name and a dosage, and stores it
 * through EventManager. A three-column grid of preset entries fills in the name and dosage when
 * one is tapped. Both buttons call save, differing only in whether the stored entry is flagged as
 * a preset. After a successful store, the form is cleared, the presets are reloaded and a
 * confirmation dialog is shown. onResume clears the form each time the fragment returns, so the
 * time starts at the current moment.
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

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.deadline.statebutton.StateButton
import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.recyclerview.UserEventAdapter
import com.zenlator.cgms.dialog.CgmsConfirmDialog
import com.zenlator.cgms.dialog.TimeDialog
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity
import com.zenlator.cgms.fragment.base.BaseEventFragment
import com.zenlator.cgms.manager.EventManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.EventPresetUtils
import com.zenlator.cgms.util.ToastUtil
import com.zenlator.cgms.util.dateAndTime
import com.zenlator.edititem.EditItemWidget

import java.util.Date

class MedicationEventFragment : BaseEventFragment() {
    private lateinit var root: View
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_event_medication, container, false)
        root.findViewById<EditItemWidget>(R.id.eiw_time).setOnValueClickListener({
            // The picked date goes into curDate, the value save reads, as well as into the widget
            // text.
            TimeDialog.showToday(activity as AppCompatActivity, { date ->
                curDate = date
                root.findViewById<EditItemWidget>(R.id.eiw_time).setValue(date.dateAndTime())
            })
        })

        root.findViewById<EditItemWidget>(R.id.eiw_value).setHintValue("(0 - 1600.00)")
        root.findViewById<EditItemWidget>(R.id.eiw_value).setRegion(1600, 1)
        root.findViewById<StateButton>(R.id.bt_save).setOnClickListener {
            save(false)
        }
        root.findViewById<StateButton>(R.id.button_record).setOnClickListener {
            save(true)
        }
        root.findViewById<RecyclerView>(R.id.recycler).setLayoutManager(GridLayoutManager(activity, 3))
        root.findViewById<RecyclerView>(R.id.recycler).setAdapter(adapter)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The tapped element is cast to MedicationEntity, so the preset list must hold
                // only that type or the cast throws.
                var entry = this@MedicationEventFragment.adapter.data.get(position) as MedicationEntity
                root.findViewById<EditItemWidget>(R.id.eiw_name).setValue(entry.medicineName)
                root.findViewById<EditItemWidget>(R.id.eiw_value).setValue(entry.medicineDosage.toString())
            }
        })
        initPreset()

        return root
    }

    fun save(isPreSet: Boolean) {
        var item = MedicationEntity()
        // Falls back to now when curDate is null, although onResume normally sets it first.
        item.takenTime = curDate ?: Date()
        item.medicineName = root.findViewById<EditItemWidget>(R.id.eiw_name).getValue()
        item.preset = isPreSet
        item.authorizationId = UserManager.instance().userID
        // Empty or non-numeric text makes toFloat throw, so the dosage keeps the entity's default,
        // which the null check below catches when that default is null.
        try {
            item.medicineDosage =
                root.findViewById<EditItemWidget>(R.id.eiw_value).getValue().toFloat()
        } catch (ignore: Exception) {
        }
        when {
            // The name is checked before the dosage, so when both are missing only the name
            // message is shown.
            item.medicineName.isNullOrEmpty() -> {
                ToastUtil.show(resources.getString(R.string.medicineName_null))
            }
            item.medicineDosage == null -> {
                ToastUtil.show(resources.getString(R.string.medicineDosage_null))
            }
            else -> {
                // Runs on the main thread once the entity has been stored
                EventManager.instance().add(listOf(item)) {
                    // Resets the time to now and blanks the name and dosage, so a second tap
                    // cannot store the same entry again.
                    initEditItems()
                    initPreset()
                    context?.let { CgmsConfirmDialog.show(it as AppCompatActivity) }
                }
            }

        }

    }

    /**
     * Created with the fragment, so it exists before onCreateView attaches it to the grid.
     */
    private val adapter = UserEventAdapter(listOf())
    fun initEditItems() {
        // Resetting curDate means a save with no time picked uses the moment of reset.
        curDate = Date()
        root.findViewById<EditItemWidget>(R.id.eiw_time).setValue(curDate?.dateAndTime())
        root.findViewById<EditItemWidget>(R.id.eiw_name).setValue(null)
        root.findViewById<EditItemWidget>(R.id.eiw_value).setValue(null)
    }

    fun initPreset() {
        adapter.setList(EventPresetUtils.medicationPresets)
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        initEditItems()
        // The screen orientation is fixed, ignoring the device sensor, while this fragment is
        // shown.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR

    }

}
