package com.zenlator.cgms.intent

import android.content.Intent
import com.zenlator.blecomm.entity.BleMessage

/**
 * The in-app broadcast of one transmitter message: action "com.zenlator.cgms.NOTIFICATION", extras
 * "sn" (the controller's serial number) and "message".
 */
class BleIntent(sn: String?, message: BleMessage) : Intent("com.zenlator.cgms.NOTIFICATION") {
    init {
        putExtra("sn", sn)
        putExtra("message", message)
    }
}
