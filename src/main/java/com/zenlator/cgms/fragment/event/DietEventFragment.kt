/*
 * Records a meal with a remark and a carbohydrate amount, either as a one-off event or as a
 * preset. Presets show in a three-column grid, and tapping one copies its remark and carbohydrate
 * into the inputs. Picking a time stores it in the inherited curDate. save builds a DietEntity,
 * validates it and writes it in an asynchronous ObjectBox transaction. On success it updates the
 * in-memory events, chart icons and bus listeners, then resets the form on the main thread.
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
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.adapter.recyclerview.UserEventAdapter
import com.zenlator.cgms.dialog.CgmsConfirmDialog
import com.zenlator.cgms.dialog.TimeDialog
import com.zenlator.cgms.entity.objectbox.event.DietEntity
import com.zenlator.cgms.fragment.base.BaseEventFragment
import com.zenlator.cgms.manager.ChartManager
import com.zenlator.cgms.manager.EventManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.EventPresetUtils
import com.zenlator.cgms.util.ToastUtil
import com.zenlator.cgms.util.dateAndTime
import com.zenlator.edititem.EditItemWidget

import io.objectbox.Box
import io.objectbox.TxCallback

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DietEventFragment : BaseEventFragment() {
    private lateinit var root: View
    /**
     * Starts empty and is filled from EventPresetUtils.dietPresets by initPreset.
     */
    private val adapter = UserEventAdapter(emptyList())
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_event_diet, container, false)
        root.findViewById<EditItemWidget>(R.id.eiw_time)
            .setOnValueClickListener {
                TimeDialog.showToday(activity as AppCompatActivity) {
                    curDate = it
                    root.findViewById<EditItemWidget>(R.id.eiw_time).setValue(it.dateAndTime())
                }
            }
        root.findViewById<EditItemWidget>(R.id.eiw_value).setHintValue("(0 - 2000)")
        root.findViewById<EditItemWidget>(R.id.eiw_value).setRegion(2000,1)

        root.findViewById<StateButton>(R.id.bt_save).setOnClickListener {
            save(false)
        }
        root.findViewById<StateButton>(R.id.button_record).setOnClickListener {
            save(true)
        }

       root. findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(activity, 3)
        root. findViewById<RecyclerView>(R.id.recycler).adapter=adapter
        adapter.setOnItemClickListener(object  : OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The list holds only what initPreset loaded, so each item is cast to DietEntity.
                val entity = this@DietEventFragment.adapter.data[position] as DietEntity
                root. findViewById<EditItemWidget>(R.id.eiw_name).setValue(entity.mealRemark)
                root. findViewById<EditItemWidget>(R.id.eiw_value).setValue("${entity.carbohydrate}")
            }

        })
        initPreset()
        return root
    }

    fun save(isPreSet: Boolean) {
        val entity = DietEntity()
        // Uses now if no time was picked, though onResume normally sets curDate already.
        entity.mealTime = curDate ?: Date()
        entity.mealRemark = root.findViewById<EditItemWidget>(R.id.eiw_name).getValue()
        // True comes from button_record and false from bt_save, so both buttons share this path.
        entity.setPreset(isPreSet)
        entity.authorizationId = UserManager.instance().userID
        // Blank or non-numeric text such as "abc" throws here, and carbohydrate stays unassigned.
        // The null check below relies on that to reject the entry. toInt itself does not enforce
        // the 0–2000 hint.
        try {
            entity.carbohydrate =
                root.findViewById<EditItemWidget>(R.id.eiw_value).getValue().toInt()
        } catch (e: Exception) {

        }
        // The remark is checked first, so only the first missing field is reported.
        if (entity.mealRemark.isNullOrEmpty()) {
            ToastUtil.show(resources.getString(R.string.mealrark_null))
        } else if (entity.carbohydrate == null) {
            ToastUtil.show(resources.getString(R.string.diet_carbohydrate_null))
        } else {
            val manager = EventManager.instance()
            val list = listOf(entity)
            val box: Box<DietEntity> = CgmsApplication.boxStore.boxFor(DietEntity::class.java)
            // The put runs on a background thread, and txFinished is not on the main thread. That
            // is why the UI work below is launched on Dispatchers.Main.
            CgmsApplication.boxStore
                .runInTxAsync(Runnable { box.put(list) }, object :
                    TxCallback<Void> {
                    override fun txFinished(data: Void?, err: Throwable?) {
                        if (err == null) {
                            // The in-memory list is updated only after a successful commit, so it
                            // does not hold entries the database rejected.
                            manager.events.addAll(list)
                            GlobalScope.launch(Dispatchers.Main) {
                                initEditItems()
                                initPreset()
                                // If the fragment is detached, context is null and the
                                // confirmation is skipped.
                                context?.let { CgmsConfirmDialog.show(it as AppCompatActivity) }
                            }
                            ChartManager.instance().updateIconSet(list)
                            // Tells other observers of the "event" channel to reload their data.
                            LiveEventBus.get<String>("event").post("refresh")
                        }
                    }
                })
        }
    }

    private fun initEditItems() {
        // Resets the time to now and clears the remark and carbohydrate.
        curDate = Date()
        root.findViewById<EditItemWidget>(R.id.eiw_time).setValue(curDate?.dateAndTime())
        root.findViewById<EditItemWidget>(R.id.eiw_name).setValue(null)
        root.findViewById<EditItemWidget>(R.id.eiw_value).setValue(null)
    }
    private fun initPreset() {
        adapter.setList(EventPresetUtils.dietPresets)
        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        initEditItems()
        // Locks the orientation while this screen is in front.
        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR)
    }

}
