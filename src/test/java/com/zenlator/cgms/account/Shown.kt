package com.zenlator.cgms.account

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenlator.cgms.AppTest
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Whether the latest toast, or the dialog showing last, says the string. */
fun AppTest.shows(id: Int): Boolean {
    shadowOf(Looper.getMainLooper()).idle()
    val text = app.getString(id)
    if (ShadowToast.getTextOfLatestToast() == text) return true
    val dialog = ShadowDialog.getLatestDialog()
    return dialog != null && dialog.isShowing && views(dialog.window!!.decorView).any { it is TextView && it.text.toString() == text }
}

/** Waits for the app to start an activity and returns its intent. */
fun AppTest.started(): Intent {
    waitFor { shadowOf(app).peekNextStartedActivity() != null }
    return nextStarted()!!
}

/** The first view of the given type in the dialog showing last that the condition holds for. */
inline fun <reified T : View> AppTest.inDialog(crossinline condition: (T) -> Boolean = { true }): T {
    shadowOf(Looper.getMainLooper()).idle()
    return views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<T>().first { condition(it) }
}

fun views(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
