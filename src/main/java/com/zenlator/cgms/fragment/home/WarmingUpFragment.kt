/*
 * Shows the sensor warm-up countdown. The remaining minutes come from Constant.reminTime when the
 * fragment starts. Later, values decoded from DISCOVER broadcasts replace them; a receiver
 * listening on the app's notification action delivers these broadcasts. A Timer started with the
 * view posts to the handler once a minute, and the handler calls update(). The same broadcasts
 * also show or hide the sensor-insertion error text according to Constant.sensorInsetError.
 */
package com.zenlator.cgms.fragment.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.entity.BleMessage
import com.zenlator.blecomm.parser.CgmParser
import com.zenlator.cgms.R
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.entity.BroadcastEntity
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.util.LogUtils
import kotlinx.android.synthetic.main.fragment_warming_up.*
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt

class WarmingUpFragment : Fragment() {

    /**
     * Assigned in onCreateView. Because it is lateinit, reading it before then throws.
     */
    private lateinit var root: View

    /**
     * Created in onCreateView and cancelled in onDestroyView, so its ticks last only as long as
     * the view.
     */
    private var timer: Timer? = null

    private val transmitterManager = TransmitterManager.instance()

    /**
     * Runs update() on the thread whose looper this handler was bound to, not on the Timer's own
     * thread. Returning false lets the message's normal handling continue afterwards.
     */
    private val handler: Handler = Handler {
        update()
        false
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The extra is cast without a check, so every broadcast on this action must carry a
            // BleMessage under "message".
            val message = intent.getSerializableExtra("message") as BleMessage
            when (message.operation) {
                CgmProtocol.DISCOVER -> {
                    if (message.isSuccess) {
                        val entity = CgmParser.getBroadcast(message.data) as BroadcastEntity
                        val cgmHistory = entity.cgmHistory
                        if (cgmHistory != null) {
                            // For event type 4, eventData of exactly 1 shows the completion text
                            // and hides the minutes unit and label. Any other positive value is
                            // rounded to whole minutes and shown with the unit and label visible;
                            // for example, 12.6 shows 13. Other event types and non-positive data
                            // leave the countdown as it was.
                            if (cgmHistory.eventType == 4 && cgmHistory.eventData != null && cgmHistory.eventData!! > 0 && cgmHistory.eventData!! == 1f) {
                                tv_warm_up_remaining?.text = getString(R.string.content_complete)
                                tv_warm_up_remaining.textSize = 20f
                                txt_unit_min.visibility = View.GONE
                                txt_remain_label.visibility = View.GONE
                            } else if (cgmHistory.eventType == 4 && cgmHistory.eventData != null && cgmHistory.eventData!! > 0) {
                                tv_warm_up_remaining.textSize = 25f
                                tv_warm_up_remaining?.text =
                                    cgmHistory.eventData!!.roundToInt().toString()
                                txt_unit_min.visibility = View.VISIBLE
                                txt_remain_label.visibility = View.VISIBLE
                            }
                        }
                        // Checked on every successful DISCOVER message, separately from the
                        // history block, so the error line follows the flag even when cgmHistory
                        // is null.
                        if (Constant.sensorInsetError) {
                            tv_rising.text = resources.getString(R.string.insert_sensor_error)
                            tv_rising.visibility = View.VISIBLE
                        } else {
                            tv_rising.visibility = View.GONE
                        }
                    }
                }
                else -> {

                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_warming_up, container, false)
        // Registered on the application context, so it must be unregistered on that same context.
        // That happens in onDestroyView. Not exported, so only this app's broadcasts reach it.
        activity?.applicationContext?.let {
            ContextCompat.registerReceiver(
                it, receiver, IntentFilter(
                    "com.zenlator.cgms.NOTIFICATION"
                ), ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
        LogUtils.data("time :" + Constant.reminTime.roundToInt())
        // The first tick arrives one minute after the view is created and then every minute after
        // that. The starting value is set in onStart instead.
        timer = Timer()
        timer?.schedule(object :TimerTask(){
            override fun run() {
                handler.sendEmptyMessage(0)
            }
        }, 60 * 1000, 60 * 1000)
        return root
    }

    override fun onStart() {
        super.onStart()
        // Rounds the stored remaining time (29.4 shows 29, 29.5 shows 30). Broadcasts received
        // later overwrite this value.
        tv_warm_up_remaining?.text = Constant.reminTime.roundToInt().toString()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the timer stops further ticks from reaching the handler once the view is
        // gone.
        timer?.cancel()
        activity?.applicationContext?.unregisterReceiver(receiver)
    }

    private fun update() {
        transmitterManager.defaultModel
    }
}
