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
    return dialog != null && dialog.isShowing && says(dialog.window!!.decorView, text)
}

private fun says(view: View, text: String): Boolean = view is TextView && view.text.toString() == text ||
    view is ViewGroup && (0 until view.childCount).any { says(view.getChildAt(it), text) }

/** Waits for the app to start an activity and returns its intent. */
fun AppTest.started(): Intent {
    waitFor { shadowOf(app).peekNextStartedActivity() != null }
    return nextStarted()!!
}
