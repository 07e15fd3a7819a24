package com.zenlator.cgms.util

import com.zenlator.cgms.manager.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun downloadAllData(authorizationId: String) {
    withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher and does nothing unless a login was requested.
        if (UserManager.instance().hasRequestLogin()) {
            // The downloads run one after another in this order; a throw skips the rest.
            EventUploadUtils.insulinUpload.downloadData(authorizationId)
            EventUploadUtils.dietUpload.downloadData(authorizationId)
            EventUploadUtils.medicationUpload.downloadData(authorizationId)
            EventUploadUtils.exerciseUpload.downloadData(authorizationId)
            EventUploadUtils.bgRecordUpload.downloadData(authorizationId)
            EventUploadUtils.cgmHistoryUpload.downloadCgmData(authorizationId)
            LogUtils.debug("Event download")
        }
    }
}
