/*
 * Lets the user pick a glucose value on a ruler widget and either record it as a blood glucose
 * event or send it to the default transmitter as a calibration. The calibration button is gated by
 * isClickAble, which onResume works out from the transmitter's sensor index and start time, and
 * which the broadcast receiver clears when a discovery broadcast reports event type 4. Starting a
 * calibration sets the calibration flag and posts a 40-second timeout to handler. While that flag
 * is set, BLE status broadcasts drive the wait and tip dialogs and clear the flag. The receiver is
 * registered in onCreateView and unregistered in onDestroy.
 */
package com.zenlator.cgms.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.deadline.statebutton.StateButton
import com.jeremyliao.liveeventbus.LiveEventBus
import com.kongzue.dialog.v3.TipDialog
import com.kongzue.dialog.v3.WaitDialog
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.entity.BleMessage
import com.zenlator.blecomm.parser.CgmParser
import com.zenlator.cgms.R
import com.zenlator.cgms.dialog.CgmsRePairDialog
import com.zenlator.cgms.dialog.ConfirmDialog
import com.zenlator.cgms.dialog.MessageDialog
import com.zenlator.cgms.entity.BroadcastEntity
import com.zenlator.cgms.entity.objectbox.CalerateEntity
import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity
import com.zenlator.cgms.manager.CalibrateManager
import com.zenlator.cgms.manager.EventManager
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.ThemeUtils
import com.zenlator.cgms.util.fromGlucoseValue
import com.zenlator.cgms.viewmodel.DeviceViewModel
import com.zenlator.cgms.widget.RulerWidget
import java.util.Date

class BgFragment : Fragment() {
    /**
     * Inflated fragment view; it is lateinit, so onResume, updateBtnStatus and CalibrateAction all
     * depend on onCreateView having assigned it first.
     */
    lateinit var root: View
    /**
     * Sensor index from the latest successful discovery broadcast; onResume compares it with the
     * model's sensorStartIndex, and onCalibrate stores it with each calibration record.
     */
    var currentSensorIndex = 0
    /**
     * True from sending a calibration command until a connect result, a failed discovery, a
     * disconnect or the handler timeout; while false, the receiver only updates the sensor index.
     */
    var calibration: Boolean = false
    /**
     * Gate for the calibration button, set in onResume and cleared by the receiver; a click while
     * it is false does nothing.
     */
    var isClickAble: Boolean = true

