package com.zenlator.cgms.util

import com.zenlator.cgms.manager.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun downloadCgmDataInIo(){
          withContext(Dispatchers.IO) {
            // Null when no share user exists, else its id; runs on the IO dispatcher.
            if (UserManager.getShareUserEntity() == null) {
                EventUploadUtils.cgmUploadUpload.loadCgmData(null)
            } else {
                EventUploadUtils.cgmUploadUpload.loadCgmData(UserManager.getShareUserEntity()!!.id)
            }
          }
}
