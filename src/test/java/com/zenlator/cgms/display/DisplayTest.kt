package com.zenlator.cgms.display

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.manager.UserManager
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** The display jobs' base: the user's CGM records, and MainActivity as Android opens it with its service. */
abstract class DisplayTest : AppTest() {

    /**
     * Stores CGM records of the user as CgmModel.storeHistories does: one per epoch millisecond given.
     * Records downloaded from the server carry its recordIndex, and are not uploaded again.
     */
    fun store(type: Int, times: List<Long>, sensor: Int = 1, fromServer: Boolean = false, value: (Int) -> Float) {
        CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java).put(times.mapIndexed { i, time ->
            CgmHistoryEntity().apply {
                eventType = type; deviceTime = Date(time); eventData = value(i); eventIndex = i + 1; sensorIndex = sensor
                deviceSn = SN; authorizationId = UserManager.instance().userID; updateRecordUUID()
                if (fromServer) recordIndex = i + 1L
            }
        })
    }

    /** MainActivity with the MainService it starts, on the given bottom tab. */
    fun openMain(tab: Int? = null): MainActivity {
        startMainService()
        val main = launch<MainActivity>()
        tab?.let { main.findViewById<View>(it).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    inline fun <reified T : Fragment> MainActivity.page(): T = supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** The texts of the views with this id under the view, in order. */
    fun texts(view: View, id: Int): List<String> = if (view.id == id && view is TextView) listOf(view.text.toString())
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it), id) } else listOf()

    companion object {
        const val SN = "A1B2C3"
        const val MINUTE = 60_000L
    }
}
