/*
 * Renders the newest reading from the default transmitter model: the age of the reading, the
 * glucose value, a trend label, a coloured trend arrow and a sensor-expiry banner. All drawing
 * goes through update(). It runs from onResume, from a one-minute Timer relayed through a Handler,
 * and from a broadcast receiver when a discover or history exchange succeeds. Inside update()
 * several blocks write the same tv_rising label in turn, so order sets precedence: the reading
 * first, then transmitter state, then expiry, and the insertion-error flags last. The timer lives
 * from onCreateView to onDestroyView, and the receiver from onActivityCreated to onDestroy.
 */
package com.zenlator.cgms.fragment.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.entity.BleMessage
import com.zenlator.cgms.R
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.manager.ChartManager
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.manager.model.CgmModel.GlucoseLevel
import com.zenlator.cgms.manager.model.CgmModel.GlucoseTrend
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.util.ThemeUtils
import com.zenlator.cgms.util.toGlucoseString
import java.util.Timer
import java.util.TimerTask
import kotlin.math.ceil
import kotlin.math.round

class GlucosePanelFragment : Fragment() {
    /**
     * Shared singleton; update() reads its defaultModel afresh on every call, so the panel always
     * shows whatever model the manager holds at that moment.
     */
    private val transmitterManager = TransmitterManager.instance()
    /**
     * A new Timer is created in each onCreateView because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private var timer: Timer? = null
    /**
     * Set in onCreateView; update() reads it unguarded, so calling update() before the view is
     * inflated throws UninitializedPropertyAccessException.
     */
    private lateinit var root: View
    /**
     * Bound to the looper of the thread that builds the fragment, so timer ticks run update()
     * there instead of on the Timer thread. Returning false lets the Handler's own handleMessage
     * run too, which does nothing by default.
     */
    private val handler = Handler(Handler.Callback {
        update()
        return@Callback false
    })
    /**
     * Reacts only to successful DISCOVER or HISTORIES messages; failures and other operations are
     * ignored.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Unchecked cast: a missing extra or a non-BleMessage payload throws here instead of
            // being skipped.
            val message = intent.getSerializableExtra("message") as BleMessage
            val operation = message.operation
            when {
                operation == CgmProtocol.DISCOVER && message.isSuccess -> {
                    update()
                }
                operation == CgmProtocol.HISTORIES && message.isSuccess -> {
                    update()
                }

            }
        }
    }
    /**
     * The unit label is written only at inflation, so a unit change shows once the view is
     * recreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_glucose_panel, container, false)
        val unitTextView = root.findViewById<TextView>(R.id.unitTextView)
        unitTextView.text = UnitManager.getGlucoseUnit().text
        timer = Timer()
        // refresh the panel once a minute
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the Timer's background thread, so it touches no views and only posts an
                // empty message for the handler.
                handler.sendEmptyMessage(0)
            }
        }, 60 * 1000, 60 * 1000)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registered on the application context, so it must be unregistered on that same context,
        // which onDestroy does. Not exported, so only this app's broadcasts reach it.
        activity?.applicationContext?.let {
            ContextCompat.registerReceiver(it, receiver, IntentFilter("com.zenlator.cgms.NOTIFICATION"), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    override fun onResume() {
        super.onResume()
        update()
    }

    /**
     * Stops further ticks once the views are gone; the receiver stays registered until onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timer?.cancel()
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
     * for example when activity was null in onActivityCreated; the empty catch swallows that.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            timer?.cancel()
            activity?.applicationContext?.unregisterReceiver(receiver);
        }catch (e:Exception){

        }

    }

    private fun update() {
        val model = transmitterManager.defaultModel
        LogUtils.data("Data valid :" + model?.isDataValid)
        // A reading is drawn only when the model exists and reports valid data, the activity is
        // alive, and neither sensor-insertion flag is set; otherwise the else branch blanks the
        // panel.
        if (model != null && model.isDataValid && null != activity && !activity!!.isFinishing && !Constant.sensorInsetErrorSuper && !Constant.sensorInsetError){

            // Compares the text form, so only an exact 0 shows the "now" string; 5 becomes "5"
            // followed by the min_ago suffix.
            if (model.minutesAgo.toString() == "0") {
                root.findViewById<TextView>(R.id.timeTextView)?.text = resources.getString(R.string.now)
            } else {
                root.findViewById<TextView>(R.id.timeTextView)?.text = model.minutesAgo.toString() + resources.getString(R.string.min_ago)
            }
            // When the fragment is detached, context is null and the glucose text keeps its
            // previous value.
            context?.let { context ->
                root.findViewById<TextView>(R.id.glucoseTextView)?.text =
                    model.glucose?.toGlucoseString(context.resources)
            }
            // Passes the current point to the chart so the chart matches the number on the panel.
            ChartManager.instance().setCurrentGlucose(
                model.lastHistoryDatetime,
                model.glucose
            )


            // Made visible first; the STEADY/null branch below hides it again and yields an empty
            // text.
            root.findViewById<TextView>(R.id.tv_rising).visibility = VISIBLE
            root.findViewById<TextView>(R.id.tv_rising).text = when (model.glucoseTrend) {
                GlucoseTrend.SUPER_FAST_UP -> resources.getString(R.string.Rising_Fast)
                GlucoseTrend.FAST_UP -> resources.getString(R.string.Rising)
                GlucoseTrend.UP -> resources.getString(R.string.Rising_slow)
                GlucoseTrend.DOWN -> resources.getString(R.string.Falling_slow)
                GlucoseTrend.FAST_DOWN -> resources.getString(R.string.Falling)
                GlucoseTrend.SUPER_FAST_DOWN -> resources.getString(R.string.Falling_Fast)
                GlucoseTrend.STEADY, null -> {
                    root.findViewById<TextView>(R.id.tv_rising).setBackgroundResource(0)
                    root.findViewById<TextView>(R.id.tv_rising).visibility = GONE
                    ""
                }
            }
            // Applied even when the label was just hidden for a steady trend; any level other than
            // HIGH, NORMAL or LOW clears the background.
            root.findViewById<TextView>(R.id.tv_rising).setBackgroundResource(when (model.glucoseLevel) {
                GlucoseLevel.HIGH -> R.drawable.shape_glucose_high
                GlucoseLevel.NORMAL -> R.drawable.shape_glucose_normal
                GlucoseLevel.LOW -> R.drawable.shape_glucose_low
                else -> 0
            })
            // The !! throws if the fragment is detached; an unmatched level passes 0, which is a
            // fully transparent colour.
            root.findViewById<TextView>(R.id.tv_rising).setTextColor(
                when (model.glucoseLevel) {
                    GlucoseLevel.HIGH -> context?.let { ContextCompat.getColor(it, R.color.colorGlucoseHigh) }!!
                    GlucoseLevel.NORMAL -> context?.let { ContextCompat.getColor(it, R.color.colorGlucoseNormal) }!!
                    GlucoseLevel.LOW -> context?.let { ContextCompat.getColor(it, R.color.colorGlucoseLow) }!!
                    else -> 0
                })

            // Rising and falling trends of the same speed share one arrow drawable, so the 180°
            // turn is what makes an upward trend point the other way.
            root.findViewById<FrameLayout>(R.id.fl_color).visibility = VISIBLE
            root.findViewById<FrameLayout>(R.id.fl_color).rotation = when (model.glucoseTrend) {
                GlucoseTrend.SUPER_FAST_UP, GlucoseTrend.FAST_UP, GlucoseTrend.UP -> 180f
                else -> {
                    0f
                }
            }
            LogUtils.data("model glucoseTrend :" + model.glucoseTrend)
            LogUtils.data("model glucoseLevel :" + model.glucoseLevel)
            // Chosen in two steps, first the speed group and then the level: HIGH is yellow, LOW
            // is red and anything else is blue. For example FAST_DOWN with LOW gives
            // trends_fast_red at rotation 0, a null trend gives an unknow_* drawable, and STEADY
            // falls to the trend_eq_* set.
            root.findViewById<FrameLayout>(R.id.fl_color)
                .setBackgroundResource(
                    when (model.glucoseTrend) {
                        GlucoseTrend.SUPER_FAST_UP, GlucoseTrend.SUPER_FAST_DOWN -> {
                            when (model.glucoseLevel) {
                                GlucoseLevel.HIGH -> R.drawable.super_trends_yellow
                                GlucoseLevel.LOW -> R.drawable.super_trends_red
                                else -> R.drawable.super_trends_blue
                            }
                        }
                        GlucoseTrend.FAST_DOWN, GlucoseTrend.FAST_UP -> {
                            when (model.glucoseLevel) {
                                GlucoseLevel.HIGH -> R.drawable.trends_fast_yellow
                                GlucoseLevel.LOW -> R.drawable.trends_fast_red
                                else -> R.drawable.trends_fast_blue
                            }
                        }
                        GlucoseTrend.UP, GlucoseTrend.DOWN -> {
                            when (model.glucoseLevel) {
                                GlucoseLevel.HIGH -> R.drawable.trend_yellow
                                GlucoseLevel.LOW -> R.drawable.trend_red
                                else -> R.drawable.trend_blue
                            }
                        }
                        null -> {
                            when (model.glucoseLevel) {
                                GlucoseLevel.HIGH -> R.drawable.unknow_yellow
                                GlucoseLevel.LOW -> R.drawable.unknow_red
                                else -> R.drawable.unknow_blue
                            }
                        }
                        else -> {
                            when (model.glucoseLevel) {
                                GlucoseLevel.HIGH -> R.drawable.trend_eq_yellow
                                GlucoseLevel.LOW -> R.drawable.trend_eq_red
                                else -> R.drawable.trend_eq_blue
                            }
                        }
                    })


        } else {

            // Clears the reading but leaves fl_color's visibility as it was; only its background
            // changes to the unknown image.
            root.findViewById<TextView>(R.id.timeTextView)?.text = ""
            root.findViewById<TextView>(R.id.glucoseTextView)?.text = ""

            root.findViewById<TextView>(R.id.tv_rising).text = ""
            root.findViewById<TextView>(R.id.tv_rising).setBackgroundResource(0)
            root.findViewById<TextView>(R.id.tv_rising).visibility = GONE
            root.findViewById<FrameLayout>(R.id.fl_color).setBackgroundResource(R.drawable.unknow_glucose)

        }
        // Runs whether or not the data is valid, so state 1 or 2 replaces any trend label with a
        // fixed message on a plain background in the theme's primary text colour. Other state
        // values leave the label as it is.
        LogUtils.data("status " + model?.state.toString())
        model?.state?.let {
            when(it){
                1 -> {
                    root.findViewById<TextView>(R.id.tv_rising).visibility = VISIBLE
                    root.findViewById<TextView>(R.id.tv_rising).text = resources.getString(R.string.transmitter_stableing)
                    root.findViewById<TextView>(R.id.tv_rising).setBackgroundResource(0)
                    root.findViewById<TextView>(R.id.tv_rising).setTextColor(ThemeUtils.getTypeValue(context, R.attr.textColorPrimary))
                }
                2 -> {
                    root.findViewById<TextView>(R.id.tv_rising).visibility = VISIBLE
                    root.findViewById<TextView>(R.id.tv_rising).setBackgroundResource(0)
                    root.findViewById<TextView>(R.id.tv_rising).text = resources.getString(R.string.Sensor_error)
                    root.findViewById<TextView>(R.id.tv_rising).setTextColor(ThemeUtils.getTypeValue(context, R.attr.textColorPrimary))
                }
            }
        }
        // The expiry banner is driven by sensorRemainingTime, which the arithmetic below treats as
        // seconds.
        model?.let { modelcgm ->
            if (activity != null && !activity!!.isFinishing) {
                val remainingTime: Long? = modelcgm.sensorRemainingTime
                LogUtils.data("remainingTime : $remainingTime")
                // A null or negative time hides the banner; 0 marks the sensor expired and also
                // hides the trend label.
                remainingTime?.let { time ->
                    if (time >= 0) {
                        when {
                            time == 0L -> {
                                root.findViewById<TextView>(R.id.tv_rising).text = ""
                                root.findViewById<TextView>(R.id.tv_rising).setBackgroundResource(0)
                                root.findViewById<TextView>(R.id.tv_rising).visibility = GONE
                                root.findViewById<TextView>(R.id.tv_expired).text = resources.getString(R.string.sensor_expired)
                                root.findViewById<LinearLayout>(R.id.ll_expiring).visibility = VISIBLE
                            }
                            // Under one day the time is shown in hours, floored at 1.
                            // kotlin.math.round rounds halves to even, so 5400 s (1.5 h) shows 2,
                            // 9000 s (2.5 h) also shows 2, and 1000 s (0.28 h) shows 1.
                            time < 86400 -> {
                                val hour = round(time/3600.0).toInt()
                                if (hour <= 1) {
                                    root.findViewById<TextView>(R.id.tv_expired).text = String.format(
                                            resources.getString(R.string.expiring_in_hour),
                                            1
                                    )
                                } else {
                                    root.findViewById<TextView>(R.id.tv_expired).text = String.format(
                                            resources.getString(R.string.expiring_in_hour),
                                            hour
                                    )
                                }
                                root.findViewById<LinearLayout>(R.id.ll_expiring).visibility = VISIBLE
                            }
                            // From one day up to exactly 14 days the days are rounded up, so 90000
                            // s gives 2 and 1209600 s gives 14; anything longer hides the banner.
                            time <= 86400 * 14 -> {
                                val day = ceil(time/86400.0).toInt()
                                root.findViewById<TextView>(R.id.tv_expired).text =String.format(
                                        resources.getString(R.string.expiring_in_days),
                                        day
                                )
                                root.findViewById<LinearLayout>(R.id.ll_expiring).visibility = VISIBLE
                            }
                            else -> {
                                root.findViewById<LinearLayout>(R.id.ll_expiring).visibility = GONE
                            }
                        }
                    } else run { root.findViewById<LinearLayout>(R.id.ll_expiring).visibility = GONE }
                } ?: run { root.findViewById<LinearLayout>(R.id.ll_expiring).visibility = GONE }
            }
        }
        // Checked last so an insertion error overrides any trend, state or expiry text already
        // placed on the label.
        if (Constant.sensorInsetError || Constant.sensorInsetErrorSuper){
            root.findViewById<TextView>(R.id.tv_rising).text = resources.getString(R.string.insert_sensor_error)
            root.findViewById<TextView>(R.id.tv_rising).setBackgroundResource(0)
            root.findViewById<TextView>(R.id.tv_rising).visibility = VISIBLE
            root.findViewById<TextView>(R.id.tv_rising).setTextColor(ThemeUtils.getTypeValue(context, R.attr.textColorPrimary))
        }
    }
}
