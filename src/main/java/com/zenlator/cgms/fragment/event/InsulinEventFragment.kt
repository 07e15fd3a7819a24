/*
 * Lets the user log an insulin injection by time, name and dosage, or store the same form with its
 * preset flag set. save reads the form widgets into an InsulinEntity and checks name and dosage.
 * It writes the entity in an asynchronous ObjectBox transaction and, on success, adds it to
 * EventManager's events, resets the form on the main thread, updates the chart icons and posts
 * "refresh" on the "event" bus. curDate is shared by the time dialog, save and initEditItems,
 * which onResume calls so each visit starts at the current time.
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
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.recyclerview.UserEventAdapter
import com.zenlator.cgms.dialog.CgmsConfirmDialog
import com.zenlator.cgms.dialog.TimeDialog
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity
import com.zenlator.cgms.fragment.base.BaseEventFragment
import com.zenlator.cgms.manager.ChartManager
import com.zenlator.cgms.manager.EventManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.EventPresetUtils
import com.zenlator.cgms.util.ToastUtil
import com.zenlator.cgms.util.dateAndTime
import com.zenlator.edititem.EditItemWidget
import io.objectbox.TxCallback
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InsulinEventFragment : BaseEventFragment() {
    private lateinit var root: View

    /**
     * Starts empty; initPreset loads the presets into it, and the item click handler reads its
     * data back.
     */
    private val adapter: UserEventAdapter = UserEventAdapter(emptyList())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        root = inflater.inflate(R.layout.fragment_event_insulin, container, false)

        root.findViewById<EditItemWidget>(R.id.eiw_time).setOnValueClickListener {
            // The picked time is kept in curDate, which save later uses as the injection time.
            TimeDialog.showToday(activity as AppCompatActivity) { time ->
                curDate = time
                root.findViewById<EditItemWidget>(R.id.eiw_time).setValue(time.dateAndTime())
            }
        }

        root.findViewById<EditItemWidget>(R.id.eiw_value).setHintValue("(0 - 50.00)")
        // The hint shown to the user gives 0 to 50.00 as the dosage range.
        root.findViewById<EditItemWidget>(R.id.eiw_value).setRegion(50, 1)

        root.findViewById<StateButton>(R.id.bt_save).setOnClickListener {
            save(false)
        }

        root.findViewById<StateButton>(R.id.button_record).setOnClickListener {
            save(true)
        }

        root.findViewById<RecyclerView>(R.id.recycler).run {
            layoutManager = GridLayoutManager(activity, 3)
            this.adapter = this@InsulinEventFragment.adapter

            this@InsulinEventFragment.adapter.setOnItemClickListener { _, _, position ->
                val item = this@InsulinEventFragment.adapter.data[position] as InsulinEntity
                root.findViewById<EditItemWidget>(R.id.eiw_name).setValue(item.insulinName)
                root.findViewById<EditItemWidget>(R.id.eiw_value).setValue(
                    item.insulinDosage.toString())
            }
        }

        this.initPreset()

        return root
    }

    /**
     * isPreSet is true from button_record and false from bt_save; root must already be inflated.
     */
    fun save(isPreSet: Boolean) {
        val item = InsulinEntity()
        // A null curDate falls back to the moment of saving.
        item.injectionTime = curDate ?: Date()
        item.insulinName = root.findViewById<EditItemWidget>(R.id.eiw_name).getValue()
        item.preset = isPreSet
        item.authorizationId = UserManager.instance().userID
        // Text that toFloat cannot parse, such as blank input, is dropped here, so dosage keeps
        // its constructed value for the check below.
        try {
            item.insulinDosage =
                root.findViewById<EditItemWidget>(R.id.eiw_value).getValue().toFloat()
        } catch (e: Exception) {
        }
        if (item.insulinName.isNullOrEmpty()) {
            ToastUtil.show(resources.getString(R.string.insulin_null))
        } else if (item.insulinDosage == null) {
            ToastUtil.show(resources.getString(R.string.insulin_dosage_null))
        } else {
            val manager = EventManager.instance()
            val events: List<InsulinEntity> = listOf(item)
            val eventBox = CgmsApplication.boxStore.boxFor(InsulinEntity::class.java)
            // The put runs off the main thread, and the callback does not run on it either, so UI
            // work is moved to Dispatchers.Main.
            CgmsApplication.boxStore.runInTxAsync(
                Runnable { eventBox.put(events) },
                object : TxCallback<Void?> {
                    override fun txFinished(result: Void?, error: Throwable?) {
                        if (error == null) {
                            // The in-memory list is changed only after the write succeeds, so it
                            // matches what was stored.
                            manager.events.addAll(events)
                            // Reset the form and confirm on the main thread once stored
                            GlobalScope.launch(Dispatchers.Main) {
                                initEditItems()
                                initPreset()
                                // context is null once the fragment is detached, and the dialog is
                                // skipped then.
                                context?.let { CgmsConfirmDialog.show(it as AppCompatActivity) }
                            }
                            ChartManager.instance().updateIconSet(events)
                            LiveEventBus.get<String>("event").post("refresh")
                        }
                    }
                },
            )
        }
    }

    /**
     * Sets the time back to now and clears name and dosage, so the next save starts from a fresh
     * form.
     */
    fun initEditItems() {
        curDate = Date()
        root.findViewById<EditItemWidget>(R.id.eiw_time).setValue(curDate?.dateAndTime())
        root.findViewById<EditItemWidget>(R.id.eiw_name).setValue(null)
        root.findViewById<EditItemWidget>(R.id.eiw_value).setValue(null)
    }

    fun initPreset() {
        adapter.setList(EventPresetUtils.insulinPresets)
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // Any unsaved input is dropped each time the fragment resumes.
        initEditItems()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
    }
}
