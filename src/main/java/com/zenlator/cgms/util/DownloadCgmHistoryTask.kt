package com.zenlator.cgms.util

import com.zenlator.cgms.manager.UserManager
import com.rxlife.coroutine.RxLifeScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Started with every sync (EventUploadUtils.downloadCgmData). One run at a time: while viewing a
 * followed user it downloads that user's records, then it fills up to 500 of the CGM rows still
 * missing (type 1 placeholders) of the user being viewed. A start while a run is active is dropped.
 */
object DownloadCgmHistoryTask {
    private var job: Job? = null

    fun startTasks() {
        if (job?.isActive == true) return
        job = RxLifeScope().launch({
            UserManager.getShareUserEntity()?.id?.let { EventUploadUtils.downloadAllData(it) }
            downloadCgmDataInIo()
        }, {
            LogUtils.debug("DownloadCgmHistoryTask error :${it.getMsg()}")
        })
    }

    suspend fun downloadCgmDataInIo() {
        withContext(Dispatchers.IO) {
            // Null when no share user exists, else its id; runs on the IO dispatcher.
            if (UserManager.getShareUserEntity() == null) {
                EventUploadUtils.cgmHistoryUpload.loadCgmData(null)
            } else {
                EventUploadUtils.cgmHistoryUpload.loadCgmData(UserManager.getShareUserEntity()!!.id)
            }
        }
    }
}
