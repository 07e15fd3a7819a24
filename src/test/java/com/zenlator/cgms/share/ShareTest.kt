/*
 * Robolectric tests of sharing. They cover granting another account access by phone number,
 * renaming and revoking those grants, and, on the follower's side, renaming, hiding and
 * unfollowing a followed user and viewing their readings. The helpers drive the real screens.
 * shareScreen opens Settings and its share item. shareWith adds a user through
 * ShareAddUserActivity. answer fills whichever input dialog is latest, and confirm presses OK on
 * the dialog fragment tagged "d3". Server state lives in Backend between steps, and each action
 * that reaches it is followed by waitForHttp before the screen is read.
 */
package com.zenlator.cgms.share

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cgms.server.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenlator.actionbar.ActionBarWidget
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.activity.ShareActivity
import com.zenlator.cgms.activity.ShareAddUserActivity
import com.zenlator.cgms.activity.settings.SettingsActivity
import com.zenlator.cgms.adapter.recyclerview.EventAdapter
import com.zenlator.cgms.adapter.recyclerview.ShareFollowAdapter
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.fragment.HomeFragment
import com.zenlator.cgms.fragment.TrendsFragmentV2
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.EventUploadUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

// Jobs 36-39: sharing my data with another account, and following theirs
class ShareTest : AppTest() {

    /**
     * Pre-order walk: the view itself, then each child's subtree in child order; a view that is
     * not a ViewGroup yields only itself.
     */
    private fun views(view: View): Sequence<View> =
        sequenceOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    private fun row(list: RecyclerView, position: Int): View {
        // findViewHolderForAdapterPosition gives null until that row has been laid out, so the !!
        // below runs only after the wait.
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads txt_name of every adapter item in order; the tests expect the share list to end with
     * the add row, whose name is empty.
     */
    private fun names(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.txt_name).text.toString() }

    /** Types into the latest input dialog and presses OK. */
    private fun answer(text: String) {
        // Searching the whole decor view finds the edit field and OK button without their ids;
        // single() throws if the dialog holds no edit field or more than one.
        val all = views(ShadowDialog.getLatestDialog().window!!.decorView).toList()
        all.filterIsInstance<EditText>().single().setText(text)
        // OK is matched by its text, and single() throws unless exactly one TextView (buttons
        // included) carries it.
        all.filterIsInstance<TextView>().single { it.text == app.getString(R.string.btn_ok) }.performClick()
    }

    /** Presses OK in the confirmation dialog. */
    private fun confirm(activity: FragmentActivity) {
        // The confirmation fragment is added asynchronously, so it is waited for before the cast.
        waitFor { activity.supportFragmentManager.findFragmentByTag("d3") != null }
        (activity.supportFragmentManager.findFragmentByTag("d3") as DialogFragment).dialog!!.findViewById<View>(R.id.bt_ok).performClick()
    }

    /** Settings, then its share item. */
    private fun shareScreen(): ShareActivity {
        launch<SettingsActivity>().findViewById<View>(R.id.siw_share).performClick()
        // launchNext gives the activity that the click above started.
        val share = launchNext() as ShareActivity
        waitForHttp()
        return share
    }

    private fun search(add: Activity, username: String) {
        add.findViewById<EditText>(R.id.et_content).setText(username)
        // Acts as the keyboard's search key, which starts the lookup.
        add.findViewById<EditText>(R.id.et_content).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitForHttp()
    }

    /** Through the share screen's add row, finds the user and authorises them under the alias. */
    private fun shareWith(username: String, alias: String) {
        val authorised = shareScreen().findViewById<RecyclerView>(R.id.list_share)
        // The last row is the add row.
        row(authorised, authorised.adapter!!.itemCount - 1).performClick()
        val add = launchNext() as ShareAddUserActivity
        search(add, username)
        // The first result's add icon opens the alias dialog that answer fills.
        row(add.findViewById(R.id.list_search), 0).findViewById<View>(R.id.img_add).performClick()
        answer(alias)
        // The add screen finishes once the grant is done, so a later shareScreen sees it.
        waitFor { add.isFinishing }
    }

    @Test
    fun grantingFindsTheUserByPhoneAndAuthorisesThemUnderAnAlias() {
        // FOLLOWER logs in before the default account, which is then the one that grants access.
        logIn(FOLLOWER)
        logIn()
        val authorised = shareScreen().findViewById<RecyclerView>(R.id.list_share)
        // With nothing shared yet, row 0 is the add row.
        row(authorised, 0).performClick()
        val add = launchNext() as ShareAddUserActivity
        search(add, "13900000000")
        assertEquals("No user has this phone number or email address", ShadowToast.getTextOfLatestToast())
        // An unknown number gives the toast and leaves the results list without an adapter.
        assertNull(add.findViewById<RecyclerView>(R.id.list_search).adapter)

        shareWith(FOLLOWER, "Bob")
        val list = shareScreen().findViewById<RecyclerView>(R.id.list_share)
        assertEquals(listOf("Bob", ""), names(list))
    }

