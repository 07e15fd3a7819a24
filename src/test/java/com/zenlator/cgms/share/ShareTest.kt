package com.zenlator.cgms.share

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.ShareActivity
import com.zenlator.cgms.activity.ShareAddUserActivity
import com.zenlator.cgms.activity.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Jobs 36-39: sharing my data with another account, and following theirs
class ShareTest : AppTest() {

    private fun views(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    private fun row(list: RecyclerView, position: Int): View {
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun names(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.txt_name).text.toString() }

    /** Types into the latest input dialog and presses OK. */
    private fun answer(text: String) {
        val all = views(ShadowDialog.getLatestDialog().window!!.decorView).toList()
        all.filterIsInstance<EditText>().single().setText(text)
        all.filterIsInstance<TextView>().single { it.text == app.getString(R.string.btn_ok) }.performClick()
    }

    /** Presses OK in the confirmation dialog. */
    private fun confirm(activity: FragmentActivity) {
        waitFor { activity.supportFragmentManager.findFragmentByTag("d3") != null }
        (activity.supportFragmentManager.findFragmentByTag("d3") as DialogFragment).dialog!!.findViewById<View>(R.id.bt_ok).performClick()
    }

    /** Settings, then its share item. */
    private fun shareScreen(): ShareActivity {
        launch<SettingsActivity>().findViewById<View>(R.id.siw_share).performClick()
        val share = launchNext() as ShareActivity
        waitForHttp()
        return share
    }

    private fun search(add: Activity, username: String) {
        add.findViewById<EditText>(R.id.et_content).setText(username)
        add.findViewById<EditText>(R.id.et_content).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitForHttp()
    }

    /** Through the share screen's add row, finds the user and authorises them under the alias. */
    private fun shareWith(username: String, alias: String) {
        val authorised = shareScreen().findViewById<RecyclerView>(R.id.list_share)
        row(authorised, authorised.adapter!!.itemCount - 1).performClick()
        val add = launchNext() as ShareAddUserActivity
        search(add, username)
        row(add.findViewById(R.id.list_search), 0).findViewById<View>(R.id.img_add).performClick()
        answer(alias)
        waitFor { add.isFinishing }
    }

    @Test
    fun grantingFindsTheUserByPhoneAndAuthorisesThemUnderAnAlias() {
        logIn(FOLLOWER)
        logIn()
        val authorised = shareScreen().findViewById<RecyclerView>(R.id.list_share)
        row(authorised, 0).performClick()
        val add = launchNext() as ShareAddUserActivity
        search(add, "13900000000")
        assertEquals("No user has this phone number or email address", ShadowToast.getTextOfLatestToast())
        assertNull(add.findViewById<RecyclerView>(R.id.list_search).adapter)

        shareWith(FOLLOWER, "Bob")
        val list = shareScreen().findViewById<RecyclerView>(R.id.list_share)
        assertEquals(listOf("Bob", ""), names(list))
    }

    companion object {
        const val FOLLOWER = "13800000002"
    }
}
