/*
 * A single shared instance schedules background work through WorkManager. It sets up a repeating
 * SignLossNotiWorker under the unique name "notify" that needs a network connection, a one-time
 * BleScanWorker after a given delay, and cancellation of all work. The methods hold no state, and
 * each call builds a new request.
 */
package com.zenlator.cgms.widget.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

class AidexWorkManager {

    companion object {
        private val instance = AidexWorkManager()

        fun instance() = instance
    }

    /**
     * 触发信号丢失通知
     */
    fun onNotifySignLoss(context: Context) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // 15 minutes is WorkManager's smallest allowed repeat interval; the initial delay also
        // holds the first run back by 15 minutes.
        val signLossWorkRequest = PeriodicWorkRequest.Builder(SignLossNotiWorker::class.java, 15, TimeUnit.MINUTES)
            .addTag("notify")
            .setInitialDelay(15, TimeUnit.MINUTES) //执行推迟15分钟
            .setConstraints(constraints)
            .build()
        // REPLACE cancels any queued "notify" work, so each call restarts the 15-minute wait
        // before the first notification.
        WorkManager.getInstance(context)?.enqueueUniquePeriodicWork(
            "notify",
            ExistingPeriodicWorkPolicy.REPLACE,
            signLossWorkRequest
        )
    }

    /**
     * 扫描广播
     **/
    fun onScanWork(context: Context, delaySec: Long) {
        // This request is not unique and has no constraints, so each call adds another scan to the
        // queue.
        val scanWorker = OneTimeWorkRequest.Builder(BleScanWorker::class.java)
            .setInitialDelay(delaySec, TimeUnit.SECONDS)
            .build()
        WorkManager.getInstance(context).enqueue(scanWorker)
    }

    /**
     * 取消所有任务
     **/
    fun cancelAllWork(context: Context) {
        // This cancels every job in the app's WorkManager, including work not queued by this
        // class.
        WorkManager.getInstance(context).cancelAllWork()
    }
}
