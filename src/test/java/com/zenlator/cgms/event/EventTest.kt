/*
 * Checks that events entered in MainActivity are saved, listed, charted and uploaded. logTwo
 * drives the four event forms the same way; its parameters are the tab, the entity class, the
 * refusal toasts, the server kind, a name step and a value. fingerstick drives the blood-glucose
 * page instead. Both end in checkListedAndUploaded, which finds the text in the history tab and
 * then waits for the server's count. The helpers find views by walking the view tree, and click
 * idles the main looper after each click so posted work has run before the next assertion.
 */
package com.zenlator.cgms.event

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cgms.server.Backend
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.R
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity
import com.zenlator.cgms.entity.objectbox.event.DietEntity
import com.zenlator.cgms.entity.objectbox.event.EventEntity
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity
import com.zenlator.cgms.fragment.BgFragment
import com.zenlator.cgms.fragment.EventFragment
import com.zenlator.cgms.fragment.HistoryMainFragment
import com.zenlator.cgms.manager.ChartManager
import com.zenlator.cgms.util.EventUploadUtils
import com.zenlator.cgms.util.dateAndTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 23-27: a new user logs two events of each kind; they are stored, listed, charted and uploaded. */
class EventTest : AppTest() {
    /**
     * Set by start(), which every test calls first.
     */
    private lateinit var main: MainActivity

    @Test
    fun insulin() = logTwo(0, InsulinEntity::class.java, R.string.insulin_null, R.string.insulin_dosage_null, "insulin-record", { typeName("Lantus") }, "6")

    @Test
    fun diet() = logTwo(1, DietEntity::class.java, R.string.mealrark_null, R.string.diet_carbohydrate_null, "diet-record", { typeName("Rice") }, "45")

    @Test
    fun medication() = logTwo(2, MedicationEntity::class.java, R.string.medicineName_null, R.string.medicineDosage_null, "medication-record", { typeName("Aspirin") }, "100")

