/*
 * Opens either the transmitter serial entry screen or the transmitter settings list, and does
 * nothing when the context is null.
 */
package com.zenlator.cgms.activity.pair

import android.content.Context
import android.content.Intent

import com.zenlator.cgms.activity.settings.TransmitterSettingsActivity

fun startTransmitterSnActivity(context: Context?, pairImmediately: Boolean) {
    // The elvis return exits before any intent is built, so the context is non-null from here on.
    val intent = Intent(context ?: return, InputTransmitterActivity::class.java)
    intent.putExtra("immediately", pairImmediately)
    context?.startActivity(intent)
}

fun startSnListActivity(context: Context?) {
    val intent = Intent(context ?: return, TransmitterSettingsActivity::class.java)
    context?.startActivity(intent)
}