    @Test
    fun theUsersIShareWithAreRenamedAndRevoked() {
        logIn(FOLLOWER)
        logIn()
        // A blank alias shows the username instead, as the assertion below expects.
        shareWith(FOLLOWER, " ")
        val share = shareScreen()
        val list = share.findViewById<RecyclerView>(R.id.list_share)
        assertEquals(FOLLOWER, names(list)[0])

        // Tapping the row itself opens the rename dialog.
        row(list, 0).performClick()
        answer("Bob")
        waitForHttp()
        assertEquals(listOf("Bob", ""), names(list))

        row(list, 0).findViewById<View>(R.id.txt_delete).performClick()
        confirm(share)
        waitForHttp()
        // Only the add row is left.
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun theUsersIFollowAreRenamedHiddenAndUnfollowed() {
        logIn(FOLLOWER)
        logIn()
        shareWith(FOLLOWER, "Bob")
        // Switches to the follower, who sees the sharer under the follow tab.
        logIn(FOLLOWER)
        val share = shareScreen()
        // The last pager title is the follow tab.
        views(share.findViewById(R.id.share_nav)).filterIsInstance<CommonPagerTitleView>().last().performClick()
        waitForHttp()
        val list = share.findViewById<RecyclerView>(R.id.list_follow)
        // The sharer is shown by phone, not by the alias Bob that only the sharer sees.
        assertEquals(listOf(PHONE), names(list))

        row(list, 0).findViewById<View>(R.id.txt_alias).performClick()
        answer("Mum")
        waitForHttp()
        assertEquals(listOf("Mum"), names(list))

        val visible = row(list, 0).findViewById<CompoundButton>(R.id.sw_visible)
        assertTrue(visible.isChecked)
        visible.performClick()
        waitForHttp()
        // Turning the visibility switch off sets hide on the adapter's item.
        assertTrue((list.adapter as ShareFollowAdapter).getData()[0].hide)

        row(list, 0).findViewById<View>(R.id.txt_delete).performClick()
        confirm(share)
        waitForHttp()
        // With its only followed user gone, the list container is hidden.
        assertEquals(View.GONE, share.findViewById<View>(R.id.ll_list).visibility)
    }

    @Test
    fun aFollowedUsersReadingsShowOnHomeHistoryAndTrendsWithTheirOwnTabsRefused() {
        logIn(FOLLOWER)
        logIn()
        val readings = CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java)
        // Two readings of types 7 and 10 from ten minutes ago, with indices 0 and 1; the trends
        // line at the end counts only one of them.
        readings.put(listOf(7, 10).mapIndexed { i, type ->
            CgmHistoryEntity().apply {
                eventType = type; eventData = 6f; eventIndex = i; deviceTime = Date(System.currentTimeMillis() - 600_000L)
                authorizationId = UserManager.instance().userID; updateRecordUUID()
            }
        })
        // Uploads directly instead of waiting for the service, then waits until the server holds
        // both records.
        EventUploadUtils.upLocalLoadData() // as MainService does every 20 s
        waitFor { Backend.recordCount(PHONE, "cgm-record") == 2 }
        shareWith(FOLLOWER, "Bob")
        logIn(FOLLOWER)

        val main = launch<MainActivity>()
        waitForHttp()
        // The action bar of the first attached fragment of the given class.
        fun bar(page: Class<*>) = main.supportFragmentManager.fragments.first { page.isInstance(it) }.requireView().findViewById<ActionBarWidget>(R.id.action_bar)
        // The home title opens a popup list of users, and row 1 switches to the sharer, whose
        // phone then becomes the title.
        bar(HomeFragment::class.java).title.performClick()
        val users = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler)
        row(users, 1).performClick()
        waitFor { bar(HomeFragment::class.java).title.text == PHONE }
        EventUploadUtils.downloadCgmData() // as MainService does every 10 s
        waitForHttp()

        main.findViewById<View>(R.id.navigation_history).performClick()
        val history = main.supportFragmentManager.findFragmentByTag("f0")!!.requireView()
        // Pull-to-refresh is imitated by down, move and up at y 0, 500 and 1000 sent straight to
        // the refresh view.
        history.findViewById<View>(R.id.refresh).let { pull ->
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
                pull.onTouchEvent(MotionEvent.obtain(0, 0, action, 0f, i * 500f, 0))
            }
        }
        // Waits until the history holds at least one row that is not a header.
        waitFor { (history.findViewById<RecyclerView>(R.id.recycler).adapter as EventAdapter).data.any { !it.isHeader } }

        main.findViewById<View>(R.id.navigation_trends).performClick()
        // Runs the pending fragment work before the action bar is read.
        shadowOf(Looper.getMainLooper()).idle()
        val trends = bar(TrendsFragmentV2::class.java)
        assertEquals(PHONE, trends.title.text.toString())
        // The right icon is hidden while another user's data is shown.
        assertEquals(View.GONE, trends.rightIcon.visibility)
        assertTrue(main.findViewById<TextView>(R.id.txt_cgms_mintor).text.endsWith(", 1 readings"))

        // The bg and event tabs are refused with the denied toast, and the reset makes each pass
        // read its own toast.
        for (refused in listOf(R.id.navigation_bg, R.id.navigation_event)) {
            main.findViewById<View>(refused).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(app.getString(R.string.denied), ShadowToast.getTextOfLatestToast())
            ShadowToast.reset()
        }
        // The refused tabs leave trends selected.
        assertEquals(R.id.navigation_trends, main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
    }

    companion object {
        const val FOLLOWER = "13800000002"
    }
}
