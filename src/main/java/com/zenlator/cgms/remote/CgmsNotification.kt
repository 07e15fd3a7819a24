/*
 * Builds the custom notification view from R.layout.remoteviews_notification. Tapping the notice
 * area opens MainActivity, and setGlucose fills in the time, the reading and the unit text.
 */
package com.zenlator.cgms.remote

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.RemoteViews

import com.zenlator.cgms.R
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.manager.UnitManager
import com.zenlator.cgms.util.toGlucoseString

class CgmsNotification(val context: Context, packageName: String) : RemoteViews(
    packageName,
    R.layout.remoteviews_notification
) {

    init {
        // With request code 5 and FLAG_UPDATE_CURRENT, an existing matching pending intent is
        // reused with its extras replaced instead of a new one being created.
        setOnClickPendingIntent(
            R.id.notice,
            PendingIntent.getActivity(
                context,
                5,
                Intent(
                    context,
                    MainActivity::class.java
                ),
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
    }



    fun setGlucose(datetime: String, glucose: Float?) {
        setTextViewText(R.id.tv_time, datetime)

        // Shows "-" both when no reading is given and when toGlucoseString returns null. The unit
        // label follows UnitManager's current unit.
        setTextViewText(
            R.id.tv_glucose,
            if (glucose != null) glucose.toGlucoseString(context.resources) ?: "-" else "-"
        )
        setTextViewText(R.id.tv_unit, UnitManager.glucoseUnit.getText())
    }


    fun setPic(bitmap: Bitmap) {
    }
}
