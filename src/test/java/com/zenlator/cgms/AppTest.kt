package com.zenlator.cgms

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import cgms.server.Backend
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.zenlator.blecomm.BleAdapter
import com.zenlator.cgms.activity.LoginActivity
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.constants.EventKey
import com.zenlator.cgms.dialog.CgmConfirmDialog
import com.zenlator.cgms.dialog.CgmHospitalUpdateDialog
import com.zenlator.cgms.dialog.MessageDialog
import com.zenlator.cgms.manager.ActivityManager
import com.zenlator.cgms.manager.AppUpdateManager
import com.zenlator.cgms.manager.CalibrateManager
import com.zenlator.cgms.manager.ChartManager
import com.zenlator.cgms.manager.EventManager
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.manager.model.CgmModel
import com.zenlator.cgms.service.MainService
import com.zenlator.cgms.util.ClickUtils
import com.zenlator.cgms.util.Dictionary
import com.zenlator.cgms.util.DownloadCgmHistoryTask
import com.zenlator.cgms.util.EventUploadUtils
import com.zenlator.cgms.util.ThemeUtils
import com.zenlator.cgms.util.UtilHelper
import io.objectbox.Box
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import rxhttp.RxHttpPlugins
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.time.Duration

/**
 * The base of the job tests: each test runs on the manifest's CgmsApplication (Robolectric makes a
 * new one, whose onCreate runs whole) as if the app had just been started, against the stand-in
 * server with empty state. Activities are launched with [launch] and closed after the test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: CgmsApplication get() = RuntimeEnvironment.getApplication() as CgmsApplication

    private val controllers = mutableListOf<ActivityController<*>>()
    private val services = mutableListOf<ServiceController<*>>()

    @Before
    fun startApp() {
        Backend.start(0)
        resetAppState()
        // What Android does before Application.onCreate and Robolectric does not: the startup
        // provider (ProcessLifecycleOwner, WorkManager), again for this test's application.
        setStaticField(AppInitializer::class.java, "sInstance", null)
        setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
        setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // What Android hands MainActivity's bindService: MainService's binder (the service is not started)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MainService::class.java),
            Robolectric.buildService(MainService::class.java).get().onBind(Intent()))
    }

    @After
    fun stopApp() {
        controllers.asReversed().forEach { it.close() }
        services.forEach { it.destroy() }
        // ProcessLifecycleOwner reports the stop 700 ms after the last activity stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitForAppWork()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(app)
        CgmsApplication.boxStore.close()
        CgmsApplication.boxStore.deleteAllFiles()
        // the next application's onCreate makes its own PdaBle and bus observers
        setStaticField(BleAdapter::class.java, "instance", null)
        (LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }
            .get(LiveEventBusCore.get()) as MutableMap<*, *>).clear()
        CgmsApplication.isCgmPairing = false
        CgmsApplication.appStatus = 0
        CgmsApplication.appBackgroundTime = 0
        // FileProvider keeps the roots of the first test's storage folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** Builds the activity and takes it to resumed, as Android starts it; it is closed after the test. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers += controller
        return controller.get()
    }

    inline fun <reified T : Activity> launch(intent: Intent? = null): T = launch(T::class.java, intent)

    /**
     * Creates and starts MainService, as MainActivity has Android do, and hands it to the screens
     * that bind to it; it is destroyed after the test.
     */
    fun startMainService(): MainService {
        val controller = Robolectric.buildService(MainService::class.java).create().startCommand(0, 1)
        services += controller
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, MainService::class.java),
            ComponentName(app, MainService::class.java), controller.get().onBind(Intent()))
        return controller.get()
    }

    /** Takes the launched activities that have finished to destroyed, as Android does after finish(). */
    fun destroyFinished() {
        controllers.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy(); controllers.remove(it) }
    }

    /** The next activity the app asked Android to start, or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Launches the next activity the app asked Android to start. */
    @Suppress("UNCHECKED_CAST")
    fun launchNext(): Activity {
        val intent = nextStarted() ?: throw AssertionError("no activity was started")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /**
     * Runs the main looper, letting its clock go on with real time, until the condition holds (for
     * the app's HTTP calls and coroutines, which finish on other threads); fails after the timeout.
     */
    fun waitFor(seconds: Long = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("not so after $seconds s")
            Thread.sleep(10)
        }
    }

    /** Waits until the app's HTTP calls are over: none has been running for half a second. */
    fun waitForHttp() {
        var quietSince = System.currentTimeMillis()
        waitFor(30) {
            if (RxHttpPlugins.getOkHttpClient().dispatcher.runningCallsCount() > 0) quietSince = System.currentTimeMillis()
            System.currentTimeMillis() - quietSince > 500
        }
    }

    /**
     * Waits until the work the app started on other threads is over, as closing or emptying the
     * store under it may crash the JVM: for a second, no HTTP call of the app has run, no other
     * thread has run the app's or ObjectBox's code (the service's timer task, uploads, downloads,
     * store writes) and the CGM history download has ended.
     */
    private fun waitForAppWork() {
        val download = DownloadCgmHistoryTask::class.java.getDeclaredField("job").apply { isAccessible = true }
        var quietSince = System.currentTimeMillis()
        waitFor(60) {
            val busy = RxHttpPlugins.getOkHttpClient().dispatcher.runningCallsCount() > 0 ||
                (download.get(null) as kotlinx.coroutines.Job?)?.isActive == true ||
                Thread.getAllStackTraces().any { (thread, frames) ->
                    thread != Thread.currentThread() && frames.any { frame -> appPackages.any { frame.className.startsWith(it) } }
                }
            if (busy) quietSince = System.currentTimeMillis()
            System.currentTimeMillis() - quietSince > 1000
        }
    }

    /** Draws the activity's window to target/screens/<name>.png (real pixels under @GraphicsMode(NATIVE)). */
    fun screenshot(activity: Activity, name: String): File {
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Logs in through LoginActivity with the SMS code the server sends (a new number gets an
     * account), as a user does; the app stores token, userId and has_login and downloads the
     * user's records. The screens it opened next are left unlaunched and forgotten.
     */
    fun logIn(phone: String = PHONE) {
        val login = launch<LoginActivity>()
        login.findViewById<EditText>(R.id.et_username).setText(phone)
        val earlier = Backend.lastCode(phone)
        login.findViewById<android.view.View>(R.id.btn_login_code).performClick()
        waitFor { Backend.lastCode(phone) != null && Backend.lastCode(phone) != earlier }
        login.findViewById<EditText>(R.id.et_code).setText(Backend.lastCode(phone))
        login.findViewById<CheckBox>(R.id.check_protocal).isChecked = true
        login.findViewById<android.view.View>(R.id.button_login).performClick()
        waitFor { login.isFinishing } // also when another account was logged in
        waitForHttp()
        shadowOf(app).clearNextStartedActivities()
    }

    /**
     * A second install on this phone: the activities and services are closed, the local store and
     * settings emptied and the app's process state made new, as between tests; the server keeps its state.
     */
    fun reinstall() {
        controllers.asReversed().forEach { it.close() }
        services.forEach { it.destroy() }
        controllers.clear()
        services.clear()
        waitForAppWork()
        CgmsApplication.boxStore.removeAllObjects()
        app.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE).edit().clear().commit()
        resetAppState()
    }

    companion object {
        const val PHONE = "13800000001"
        private val appPackages = listOf("com.zenlator.", "io.objectbox.", "rxhttp.")

        /**
         * The app's process-wide state, which outlives a test in this JVM: singletons (and what
         * holds boxes of the store they were made with) get the fields of a new instance made on
         * this test's store; other static values go back to what they were at the first test.
         */
        private val stateHolders = listOf(
            UserManager::class.java, EventManager::class.java, ChartManager::class.java,
            TransmitterManager::class.java, ActivityManager::class.java, AppUpdateManager::class.java,
            CalibrateManager::class.java, EventUploadUtils::class.java,
            Class.forName("com.zenlator.cgms.http.service.device.TransmitterServiceKt"),
            Constant::class.java, EventKey::class.java, ClickUtils::class.java, Dictionary::class.java,
            UnitManager::class.java, ThemeUtils::class.java, MessageDialog::class.java,
            CgmConfirmDialog::class.java, CgmHospitalUpdateDialog::class.java, CgmModel::class.java,
            DownloadCgmHistoryTask::class.java, UtilHelper::class.java
        )
        private val firstValues = HashMap<Field, Any?>()

        private fun resetAppState() {
            for (holder in stateHolders) {
                for (field in holder.declaredFields) {
                    if (!Modifier.isStatic(field.modifiers) || field.isSynthetic || field.name == "INSTANCE") continue
                    field.isAccessible = true
                    val value = field.get(null)
                    if (value is Box<*>) {
                        refill(value, CgmsApplication.boxStore.boxFor(value.entityClass))
                    } else if (value != null && (value.javaClass == holder || holdsBoxes(value.javaClass))) {
                        refill(value, value.javaClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance())
                    } else if (!Modifier.isFinal(field.modifiers)) {
                        if (field !in firstValues) firstValues[field] = copy(value)
                        field.set(null, copy(firstValues[field]))
                    }
                }
            }
        }

        private fun holdsBoxes(type: Class<*>): Boolean =
            generateSequence(type) { it.superclass }.any { c -> c.declaredFields.any { Box::class.java.isAssignableFrom(it.type) } }

        /** Gives the object the instance fields of the fresh one. */
        private fun refill(target: Any, fresh: Any) {
            for (type in generateSequence<Class<*>>(target.javaClass) { it.superclass }) {
                for (field in type.declaredFields) {
                    if (Modifier.isStatic(field.modifiers)) continue
                    field.isAccessible = true
                    field.set(target, field.get(fresh))
                }
            }
        }

        private fun copy(value: Any?): Any? = when (value) {
            is IntArray -> value.clone()
            is ArrayList<*> -> ArrayList(value)
            else -> value
        }

        private fun setStaticField(type: Class<*>, name: String, value: Any?) {
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
    }
}