    @Test
    fun exercise() = logTwo(3, ExerciseEntity::class.java, R.string.intensity_null, R.string.exercise_duration_null, "exercise-record", {
        // the intensity comes from the server's dictionary, in an options wheel
        click(form().findViewById<View>(R.id.eiw_name).findViewById<View>(R.id.tv_value))
        // For exercise the name comes from a wheel instead of typing; the dialog must hold exactly
        // one NumberPicker or single() fails.
        wheels().single().value = 1
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_ok))
        "Moderate"
    }, "20")

    @Test
    fun aDietSavedAsItsTabIsLeftIsStored() {
        start()
        click(main.findViewById<View>(R.id.navigation_event))
        // The event tabs sit in EventFragment's event_nav bar.
        val tabs = fragment(EventFragment::class.java).requireView().findViewById<ViewGroup>(R.id.event_nav)
        clickText(tabs, main.getString(R.string.event_carbs))
        typeName("Rice")
        field(R.id.eiw_value).setText("45")
        // A performClick without idling: the tab switch follows at once, before the save's posted
        // work runs.
        form().findViewById<View>(R.id.bt_save).performClick()
        clickText(tabs, main.getString(R.string.event_insulin))
        // The chart's icon set gains its entry only once the save completes; the idle then flushes
        // what that completion posted.
        waitFor { ChartManager.instance().getIconSet().entryCount == 1 } // after the save's callback
        shadowOf(Looper.getMainLooper()).idle()
        // The diet must be stored even though its form was left straight after saving.
        assertEquals(1, box(DietEntity::class.java).count())
    }

    @Test
    fun fingerstick() {
        start()
        click(main.findViewById<View>(R.id.navigation_bg))
        val bg = fragment(BgFragment::class.java).requireView()
        val record = bg.findViewById<View>(R.id.button_record)
        click(record)
        // The first record press, before any scroll, must show a dialog asking for a scrolled
        // value.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(main.getString(R.string.bg_scroll_value)))
        for (pixels in listOf(10f, 30f)) {
            // Each drag moves the ruler's second child leftward by the given pixels, and the
            // record press that follows must confirm with the completed toast.
            drag(bg.findViewById<ViewGroup>(R.id.rw_number).getChildAt(1), pixels)
            click(record)
            assertEquals(main.getString(R.string.bg_record_completed), ShadowToast.getTextOfLatestToast())
        }
        waitFor { box(BloodGlucoseEntity::class.java).count() == 2L }
        // The stored values, in insertion order, must be 5.1 then 5.3.
        assertEquals(listOf(5.1f, 5.3f), box(BloodGlucoseEntity::class.java).all.map { it.bloodGlucose })
        waitFor { ChartManager.instance().getBgSet().entryCount >= 2 } // the chart is updated after the write
        assertEquals(2, ChartManager.instance().getBgSet().entryCount)
        checkListedAndUploaded("blood-glucose-record", "5.3")
    }

    /**
     * Refuses an entry without name, then saves the first preset at a time picked an hour back, then
     * refuses a typed name without value, and records it with a value, which makes it the newest preset.
     */
    private fun logTwo(tab: Int, type: Class<out EventEntity>, noName: Int, noValue: Int, kind: String, name: () -> String, value: String) {
        start()
        click(main.findViewById<View>(R.id.navigation_event))
        val tabs = fragment(EventFragment::class.java).requireView().findViewById<ViewGroup>(R.id.event_nav)
        // The tab index picks the label from insulin, carbs, medicine and exercise.
        clickText(tabs, main.getString(listOf(R.string.event_insulin, R.string.event_carbs, R.string.event_medicine, R.string.event_exercise)[tab]))
        // Saving the empty form must be refused with the no-name toast.
        click(form().findViewById<View>(R.id.bt_save))
        assertEquals(main.getString(noName), ShadowToast.getTextOfLatestToast())

        // The first row of the form's list is the first preset.
        click(form().findViewById<RecyclerView>(R.id.recycler).getChildAt(0))
        click(field(R.id.eiw_time))
        // DPAD_UP on the fourth wheel of the time dialog changes the picked time.
        wheels()[3].dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_ok))
        // The field's text after OK is what the stored time must format to.
        val picked = field(R.id.eiw_time).text.toString()
        click(form().findViewById<View>(R.id.bt_save))
        waitFor { box(type).count() == 1L }
        waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.save_complete) }
        assertEquals(picked, box(type).all.single().time.dateAndTime())
        // A completed save moves the pager to the history page.
        waitFor { main.findViewById<ViewPager>(R.id.viewpager).currentItem == MainActivity.HISTORY }

        click(main.findViewById<View>(R.id.navigation_event))
        // Returns the name now in the form, which must become the newest preset.
        val typed = name()
        click(form().findViewById<View>(R.id.bt_save))
        assertEquals(main.getString(noValue), ShadowToast.getTextOfLatestToast())
        field(R.id.eiw_value).setText(value)
        // The second record is made with button_record, not bt_save.
        click(form().findViewById<View>(R.id.button_record))
        waitFor { box(type).count() == 2L }
        // The first visible text in the preset list must become the typed name.
        waitFor { texts(form().findViewById(R.id.recycler)).take(1) == listOf(typed) }
        // Each saved event adds one icon to the chart.
        assertEquals(2, ChartManager.instance().getIconSet().entryCount)
        checkListedAndUploaded(kind, typed)
    }

    /** The user's history list shows the text; the sync's upload reaches the server with both records. */
    private fun checkListedAndUploaded(kind: String, text: String) {
        click(main.findViewById<View>(R.id.navigation_history))
        waitFor { texts(fragment(HistoryMainFragment::class.java).requireView()).any { text in it } }
        // Runs the upload directly rather than waiting for a sync.
        EventUploadUtils.upLocalLoadData()
        // The server must hold two records of this kind for PHONE.
        waitFor { Backend.recordCount(PHONE, kind) == 2 }
    }

    private fun start() {
        logIn()
        main = launch()
        // Waits for the HTTP calls that logging in and launching started.
        waitForHttp()
    }

    /**
     * Returns the first fragment of the class among MainActivity's fragments, and fails if there
     * is none.
     */
    private fun <T : Fragment> fragment(type: Class<T>): T =
        type.cast(main.supportFragmentManager.fragments.first { type.isInstance(it) })!!

    /** The form of the event tab shown. */
    private fun form(): View = fragment(EventFragment::class.java).childFragmentManager.fragments.last().requireView()

    /**
     * Each form item wraps its EditText under the id tv_value.
     */
    private fun field(id: Int): EditText = form().findViewById<View>(id).findViewById(R.id.tv_value)

    private fun typeName(name: String): String = name.also { field(R.id.eiw_name).setText(it) }

    private fun <T> box(type: Class<T>) = CgmsApplication.boxStore.boxFor(type)

    /**
     * The NumberPickers of the latest dialog in view-tree order, so an index picks a wheel by its
     * position.
     */
    private fun wheels(): List<NumberPicker> = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<NumberPicker>()

    /**
     * Pre-order: the root first, then each child's subtree in child order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Only shown TextViews that are not edit fields, so typed text does not count.
     */
    private fun texts(view: View): List<String> =
        views(view).filter { it is TextView && it.isShown && it !is EditText }.map { (it as TextView).text.toString() }

    private fun clickText(view: View, text: String) {
        var target: View = views(view).first { it is TextView && it.text.toString() == text }
        // Climbs from the text view to the first ancestor that has a click listener.
        while (!target.hasOnClickListeners()) target = target.parent as View
        click(target)
    }

    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun drag(view: View, pixels: Float) {
        val time = SystemClock.uptimeMillis()
        // Down at x 100, then a move and an up at 100 minus the pixels, all at y 5 with one
        // timestamp: a leftward drag.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 100f - pixels, MotionEvent.ACTION_UP to 100f - pixels)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 5f, 0))
        }
    }
}
