/*
 * A long-running Android service that turns Bluetooth transmitter messages into stored data, chart
 * updates, alerts and app-wide broadcasts, and keeps a foreground notification showing the latest
 * glucose reading. onCreate wires each loaded model's controller callback into onMessage, hooks
 * history loading into ChartManager, registers the alert callback and the screen-on receiver, and
 * starts a 10-second timer. onStartCommand loads transmitters, asks for histories and calls
 * setForeground, which creates the remoteViews and notification that later refreshes reuse. Every
 * controller message passes through onMessage: it is handled by operation, then rebroadcast as a
 * BleIntent tagged with the controller serial. Refreshes are skipped until setForeground has run,
 * and also while the screen is off.
 */
package com.zenlator.cgms.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.os.Vibrator

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.github.jokar.multilanguages.library.MultiLanguage
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.blecomm.CgmProtocol
import com.zenlator.blecomm.controller.BleController
import com.zenlator.blecomm.entity.BleMessage
import com.zenlator.blecomm.parser.CgmParser
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.entity.Calibration
import com.zenlator.cgms.entity.Message
import com.zenlator.cgms.entity.objectbox.event.CgmConfEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.intent.BleIntent
import com.zenlator.cgms.manager.ChartManager
import com.zenlator.cgms.manager.EventManager
import com.zenlator.cgms.manager.LanguageUnitManager
import com.zenlator.cgms.manager.NotifyAlarmBradcastReceiver
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.manager.model.CgmModel
import com.zenlator.cgms.remote.CgmsNotification
import com.zenlator.cgms.util.ContextUtils
import com.zenlator.cgms.util.EventUploadUtils
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.widget.workmanager.AidexWorkManager
import com.rxlife.coroutine.RxLifeScope

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainService : Service() {

    private var alarmId = 0

    var delayScanTask: TimerTask? = null
    private var timer: Timer? = null
    private var enableDelayScan = false
    private lateinit var notification: Notification
    private lateinit var remoteViews: CgmsNotification
    private val transmitterManager = TransmitterManager.instance()
    private val chartManager = ChartManager.instance()
    private lateinit var notificationManager: NotificationManager

    private val foregroundChannelId = "com.zenlator.cgms.foreground"
    private val alarmChannelId = "com.zenlator.cgms.alarm"

    /**
     * Set true in setForeground; updateNotification() re-posts the foreground notification only
     * while this is true.
     */
    private var keepForeGround = true
    /**
     * Counts consecutive doPeriodicTask calls in which getIdleTime() was negative.
     */
    private var notDiscoveredCount = 0

    var notityAlermReceiver: NotifyAlarmBradcastReceiver? = null
    val ALARM_ACTION = "alaram_action"
    var pm: PowerManager? = null

    override fun onCreate() {
        super.onCreate()
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //启动定时任务
        val intentFilter = IntentFilter(ALARM_ACTION)
        notityAlermReceiver = NotifyAlarmBradcastReceiver()
        this.registerReceiver(notityAlermReceiver, intentFilter)
        notityAlermReceiver?.startTask(this)
        pm = getSystemService(Context.POWER_SERVICE) as PowerManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initNotificationChannel()
        }
        setNotificationOn()
        // Every model the TransmitterManager loads has its controller callback routed into
        // onMessage, so messages from all transmitters go through one handler.
        transmitterManager.setOnLoadTransmitterListener { model: CgmModel ->
            model.controller
                .setMessageCallback { operation: Int, success: Boolean, data: ByteArray ->
                    onMessage(
                        model,
                        BleMessage(operation, success, data)
                    )
                }
        }
        // A full load clears the chart sets before adding histories, while the update listener
        // below only appends.
        transmitterManager.setOnLoadHistoriesListener { histories: List<CgmHistoryEntity> ->
            chartManager.clearGlucoseSets()
            chartManager.updateGlucoseSets(histories)
            LogUtils.data("加载最新 glucose" + transmitterManager.defaultModel?.glucose)
        }
        transmitterManager.setOnUpdateHistoriesListener { histories: List<CgmHistoryEntity> ->
            chartManager.updateGlucoseSets(histories)
        }

        chartManager.onUpdate = {
            updateNotification(transmitterManager.defaultModel)
        }
        EventManager.instance().load()
        // Registered on the application context and unregistered there in onDestroy; the filter
        // holds only the screen-on action.
        applicationContext.registerReceiver(receiver, IntentFilter(Intent.ACTION_SCREEN_ON))
        // The counter rises once per run, so uploads run every second run and notification
        // refreshes every fourth. With a 7 s start and a 10 s period, runs at 7, 17, 27 and 37 s
        // give time 1 to 4: upload at 17 s, refresh at 37 s, download on every run.
        delayScanTask = object : TimerTask() {
            private var time: Long = 0
            override fun run() {
                ++time
                if (time % 2 == 0L) {
                    EventUploadUtils.upLocalLoadData()
                }
                if (time % 4 == 0L) {
                    updateNotification(transmitterManager.defaultModel)
                }
                EventUploadUtils.downloadCgmData()
            }
        }

        // Timer runs the task on its own background thread, so updateNotification is reached off
        // the main thread from here.
        timer = Timer().apply { schedule(delayScanTask, 7000, 10000) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        transmitterManager.load(1)
        LogUtils.debug("MainService onStartCommand")
        // The broadcast carries an empty serial and a HISTORIES message with no result data.
        this.sendBroadcast(BleIntent("", BleMessage(CgmProtocol.HISTORIES)))
        // Each start command rebuilds remoteViews and the foreground notification, replacing those
        // from earlier starts.
        setForeground()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder {
        return MainServiceBinder()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun initNotificationChannel() {
        // The foreground channel is low importance for the ongoing status view; the alarm channel
        // is high importance so alerts sound and vibrate.
        val channelForeground = NotificationChannel(
            foregroundChannelId,
            getString(R.string.title_natification_foreground),
            NotificationManager.IMPORTANCE_LOW
        )
        val channelAlarm = NotificationChannel(
            alarmChannelId,
            getString(R.string.title_natification_alarm),
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(channelForeground)
        notificationManager.createNotificationChannel(channelAlarm)
    }

    private fun setNotificationOn() {
        //点击通知跳转到主页面
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        CgmModel.setNotifyNotication {
        }
        // The alert text is the time followed by a localized label for the type;
        // MESSAGE_TYPE_ERROR_HIGHORLOW has no time prefix, and an unknown type gives an empty
        // body, so nothing is shown.
        CgmModel.setNotify { time, type ->
            LogUtils.error("收到通知了TIME $time TYPE $type")
            // ContextUtils.resources is preferred when present; otherwise the service's own
            // resources are used.
            var androidResources = resources
            if (ContextUtils.resources != null) {
                androidResources = ContextUtils.resources
            }

            LogUtils.error("收到2通知了TIME $time TYPE $type")
            val body = when (type) {
                Constant.MESSAGE_TYPE_DEVICEERROR -> {
                    "$time " + androidResources.getString(R.string.message_device_error)
                }
                Constant.MESSAGE_TYPE_GLUCOSEHIGH -> {
                    "$time " + androidResources.getString(R.string.hyper_item)
                }
                Constant.MESSAGE_TYPE_GLUCOSELOW -> {
                    "$time " + androidResources.getString(R.string.hypo_item)
                }
                Constant.MESSAGE_TYPE_GLUCOSELOWALERT -> {
                    "$time " + androidResources.getString(R.string.urgent_low_title)
                }
                Constant.MESSAGE_TYPE_GLUCOSEDOWN -> {
                    "$time " + androidResources.getString(R.string.Falling_Fast)
                }
                Constant.MESSAGE_TYPE_GLUCOSEUP -> {
                    "$time " + androidResources.getString(R.string.Rising_Fast)
                }
                Constant.MESSAGE_TYPE_SIGNLOST -> {
                    "$time " + androidResources.getString(R.string.Signal_Loss)
                }
                Constant.MESSAGE_TYPE_SENRORERROR -> {
                    "$time " + androidResources.getString(R.string.Sensor_error)
                }
                Constant.MESSAGE_TYPE_NEWSENROR -> {
                    "$time " + androidResources.getString(R.string.New_Sensor)
                }
                Constant.MESSAGE_TYPE_ERROR_HIGHORLOW -> {
                    androidResources.getString(R.string.message_alert_error)
                }
                Constant.MESSAGE_TYPE_SENROR_EMBEDDING -> {
                    "$time " + androidResources.getString(R.string.alert_error_embedding)
                }
                Constant.MESSAGE_TYPE_SENROR_EMBEDDING_SUPER -> {
                    "$time " + androidResources.getString(R.string.alert_error_embedding_super)
                }
                else -> {
                    ""
                }
            }
            if(!body.isNullOrBlank()){
                // A system notification is posted when appStatus is 1 or the alert is a signal
                // loss. Otherwise the else branch reduces to type != NEWSENROR: with appStatus 0,
                // a high-glucose alert goes to the "Message" bus, and a new-sensor alert is
                // dropped.
                if ((CgmsApplication.appStatus == 1) || (type == Constant.MESSAGE_TYPE_SIGNLOST)) {
                    LogUtils.error("收到3通知了TIME $time TYPE $type")
                    val notification = NotificationCompat.Builder(this, alarmChannelId)
                        .setContentTitle("AiDEX")
                        .setContentText(body)
                        .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                        .setVibrate(longArrayOf(0, 180, 80, 120))
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.mipmap.ic_launcher_weitai2)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build()

                    // When the ringer is not normal, the default sound and vibration may not play,
                    // so the same pattern is vibrated directly.
                    if (isSilentMode()) {
                        playNotificationVibrate(this)
                    }
                    // Each alert type gets its own id, so a new alert replaces the previous one of
                    // that type while different types stack.
                    notificationManager.notify(type + 10000, notification)
                } else if(CgmsApplication.appStatus == 1 || (type != Constant.MESSAGE_TYPE_NEWSENROR)){
                    LiveEventBus.get<Message>("Message").post(
                        Message(body, type)
                    )
                }
            }
        }
    }

    /**
     * Vibrate and silent ringer modes both count as silent here.
     */
    private fun isSilentMode(): Boolean {
        var audioManager = this.getSystemService(AUDIO_SERVICE) as AudioManager
        if(audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL){
            return true
        }else{
            return false
        }
    }

    //震动
    private fun playNotificationVibrate(context: Context) {
        val mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Pattern: wait 0 ms, vibrate 180 ms, pause 80 ms, vibrate 120 ms; -1 means the pattern
        // plays once.
        mVibrator.vibrate(longArrayOf(0, 180, 80, 120), -1)
    }

    private fun setForeground() {
        keepForeGround = true
        remoteViews = CgmsNotification(applicationContext, packageName)
        notification = NotificationCompat.Builder(this, foregroundChannelId)
            .setContent(remoteViews)
            .setOnlyAlertOnce(true)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setSmallIcon(R.mipmap.ic_launcher_weitai2)
            .build()
        // Id 10086 is reused by updateNotification(), which re-posts this same notification to
        // push remote-view changes.
        startForeground(10086, notification)
    }

    fun isNotiInit(): Boolean {
        return ::notification.isInitialized
    }

    fun isRemoteViewInit(): Boolean {
        return ::remoteViews.isInitialized
    }

    //记录上次的息屏时间
    var lastScreenOff: Long = 0

    /**
     * Refreshes the shown foreground notification only while the screen is on; while it is off,
     * changes build up in remoteViews until the next refresh.
     */
    private fun updateNotification() {
        if (pm?.isScreenOn != true) {
            //已经息屏了
            LogUtils.data("屏幕熄灭不更新通知栏的表格")
            return
        }
        lastScreenOff = 0
        LogUtils.data("屏幕亮起状态")
        if (keepForeGround && isNotiInit()) {
            startForeground(10086, notification)
        }
    }

    /**
     * With valid data and no insertion error, the subtitle is strNow at 0 minutes; otherwise it is
     * the number followed by strMinutesAgo (for example 5 gives "5" plus the suffix). In every
     * other case, the current date in the language's notify format is shown with a null glucose.
     */
    private fun updateNotification(model: CgmModel?) {
        if (isRemoteViewInit()) {
            if (model != null && model.isDataValid && !Constant.sensorInsetError && !Constant.sensorInsetErrorSuper) {
                val minutesAgo = model.minutesAgo
                val timeAgo = if (minutesAgo == 0L) Constant.strNow else "${model.minutesAgo}${Constant.strMinutesAgo}"
                remoteViews.setGlucose(timeAgo, model.glucose)
            } else {
                val notifyDateFormat =
                    LanguageUnitManager.languageUnitByIndex(this).notifyDate
                val subTitle = notifyDateFormat.format(Date())
                remoteViews.setGlucose(subTitle, null)
            }
        }
        updateNotification()
    }

    inner class MainServiceBinder : Binder() {
        /**
         * Attaches the same onMessage routing as the load listener in onCreate, for a model passed
         * in through the binder.
         */
        fun settMessageCallbackForModel(model: CgmModel) {
            model.controller.setMessageCallback({ operation, success, data ->
                this@MainService.onMessage(
                    model,
                    BleMessage(operation, success, data)
                )
            })
        }

        fun setNotificationOn() {
            this@MainService.setNotificationOn()
        }
    }

    /**
     * One counter is shared by all models, so bond failures from different transmitters add up
     * together.
     */
    var numBondError = 0

    internal fun onMessage(
        model: CgmModel,
        message: BleMessage
    ) {
        // Every message, whatever its operation or result, counts as activity for the alarm
        // receiver.
        notityAlermReceiver?.updateLastReceiverTime(System.currentTimeMillis())
        LogUtils.e_BLE(
            "收到消息 operation :  " + message.operation +
                    " , succ :  " + message.isSuccess + "}"
        )
        when (message.operation) {
            // Failures count up 1, 2, 3; on the third failure in a row the count is above 2, so
            // the pairing is cleared and the count reset. Any success also resets it to 0.
            CgmProtocol.BOND -> {
                if (!message.isSuccess) {
                    val controllerId: ByteArray = model.getController().getId()
                    LogUtils.e_BLE( "BOND ERROR Controller ID :" + String(controllerId) + "numBondError $numBondError")
                    numBondError++
                    if (numBondError > 2) {
                        numBondError = 0
                        model.clearPair()
                    }
                } else {
                    numBondError = 0
                    val controllerId: ByteArray = model.getController().getId()
                    LogUtils.data("Controller ID :" + String(controllerId))
                }
            }
            CgmProtocol.UNPAIR -> if (message.isSuccess) {
                model.deletePair()
            }
            CgmProtocol.END_SESSION -> {
                model.controller.disconnect()
            }
            CgmProtocol.DISCOVER -> if (message.isSuccess) {
                model.handleAdvertisement(
                    this@MainService,
                    message.data
                )
                updateNotification(model)
            }
            // Histories are stored only for a logged-in user; while pairing they are saved without
            // continuing the sync and without a notification refresh.
            CgmProtocol.HISTORIES -> if (UserManager.instance().isLogin) {
                if (CgmsApplication.isCgmPairing) {
                    model.saveHistoriesSimple(message.data)
                } else {
                    model.saveHistoriesAndContinueSync(message.data)
                    updateNotification()
                }
            }
            CgmProtocol.FULL_HISTORIES -> if (UserManager.instance().isLogin) {
                model.saveFullHistoriesAndContinueSync(message.data)
            }
            // The result is posted on the main thread and counts as success only when the message
            // succeeded and its first data byte is 1.
            CgmProtocol.CALIBRATION -> {
                RxLifeScope().launch({
                    withContext(Dispatchers.Main) {
                        if (message.isSuccess && message.data!=null && message.data.size > 0 && message.data[0].toInt() == 1) {
                            LiveEventBus.get<Calibration>("calibration").post(Calibration(true))
                        }else{
                            LiveEventBus.get<Calibration>("calibration").post(Calibration(false))
                        }
                    }
                })
            }
            CgmProtocol.DEFAULT_PARAM -> {
                val data = CgmParser.getDeviceConfig(message.data) as CgmConfEntity
                LogUtils.data("Main Server  :" +  data.toString())
                // The expiration time is stored on the default model, not necessarily on the model
                // that sent this message.
                TransmitterManager.instance().defaultModel?.saveDeviceMode(data.expirationTime.toInt())
            }
        }

        // Every handled message is rebroadcast with the sender's serial, and any exception from
        // sending is swallowed here.
        try {
            sendBroadcast(
                BleIntent(
                    model.controller.sn,
                    message
                )
            )

        }catch (e : Exception){
        }
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> {
                    LogUtils.data("屏幕打开")
                    updateNotification(transmitterManager.defaultModel)
                }
                Intent.ACTION_SCREEN_OFF -> {
                    LogUtils.data("屏幕熄屏幕")
                }
            }
        }
    }

    /**
     * A negative idle time counts as not discovered; on the twelfth negative result in a row the
     * delay is forced to 90 and the count resets. Only delays above 20 lead to a scan pause: 30
     * schedules one, 15 does nothing.
     */
    fun doPeriodicTask() {
        var delay = transmitterManager.getIdleTime()
        if (delay < 0) {
            notDiscoveredCount++
            if (notDiscoveredCount >= 12) {
                notDiscoveredCount = 0
                delay = 90L
            }
        } else {
            notDiscoveredCount = 0
        }
        if (delay > 20) {
            delayScan(delay)
        }
    }

    /**
     * Does nothing unless enableDelayScan is set; otherwise it stops the current scan and
     * schedules scan work after the given delay.
     */
    private fun delayScan(delay: Long) {
        if (enableDelayScan) {
            BleController.stopScan()
            LogUtils.e_BLE("DelayScan StopScan $delay")
            AidexWorkManager.instance().onScanWork(this, delay)
        }
    }

    /**
     * Cancels scheduled scan work, stops the timer and removes both receivers, each from the
     * context it was registered on.
     */
    override fun onDestroy() {
        super.onDestroy()
        AidexWorkManager.instance().cancelAllWork(this)
        applicationContext.unregisterReceiver(receiver)
        delayScanTask?.cancel()
        timer?.cancel()
        this.unregisterReceiver(notityAlermReceiver)
    }

    /**
     * The base context is wrapped by MultiLanguage.setLocal before anything else in the service
     * uses it.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MultiLanguage.setLocal(newBase))
    }
}
