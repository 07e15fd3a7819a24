/*
 * Watches for gaps in incoming sensor data. startTask stores the AlarmManager and a broadcast
 * PendingIntent carrying ALARM_ACTION, then fires the first alarm at once. Each time onReceive
 * gets that action, it checks how long ago lastReciverDataTime was and may report signal loss and
 * start a BLE scan, then schedules the next alarm. Re-arming uses the fields set by startTask on
 * this instance, so startTask must run first.
 */
package com.zenlator.cgms.manager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock

import com.zenlator.blecomm.controller.BleController
import com.zenlator.cgms.util.LogUtils

class NotifyAlarmBradcastReceiver : BroadcastReceiver() {
    /**
     * Starts at construction, so a loss can be reported 15 minutes after creation at the earliest,
     * unless updateLastReceiverTime moves it forward.
     */
    var lastReciverDataTime = System.currentTimeMillis()
    val ALARM_ACTION  = "alaram_action"

    var alarmManager: AlarmManager? = null
    var pendingIntent: PendingIntent? = null

    /**
     * 15 × 60 × 1000 = 900000 ms, which fits in an Int; it is converted to Long when added to
     * elapsedRealtime.
     */
    val TIME_INTERVAL = 15 * 60 * 1000
    val TIME_MAX_LOSS = 15 * 60 * 1000

    fun updateLastReceiverTime(lastTime : Long){
        this.lastReciverDataTime = lastTime
    }
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ALARM_ACTION){
            LogUtils.debug("time :" + (System.currentTimeMillis() - lastReciverDataTime))
            // For example, data 16 minutes ago gives 960000 > 900000, so the loss path runs;
            // exactly 900000 does not.
            if (System.currentTimeMillis() - lastReciverDataTime > TIME_MAX_LOSS){
                val model = TransmitterManager.instance().defaultModel
                var remained = model?.sensorRemainingTime
                // Skips when there is no default model, no accessId, or a remaining time of
                // exactly 0; a null remaining time still counts as active.
                if (model != null && model.entity.accessId != null && (remained == null || remained != 0L)){
                    LogUtils.e_BLE("信号丢失...")
                    model.messageLoss(context)
                    BleController.startScan()
                }
            }


            // 6.0才用 SDK_INT >= 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // One-shot alarms must be re-armed on every firing; below KitKat nothing is
                // scheduled here because startTask used setRepeating.
                alarmManager?.setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + TIME_INTERVAL.toLong(),pendingIntent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                alarmManager?.setExact(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + TIME_INTERVAL.toLong(),pendingIntent)
            }
        }
    }

    fun startTask(context: Context){
        alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent()
        intent.action = ALARM_ACTION
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager?.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime(),pendingIntent)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            alarmManager?.setExact(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime(),pendingIntent)
        } else {
            alarmManager?.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime(),TIME_INTERVAL.toLong() ,pendingIntent)
        }

    }
}
