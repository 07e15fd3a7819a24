/*
 * Sets up the process-wide services the app needs before any screen runs, all inside onCreate:
 * MMKV storage, per-app language, crash reporting, an ObjectBox store, the BLE adapter and parser
 * entity classes, HTTP, native libraries and xlog file logging. The companion object then hands
 * the application instance and the BoxStore to the rest of the code, so they must not be read
 * before onCreate assigns them. The class registers itself with ProcessLifecycleOwner, and
 * foreground and background changes update appStatus and appBackgroundTime. attachBaseContext and
 * onConfigurationChanged keep the app locale in step with the system language.
 */
package com.zenlator.cgms

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.getkeepsafe.relinker.ReLinker
import com.github.jokar.multilanguages.library.LanguageLocalListener
import com.github.jokar.multilanguages.library.MultiLanguage
import com.github.mikephil.charting.utils.Utils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.blecomm.controller.BleController
import com.zenlator.blecomm.parser.CgmParser
import com.zenlator.cgms.ble.PdaBle
import com.zenlator.cgms.entity.BroadcastEntity
import com.zenlator.cgms.entity.CgmDeviceEntity
import com.zenlator.cgms.entity.objectbox.MyObjectBox
import com.zenlator.cgms.entity.objectbox.event.CgmConfEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.http.RxHttpManager
import com.zenlator.cgms.manager.LogcatFileManager
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.util.BitmapUtils
import com.zenlator.cgms.util.CgmDialogUtils
import com.zenlator.cgms.util.LocalManageUtil
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.widget.cockroach.Cockroach
import com.zenlator.cgms.widget.cockroach.ExceptionHandler
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog
import com.tencent.mmkv.MMKV
import io.objectbox.BoxStore
import java.io.File
import java.lang.reflect.Constructor
import java.util.Date
import java.util.Locale

