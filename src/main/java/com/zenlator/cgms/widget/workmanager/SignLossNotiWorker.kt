package com.zenlator.cgms.widget.workmanager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zenlator.cgms.manager.TransmitterManager

/**
 * The periodic signal-loss check: the default transmitter raises its alert when nothing came from
 * it for too long.
 */
class SignLossNotiWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        val model = TransmitterManager.instance().defaultModel
        if (model != null && model.entity.accessId != null
            && System.currentTimeMillis() - model.lastAdvertiseTime > LOSS_MILLIS
        ) {
            model.messageLoss(applicationContext)
        }
        return Result.success()
    }

    companion object {
        private const val LOSS_MILLIS = 15 * 60 * 1000L
    }
}
