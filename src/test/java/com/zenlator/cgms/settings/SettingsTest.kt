/*
 * Drives the settings screens against the simulated Backend. all collects every view of a type
 * under a view, pick turns the latest dialog's first NumberPicker and presses OK, and
 * restartedMain checks that the next start is MainActivity with from_begin false. One test changes
 * profile fields and the avatar, then reads them back from the server and a reopened screen.
 * Another picks a glucose unit and sees it stored in MMKV and shown elsewhere. A third picks a
 * language and a theme and sees them stored, applied, and the language sent to the server.
 */
package com.zenlator.cgms.settings

import com.zenlator.cgms.util.permission.PermissionListener
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import cgms.server.Backend
import com.tencent.mmkv.MMKV
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.activity.settings.AlertSettingsActivity
import com.zenlator.cgms.activity.settings.ProfileSettingsActivity
import com.zenlator.cgms.activity.settings.SettingsActivity
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.util.LanguageUtil
import com.zenlator.cgms.util.ThemeUtils
import com.zenlator.settingsitem.SettingItemWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

// Jobs 40-42: profile, glucose unit, language and theme, from the settings screen
class SettingsTest : AppTest() {

    /**
     * The decor view of the most recently created dialog.
     */
    private fun dialogView(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Depth first, with this view before its children.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> =
        (if (type.isInstance(this)) listOf(type.cast(this)!!) else emptyList()) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: emptyList())

    /** Turns the option dialog's wheel to the index and presses OK. */
    private fun pick(index: Int) {
        // Sets the wheel's value directly; no scrolling is simulated.
        dialogView().all(NumberPicker::class.java).first().value = index
        dialogView().findViewById<View>(R.id.bt_ok).performClick()
    }

    private fun row(activity: Activity, id: Int) = activity.findViewById<SettingItemWidget>(id)

    private fun settings(): SettingsActivity = launch<SettingsActivity>().also { waitForHttp() }

    /**
     * A changed unit, language or theme restarts MainActivity with from_begin false.
     */
    private fun restartedMain() = nextStarted()!!.also {
        assertEquals(MainActivity::class.java.name, it.component!!.className)
        assertEquals(false, it.getBooleanExtra("from_begin", true))
    }

    @Test
    fun theProfileChangesReachTheServerAndShowAfterARestart() {
        logIn()
        launch<ProfileSettingsActivity>().updateUserInfo("height", "") // a record with no height
        waitForHttp()
        row(settings(), R.id.siw_profile).performClick()
        val profile = launchNext() as ProfileSettingsActivity
        waitForHttp()
        row(profile, R.id.siw_name).performClick()
        dialogView().findViewById<EditText>(R.id.et_value).setText("Alice")
        dialogView().findViewById<View>(R.id.bt_ok).performClick()
        waitForHttp()
        row(profile, R.id.siw_gender).performClick()
        // Index 1 is stored as gender 2 and shown as Female.
        pick(1)
        waitForHttp()
        row(profile, R.id.siw_diabetes).performClick()
        // Index 0 is stored as diabetesType 1 and shown as Type 1.
        pick(0)
        waitForHttp()
        row(profile, R.id.siw_height).performClick()
        // Index 130 is stored as the string "181" and shown as 181cm.
        pick(130)
        waitForHttp()
        val health = Backend.record(PHONE, "user-health")!!
        assertEquals("Alice", health["name"])
        assertEquals(2L, health["gender"])
        assertEquals(1L, health["diabetesType"])
        assertEquals("181", health["height"])

        // the avatar: the gallery's pick, then the crop written to the file the app named
        shadowOf(app).grantPermissions(*PermissionListener.CAMERA)
        profile.findViewById<View>(R.id.iv_profile).performClick()
        // The gallery result returns a content Uri, after which the app asks for a crop.
        val gallery = shadowOf(profile).nextStartedActivityForResult
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        val crop = shadowOf(profile).nextStartedActivityForResult
        val output = crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The crop's output Uri names a file in external storage. The test writes a 400 by 400
        // JPEG there before returning the crop result.
        val file = File(android.os.Environment.getExternalStorageDirectory(), output.lastPathSegment!!)
        file.outputStream().use { Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null)
        // The server's me record gets a non-empty profile once the avatar has been uploaded.
        waitFor { (Backend.record(PHONE, "me")!!["profile"] as String).isNotEmpty() }
        waitForHttp()

        profile.finish()
        val again = launch<ProfileSettingsActivity>()
        waitForHttp()
        assertEquals("Alice", row(again, R.id.siw_name).value)
        assertEquals("Female", row(again, R.id.siw_gender).value)
        assertEquals("Type 1", row(again, R.id.siw_diabetes).value)
        assertEquals("181cm", row(again, R.id.siw_height).value)
    }

    @Test
    fun theChosenUnitIsStoredAndTheScreensShowIt() {
        logIn()
        val settings = settings()
        row(settings, R.id.siw_unit).performClick()
        // MG_PER_DL.index is both the wheel position and the value stored under glucoseUnit.
        pick(UnitManager.GlucoseUnit.MG_PER_DL.index)
        restartedMain()
        assertEquals(UnitManager.GlucoseUnit.MG_PER_DL.index, MMKV.defaultMMKV().decodeInt("glucoseUnit", 0))

        settings.finish()
        assertEquals("mg/dL", row(settings(), R.id.siw_unit).value)
        // The alert screen then shows the low threshold in mg/dL, containing 70.
        assertTrue(row(launch<AlertSettingsActivity>(), R.id.siw_low).value.contains("70"))
    }

    @Test
    fun theChosenLanguageAndThemeAreStoredAndFollowed() {
        logIn()
        val settings = settings()
        row(settings, R.id.siw_language).performClick()
        // Index 2 is the language checked below as "cs".
        pick(2)
        restartedMain()
        row(settings, R.id.siw_theme).performClick()
        pick(ThemeUtils.Theme.DARK.index)
        restartedMain()
        // DARK is stored as 0. The default 1 passed to decodeInt shows that a value was actually
        // written.
        assertEquals(0, MMKV.defaultMMKV().decodeInt("theme", 1))

        settings.finish()
        val again = settings()
        assertEquals(2, LanguageUtil.getInstance(app).selectLanguage)
        // The chosen language switches the app's locale and is also sent to the server.
        assertEquals("cs", app.resources.configuration.locales[0].language)
        assertEquals("cs", Backend.lastLanguage())
        assertEquals(again.getString(R.string.theme_dark), row(again, R.id.siw_theme).value)
    }
}
