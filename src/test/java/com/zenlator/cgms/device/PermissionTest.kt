/*
 * Checks how the app prompts for location, Bluetooth and the battery-optimisation exemption. Each
 * test starts with location permissions denied and the Bluetooth adapter disabled. It then clicks
 * an item or lets time pass, confirms the dialog that appears, and reads from the Robolectric
 * shadow which permission request or activity start followed. The settings screen marks a granted
 * item by the drawable its right image was created from.
 */
package com.zenlator.cgms.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.activity.settings.CheckPermissionActivity
import com.zenlator.settingsitem.SettingItemWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Job 16: the location, Bluetooth and battery-optimisation prompts
class PermissionTest : DeviceTest() {

    /**
     * Fine and coarse location, in the order the app must request them; the assertions compare
     * lists, so the order counts.
     */
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @Before
    fun nothingAllowed() {
        shadowOf(app).denyPermissions(*location)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
    }

    /**
     * True only when the item's right image was created from ic_status_selected; any other
     * drawable counts as not ticked.
     */
    private fun ticked(check: CheckPermissionActivity, id: Int) =
        shadowOf(check.findViewById<SettingItemWidget>(id).rightImage.drawable).createdFromResId == R.drawable.ic_status_selected

    @Test
    fun checkPermissionAsksForLocationAndBluetoothAndTicksWhatIsAllowed() {
        val check = launch<CheckPermissionActivity>()
        assertTrue(!ticked(check, R.id.siw_location) && !ticked(check, R.id.siw_ble))

        check.findViewById<SettingItemWidget>(R.id.siw_location).performClick()
        confirm(check)
        val request = shadowOf(check).lastRequestedPermission
        assertEquals(location.toList(), request.requestedPermissions.toList())
        // The shadow grant comes before the result callback, so the activity finds the permissions
        // granted when it refreshes the tick.
        shadowOf(app).grantPermissions(*location)
        check.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(location.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(ticked(check, R.id.siw_location))

        check.findViewById<SettingItemWidget>(R.id.siw_ble).performClick()
        confirm(check)
        // With the adapter off, confirming the Bluetooth item must start the system's enable
        // request for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(check).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun mainAsksForLocationAtOnceAndForTheBatteryExemptionAfterThreeMinutes() {
        logIn()
        // Bluetooth is on here, so the only prompts expected are location and then the battery
        // exemption.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val main = launch<MainActivity>()
        confirm(main)
        assertEquals(location.toList(), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())

        // Three minutes of main-looper time must pass before the exemption prompt appears; the
        // second confirm acts on that dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        confirm(main)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStarted()!!.action)
    }
}
