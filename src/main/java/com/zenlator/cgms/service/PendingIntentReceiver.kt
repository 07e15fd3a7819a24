package com.zenlator.cgms.service

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.cgms.constants.EventKey

/**
 * Receives the results of the PendingIntent scan (PdaBle.executeStartScan) and posts each one
 * with a scan record on BLE_RECEIVER, where PdaBle takes them up.
 */
class PendingIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val results: ArrayList<ScanResult>? =
            intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)
        results?.filter { it.scanRecord != null }?.forEach {
            LiveEventBus.get(EventKey.BLE_RECEIVER, ScanResult::class.java).post(it)
        }
    }
}
