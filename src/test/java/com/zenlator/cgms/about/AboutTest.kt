/*
 * Drives the About and log-upload screens against the local server as a logged-in user. Each test
 * reaches its screen through logIn and a click, waits for the app's background work with waitFor,
 * and checks the result in the views, in MMKV, on the file system or in what the server recorded.
 * Server state is set before the click, by publishing releases or stopping the server, so that the
 * update check, the document links and the log upload each meet the case under test. Dialogs are
 * read through dialogText.
 */
package com.zenlator.cgms.about

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.DialogFragment
import cgms.server.Backend
import com.tencent.mmkv.MMKV
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.AboutActivity
import com.zenlator.cgms.activity.WebActivity
import com.zenlator.cgms.activity.settings.OtherSettingsActivity
import com.zenlator.cgms.activity.settings.SettingsActivity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.util.dateAndYMD
import com.zenlator.cgms.util.permission.PermissionListener
import com.zenlator.cgms.widget.BaseWebView
import com.zenlator.settingsitem.SettingItemWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import android.os.Environment
import java.io.File
import java.net.URL
import java.util.Date
import java.util.zip.ZipFile

// Jobs 43-45: About with the update check, the documents, the log upload
class AboutTest : AppTest() {

    /**
     * Login comes first, and About is reached through SettingsActivity. The click only asks
     * Android for the next activity, so launchNext has to build it.
     */
    private fun about(): AboutActivity {
        logIn()
        launch<SettingsActivity>().findViewById<View>(R.id.siw_about).performClick()
        return launchNext() as AboutActivity
    }

    private fun checkVersion(about: AboutActivity) = about.findViewById<SettingItemWidget>(R.id.setting_checkVersion)

    /**
     * Walks the latest dialog's view tree one level at a time, replacing each level with all
     * children of its view groups, and stops at the first empty level. The text of every TextView
     * found is then joined with spaces.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().window!!.decorView.let { root ->
        generateSequence(listOf(root)) { views -> views.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<TextView>().joinToString(" ") { it.text }
    }

    @Test
    fun aboutShowsTheVersionAndWithoutANewerReleaseSaysItIsTheLatest() {
        val about = about()
        assertEquals("V1.0.12", about.findViewById<SettingItemWidget>(R.id.setting_softVersion).value)
        // The version check finishes off the main thread, so the label is polled until it reads as
        // the latest.
        waitFor { checkVersion(about).value == about.getString(R.string.verson_last) }

        checkVersion(about).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(dialogText().contains(about.getString(R.string.verson_last)))
        // in the light theme, on a light panel
        val panel = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // A luminance above 0.5 means the panel's fill color is light.
        assertTrue(ColorUtils.calculateLuminance((panel.background as GradientDrawable).color!!.defaultColor) > 0.5)
    }

    @Test
    fun aNewerReleaseIsOfferedAndAForcedOneCannotBePutOffButDownloadsAndInstalls() {
        Backend.publishRelease("aidex", "cn", "android", "1.1.0", "Better charts", false)
        val about = about()
        // A non-forced 1.1.0 is newer than 1.0.12, so the item's second text turns to the new
        // marker once the check returns.
        waitFor { checkVersion(about).secondTextView.text == about.getString(R.string.txt_new) }
        checkVersion(about).performClick()
        var update: DialogFragment? = null
        waitFor { update = about.supportFragmentManager.findFragmentByTag("d3") as DialogFragment?; update != null }
        update!!.dialog!!.findViewById<View>(R.id.tv_cancel).performClick()
        // decodeBool defaults to true here, so reading false proves that cancelling stored a false
        // flag under CHECK_UPDATE plus today's date.
        assertFalse(MMKV.defaultMMKV().decodeBool("CHECK_UPDATE" + Date().dateAndYMD(), true))

        Backend.publishRelease("aidex", "cn", "android", "1.2.0", "Must have", true)
        // The permission is granted up front, because the test never answers a permission prompt.
        shadowOf(app).grantPermissions(*PermissionListener.STORAGE)
        checkVersion(about).performClick()
        waitFor { (about.supportFragmentManager.findFragmentByTag("d3") as DialogFragment?)?.dialog?.isShowing == true }
        val forced = (about.supportFragmentManager.findFragmentByTag("d3") as DialogFragment).dialog!!
        // The forced 1.2.0 release hides the cancel button and leaves only confirm.
        assertEquals(View.GONE, forced.findViewById<View>(R.id.tv_cancel).visibility)
        forced.findViewById<View>(R.id.tv_confirm).performClick()
        var install: Intent? = null
        // Confirming downloads the APK and then asks Android to view it with the package-archive
        // type. The downloaded file must exist and must not be empty.
        waitFor { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertTrue(File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "cgms_1.2.0.apk").length() > 0)
    }

    @Test
    fun theDocumentsOpenPagesOfTheServer() {
        val about = about()
        // Both the service terms item and the protocol item must open a WebActivity whose loaded
        // URL starts with the server address in the cgms.server property. Fetching that URL must
        // return an HTML page.
        for (id in listOf(R.id.setting_service, R.id.setting_protocal)) {
            about.findViewById<View>(id).performClick()
            val web = launchNext() as WebActivity
            val url = shadowOf(web.findViewById<BaseWebView>(R.id.web_base)).lastLoadedUrl
            assertTrue(url, url.startsWith(System.getProperty("cgms.server")!!))
            assertTrue(URL(url).readText().contains("<title>"))
        }
    }

    @Test
    fun theLogsAndTheLastMonthOfRecordsAreZippedAndUploaded() {
        logIn()
        // One history record is dated now, with the value 6.5 to look for in the zipped JSON.
        CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java).put(CgmHistoryEntity().apply { deviceTime = Date(); eventData = 6.5f; eventType = 7 })
        shadowOf(app).grantPermissions(*PermissionListener.STORAGE)
        // External storage is reported as mounted, because the zip is read back from its aidex
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val other = launch<OtherSettingsActivity>()
        other.findViewById<View>(R.id.setting_log).performClick()
        waitFor(20) { Backend.uploadedLogs().isNotEmpty() }
        val name = Backend.uploadedLogs().single()
        // The uploaded name must end with the app version and the logged-in user's id.
        assertTrue(name, name.endsWith("_version1.0.12_" + MMKV.defaultMMKV().decodeString("userId") + ".zip"))
        val zip = ZipFile(File(android.os.Environment.getExternalStorageDirectory(), "aidex/$name"))
        val entries = zip.entries().toList().map { it.name }
        assertTrue(entries.toString(), "CgmHistory.json" in entries && entries.any { it.endsWith(".xlog") })
        assertTrue(zip.getInputStream(zip.getEntry("CgmHistory.json")).reader().readText().contains("6.5"))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && dialogText().contains(app.getString(R.string.str_succ)) }

        // with the server unreachable, the wait ends in a failure tip
        Backend.stop()
        other.findViewById<View>(R.id.setting_log).performClick()
        // This is the same latest-dialog check as for success, now with the failure text.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && dialogText().contains(app.getString(R.string.log_upload_fail)) }
    }
}