    // dismisses the wait dialog and ends the calibration when it gets no answer in time
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        // Any message ends the wait; the click handler only posts message 1 and removes it first,
        // so one timeout is pending at a time.
        override fun handleMessage(msg: Message) {
            WaitDialog.dismiss()
            calibration = false
        }
    }

    /**
     * Handles the app's NOTIFICATION broadcasts, each carrying a serialized BleMessage under the
     * message extra.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val message = intent.getSerializableExtra("message") as BleMessage
            val operation: Int = message.operation
            val success: Boolean = message.isSuccess
            // Discovery results are read before the calibration check, so the sensor index stays
            // current even when no calibration is running.
            if (operation == CgmProtocol.DISCOVER) {
                if (success) {
                    val broadcast = CgmParser.getBroadcast(message.data) as BroadcastEntity
                    val cgmHistory = broadcast.cgmHistory!!
                    currentSensorIndex = cgmHistory.sensorIndex
                    // Event type 4 disables calibration and greys the button; nothing here enables
                    // it again, only the next onResume recomputes isClickAble.
                    if(cgmHistory.eventType == 4)
                    {
                        isClickAble = false
                        updateBtnStatus()
                    }
                }
            }
            if (!calibration) {
                return
            }
            // From here on, messages are only handled during a calibration.
            when (operation) {
                // A failed bond shows an error but leaves calibration set, so the timeout or a
                // later message has to end it.
                CgmProtocol.BOND -> {
                    if (!success) {
                        WaitDialog.dismiss()
                        TipDialog.show(
                            activity as AppCompatActivity,
                            resources.getString(R.string.Connecting_Failed), TipDialog.TYPE.ERROR
                        )
                    }
                }
                // A successful connect replaces the wait dialog with one showing the Connecting
                // text; either way calibration is cleared, so later bond, discover or disconnect
                // messages are ignored.
                CgmProtocol.CONNECT -> {
                    if (success) {
                        WaitDialog.dismiss()
                        WaitDialog.show(
                            activity as AppCompatActivity,
                            resources.getString(R.string.Connecting)
                        )
                    } else {
                        WaitDialog.dismiss()
                        TipDialog.show(
                            activity as AppCompatActivity,
                            resources.getString(R.string.Connecting_Failed), TipDialog.TYPE.ERROR
                        )
                    }
                    calibration = false
                }
                CgmProtocol.DISCOVER -> {
                    if (!success) {
                        WaitDialog.dismiss()
                        TipDialog.show(
                            activity as AppCompatActivity,
                            resources.getString(R.string.Search_Timeout), TipDialog.TYPE.ERROR
                        )
                        calibration = false
                    }
                }
                // A disconnect ends the wait without showing a tip dialog.
                CgmProtocol.DISCONNECTED -> {
                    WaitDialog.dismiss()
                    calibration = false
                }
            }
        }
    }

    /**
     * Builds the view and wires both buttons; the receiver is registered only when the fragment
     * has an activity.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_bg, container, false)
        root.findViewById<TextView>(R.id.txt_unit).text = UnitManager.getGlucoseUnit().unit

        root.findViewById<StateButton>(R.id.button_calibration).setOnClickListener {
            val model = TransmitterManager.instance().defaultModel
            if (model != null && model.entity.accessId != null) {
                if(isClickAble) {
                    // A ruler value of zero counts as no value chosen.
                    if (root.findViewById<RulerWidget>(R.id.rw_number).currentValue == 0F) {
                        MessageDialog.show(
                            activity as AppCompatActivity,
                            getString(R.string.bg_scroll_value), null
                        )
                        return@setOnClickListener
                    }
                    val content = String.format(
                        getString(R.string.content_format_calibrate),
                        root.findViewById<RulerWidget>(R.id.rw_number).currentValue.toString()
                                + UnitManager.getGlucoseUnit().text
                    )
                    // The callback runs only after the user accepts the dialog that states the
                    // chosen value and unit.
                    ConfirmDialog.show(
                        activity as AppCompatActivity,
                        content, "",
                        {
                            // A transmitter that is not the main device leads to re-pairing
                            // instead of a calibration.
                            if (!model.isMainDevice) {
                                CgmsRePairDialog.show(activity as AppCompatActivity)
                            } else {
                                WaitDialog.show(activity as AppCompatActivity, "")
                                // give up waiting for the transmitter after 40 seconds
                                handler.removeMessages(1)
                                handler.sendEmptyMessageDelayed(1, 40000L)
                                // The ruler value is converted with fromGlucoseValue, and the time
                                // is sent as whole seconds since the epoch.
                                model.controller.calibration(
                                    fromGlucoseValue(root.findViewById<RulerWidget>(R.id.rw_number).currentValue),
                                    Date().time / 1000
                                )
                                calibration = true
                            }
                        }
                    )
                }
            } else {
                // With no default model, or a model lacking an access id, the user is told to pair
                // first.
                MessageDialog.show(
                    activity as AppCompatActivity,
                    getString(R.string.bg_pair), null
                )
            }
        }

        // Recording needs no transmitter; it stores a manual blood glucose reading under the
        // current user's id.
        root.findViewById<StateButton>(R.id.button_record).setOnClickListener {
            if (root.findViewById<RulerWidget>(R.id.rw_number).currentValue == 0F) {
                MessageDialog.show(
                    activity as AppCompatActivity,
                    getString(R.string.bg_scroll_value), null
                )
                return@setOnClickListener
            }

            val bloodGlucose =
                fromGlucoseValue(root.findViewById<RulerWidget>(R.id.rw_number).currentValue)
            val bg = BloodGlucoseEntity(Date(), bloodGlucose)
            bg.authorizationId = UserManager.instance().userID
            EventManager.instance().addBg(listOf(bg))
            // Resets the ruler and clears its number text so the next entry starts blank, as
            // onResume also does.
            root.findViewById<RulerWidget>(R.id.rw_number).setType(RulerWidget.RulerType.NORMAL,5f)
            root.findViewById<RulerWidget>(R.id.rw_number).findViewById<TextView>(R.id.tv_number).text = null
            Toast.makeText(
                context,
                resources.getString(R.string.bg_record_completed),
                Toast.LENGTH_SHORT
            ).show()
            // Tells listeners on the event channel to reload their data.
            LiveEventBus.get<String>("event").post("refresh")
        }

        if (activity != null) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
            ContextCompat.registerReceiver(
                activity!!,
                receiver,
                IntentFilter("com.zenlator.cgms.NOTIFICATION"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
        return root
    }

    /**
     * Records a calibration worked out by CalibrateAction: the factor and offset from
     * CalibrateManager.calCalibrate, and the reference glucose in mmol/L.
     */
    fun onCalibrate(factor: Float, offset: Float, reference: Float) {
        // Without a default model, nothing is recorded.
        val model = TransmitterManager.instance().defaultModel ?: return
        val entity = CalerateEntity()
        entity.calFactor = factor
        entity.calOffset = offset
        entity.referenceGlucose = reference
        entity.deviceId = model.deviceID
        // The index comes from the last discovery broadcast, so it stays 0 until one arrives.
        entity.sensorIndex = currentSensorIndex
        // ViewModelProviders.of(this) scopes the DeviceViewModel to this fragment.
        CalibrateManager.calibrate(
            activity as AppCompatActivity, model, entity,
            ViewModelProviders.of(this).get(DeviceViewModel::class.java)
        )
    }

    /**
     * Greys out the calibration button on the UI thread, because the receiver can call it; it only
     * changes colors and leaves isClickAble to the caller.
     */
    fun updateBtnStatus() {
        if (activity != null) {
            activity!!.runOnUiThread {
                root.findViewById<StateButton>(R.id.button_calibration).setNormalBackgroundColor(ContextCompat.getColor(requireContext(), R.color.button_unclick_color))
                root.findViewById<StateButton>(R.id.button_calibration).setPressedBackgroundColor(ContextCompat.getColor(requireContext(), R.color.button_unclick_color))
            }
        }
    }

    /**
     * Recomputes isClickAble on every resume from the default model, then restyles the button to
     * match.
     */
    override fun onResume() {
        super.onResume()
        if (activity != null) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        }
        root.findViewById<RulerWidget>(R.id.rw_number).setType(RulerWidget.RulerType.NORMAL,5f)
        root.findViewById<RulerWidget>(R.id.rw_number).findViewById<TextView>(R.id.tv_number).text = null
        val model = TransmitterManager.instance().defaultModel
        // With no model, no start time or no recent advertisement, calibration stays disabled.
        if (model != null && model.sensorStartTime != null && model.recentAdv != null) {
            LogUtils.data("currentSensorIndex $currentSensorIndex ,sensorStartIndex ${model.sensorStartIndex},model.sensorStartTime ${model.sensorStartTime}")
            if(currentSensorIndex == model.sensorStartIndex) {
                // calibration is allowed only 6 hours after the sensor started
                isClickAble = if(model.sensorStartTime != null){
                    // recentAdv.datetime is in seconds and sensorStartTime in milliseconds. Six
                    // hours is 21,600,000 ms, so an advertisement 5 hours after start gives
                    // 18,000,000 and keeps the button disabled.
                    if((model.recentAdv!!.datetime * 1000) - model.sensorStartTime!!.time >= (6 * 60 * 60 * 1000)) true else false
                }else true
            }else isClickAble = false
        }else isClickAble = false
        // When enabled, colors come from theme attributes; when disabled, fixed resources are used
        // and the text switches to whiteAlpha30.
        val c = context
        if (c != null) {
            val normalColor = ThemeUtils.getTypeValue(c,R.attr.appColorAccent)
            val pressedColor = ThemeUtils.getTypeValue(c,R.attr.buttonPressColor)
            root.findViewById<StateButton>(R.id.button_calibration).setNormalBackgroundColor(if(!isClickAble) ContextCompat.getColor(requireContext(), R.color.button_unclick_color) else normalColor)
            root.findViewById<StateButton>(R.id.button_calibration).setTextColor(if(isClickAble) ContextCompat.getColor(requireContext(), R.color.white) else ContextCompat.getColor(requireContext(), R.color.whiteAlpha30))
            root.findViewById<StateButton>(R.id.button_calibration).setPressedBackgroundColor(if(!isClickAble) ContextCompat.getColor(requireContext(), R.color.button_unclick_color) else pressedColor)
        }
    }

    /**
     * Pairs with the registration in onCreateView; it is skipped when the fragment no longer has
     * an activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activity != null) {
            activity!!.unregisterReceiver(receiver)
        }
    }
}
