package com.zenlator.cgms.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.net.ConnectivityManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cgms.transmitter.Transmitter
import com.tuo.customview.VerificationCodeView
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.activity.pair.PairActivity
import org.junit.After
import java.time.Duration
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The device jobs' setup: Bluetooth on, location allowed, and the simulated transmitter [SN], whose
 * next advertisement comes 10 s after it is switched on (the app waits up to 20 s for one).
 */
abstract class DeviceTest : AppTest() {

    lateinit var transmitter: Transmitter
    private var start = 0L

    @Before
    fun bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun switchOff() {
        if (::transmitter.isInitialized) transmitter.stop()
    }

    fun switchOn() {
        start = System.currentTimeMillis() / 1000 * 1000 - 30 * 60_000 + 10_000
        transmitter = Transmitter.start(SN, start)
    }

    /** Moves on to 10 s before the transmitter's next advertisement (a command waits up to 20 s for one). */
    fun shortlyBeforeTheNextAdvertisement() {
        transmitter.advance(Duration.ofMillis((50_000 - (transmitter.currentTimeMillis() - start) % 60_000 + 60_000) % 60_000))
    }

    fun networkOff() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }

    /** From the home screen's "no transmitter" panel: the serial number typed, then the pairing screen. */
    fun enterSerialNumber(): PairActivity {
        launch<MainActivity>().findViewById<View>(R.id.bt_confirm).performClick()
        val input = launchNext()
        input.findViewById<VerificationCodeView>(R.id.icv).editText.setText(SN)
        input.findViewById<View>(R.id.bt_confirm).performClick()
        return launchNext() as PairActivity
    }

    /** Logged in, MainService running, the transmitter paired from the home screen and registered. */
    fun pair(): PairActivity {
        logIn()
        startMainService()
        switchOn()
        val pair = enterSerialNumber()
        waitFor(40) { pair.isFinishing }
        destroyFinished()
        return pair
    }

    /** Taps OK on the confirm dialog (ConfirmDialog) the screen shows. */
    fun confirm(activity: AppCompatActivity) {
        shadowOf(Looper.getMainLooper()).idle()
        (activity.supportFragmentManager.findFragmentByTag("d3") as DialogFragment).requireView()
            .findViewById<View>(R.id.bt_ok).performClick()
    }

    /** The texts of the dialogs shown in this test. */
    fun dialogTexts(): List<String> = ShadowDialog.getShownDialogs().flatMap { texts(it.window!!.decorView) }

    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    companion object {
        const val SN = "C4D5E6"
    }
}
