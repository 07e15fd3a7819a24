package com.zenlator.cgms.widget.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zenlator.blecomm.controller.BleController

/**
 * Starts the BLE scan again after the delay it was queued with.
 */
class BleScanWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        BleController.startScan()
        return Result.success()
    }
}