class CgmsApplication : Application(), LifecycleObserver {

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        MMKV.initialize(filesDir.getAbsolutePath() + "/mmkv")
        // The listener lets MultiLanguage ask LocalManageUtil for the locale whenever it rebuilds
        // a context, and a null result is passed straight through.
        MultiLanguage.init(object : LanguageLocalListener {
            override fun getSetLanguageLocale(context: Context): Locale? {
                return LocalManageUtil.getSetLanguageLocale(context)
            }
        })
        MultiLanguage.setApplicationLanguage(this)
        CgmDialogUtils.initConfig()
        LiveEventBus
                .config()
                .enableLogger(false)
        // instance is a lateinit property, so a call to getInstance() before this assignment
        // throws UninitializedPropertyAccessException.
        instance = this
        //配置bugly
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        //初始化数据库
        boxStore = MyObjectBox.builder()
                .androidContext(this@CgmsApplication)
                .androidReLinker(ReLinker.log(object : ReLinker.Logger {
                    override fun log(message: String?) {
                        LogUtils.debug("message $message")
                    }
                }))
                .build()
        // PdaBle.init and releaseAllScanClient run only on API 23 (Android 6.0) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PdaBle.init(this)
            PdaBle.releaseAllScanClient()
        }
        BleController.setBleAdapter(PdaBle.getInstance())
        // Tells CgmParser which app entity classes to use for device info, device config, history
        // and broadcast records.
        CgmParser.setDeviceInfoClass(CgmDeviceEntity::class.java)
        CgmParser.setDeviceConfigClass(CgmConfEntity::class.java)
        CgmParser.setHistoryClass(CgmHistoryEntity::class.java)
        CgmParser.setBroadcastClass(BroadcastEntity::class.java)
        BitmapUtils.init(this)
        Utils.init(this)
        RxHttpManager.init(this)
        // The shared C++ runtime is loaded before the two native libraries that follow, so they
        // can resolve their symbols against it.
        System.loadLibrary("c++_shared")
        // 载入MarsXlog库
        System.loadLibrary("marsxlog")
        System.loadLibrary("cgat-lib")

        //init log
        val logPath: String = Environment.getExternalStorageDirectory().absolutePath + "/aidex/log"
        val cacheLogPath = filesDir.toString() + "/xlog"
        val logConfig = Xlog.XLogConfig()
        logConfig.mode = 0
        logConfig.logdir = logPath
        logConfig.nameprefix = "AiDEX"
        logConfig.pubkey = ""
        logConfig.compressmode = 0
        logConfig.compresslevel = 0
        logConfig.cachedir = cacheLogPath
        logConfig.cachedays = 14
        // Once Xlog is set as the implementation and the appender is open, Log calls write to
        // files under logPath with the AiDEX prefix. Console output is then switched off.
        Log.setLogImp(Xlog())
        Log.appenderOpen(
                1,
                0,
                "",
                logPath,
                "AiDEX",
                14)
        Log.setConsoleLogOpen(false)
        // ProcessLifecycleOwner sends ON_START and ON_STOP for the whole process rather than for
        // each activity, so the two handlers below track the app entering and leaving the
        // foreground.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Refreshes the notification of the default transmitter model if one exists, then sets
     * appStatus to 0 for foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        LogUtils.e_BLE("应用回到前台,更新通知上的数据")
        val defaultModel = TransmitterManager.instance().defaultModel
        defaultModel?.updateNotication();
        appStatus = 0
    }

    /**
     * Sets appStatus to 1 and stores the moment of leaving the foreground as epoch milliseconds.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        LogUtils.e_BLE("应用退到后台")
        appStatus = 1
        appBackgroundTime = Date().time
    }

    /**
     * The system language is saved before MultiLanguage.setLocal wraps the base context, so the
     * context passed to super already carries the chosen locale.
     */
    override fun attachBaseContext(base: Context) {
        LocalManageUtil.saveSystemCurrentLanguage(base)
        super.attachBaseContext(MultiLanguage.setLocal(base))
    }

    /**
     * After a system configuration change, the new system language is saved and MultiLanguage
     * reapplies the app locale to the application context.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocalManageUtil.saveSystemCurrentLanguage(applicationContext, newConfig)
        MultiLanguage.onConfigurationChanged(applicationContext)
    }

    override fun onTerminate() {
        super.onTerminate()
        Log.appenderClose()
    }

    /**
     * Starts LogcatFileManager writing into a BDT-Logcat folder under internal files.
     * stopLogcatManager stops the same singleton.
     */
    private fun startLogcatManager() {
        val logPath = filesDir.absolutePath + File.separator + "BDT-Logcat"
        LogcatFileManager.getInstance().start(logPath)
    }

    private fun stopLogcatManager() {
        LogcatFileManager.getInstance().stop()
    }

    /**
     * Looks up this app's own package. NameNotFoundException is swallowed and an empty PackageInfo
     * is returned, so callers never get null but may see default field values.
     */
    val packageInfo: PackageInfo
        get() {
            var pi: PackageInfo? = null
            try {
                pi = packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return pi ?: PackageInfo()
        }

    // 通过反射关闭 Android P 上的隐藏 API 警告弹窗
    private fun closeAndroidPDialog() {
        try {
            val aClass = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor: Constructor<*> = aClass.getDeclaredConstructor(String::class.java)
            declaredConstructor.setAccessible(true)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Sets mHiddenApiWarningShown to true on the current ActivityThread. Each try block
        // catches its own exception, so a failure in the first block does not skip this one.
        try {
            val cls = Class.forName("android.app.ActivityThread")
            val declaredMethod = cls.getDeclaredMethod("currentActivityThread")
            declaredMethod.isAccessible = true
            val activityThread = declaredMethod.invoke(null)
            val mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    // 安装 Cockroach 异常拦截，黑屏时交回系统默认处理器
    private fun install() {
        // The previous default handler is captured before Cockroach installs its own, so
        // onMayBeBlackScreen can pass the crash to it. The !! requires that a handler was already
        // set.
        val oldHandler = Thread.getDefaultUncaughtExceptionHandler()
        Cockroach.install(this, object : ExceptionHandler() {
            override fun onUncaughtExceptionHappened(thread: Thread, throwable: Throwable) {
                LogUtils.error("--->onUncaughtExceptionHappened:" + thread + "<---" + throwable)
            }

            override fun onBandageExceptionHappened(throwable: Throwable?) {
                // The bandage exception is logged by posting to the main looper, so the print and
                // log run on the main thread.
                Handler(Looper.getMainLooper()).post {
                    throwable?.printStackTrace()
                    LogUtils.error("onBandageExceptionHappened -> $throwable");
                }

            }

            override fun onEnterSafeMode() {
                LogUtils.debug("Cockroach onEnterSafeMode");
            }

            // On a suspected black screen, a RuntimeException is passed to the original handler on
            // the main thread instead of continuing to swallow errors.
            override fun onMayBeBlackScreen(e: Throwable?) {
                val thread = Looper.getMainLooper().thread
                LogUtils.error("--->onUncaughtExceptionHappened:" + thread + "<--- " + e)
                oldHandler!!.uncaughtException(thread, RuntimeException("Cockroach black screen"))
            }
        })
    }

    companion object {
        lateinit var instance: CgmsApplication
        var isCgmPairing = false
        lateinit var boxStore: BoxStore

        @JvmName("instanceOf")
        fun getInstance(): CgmsApplication = instance

        @JvmName("boxStoreOf")
        fun getBoxStore(): BoxStore = boxStore
        @JvmField
        var appStatus = 0
        var appBackgroundTime: Long = 0
    }


}
