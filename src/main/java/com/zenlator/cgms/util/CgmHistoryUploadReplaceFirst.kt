package com.zenlator.cgms.util

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity

internal class CgmHistoryUploadReplaceFirst(
    private val uploadData: CgmHistoryUploadUploadDataLambda,
    private val respList: BaseList<CgmHistoryEntity>?
) {

    operator fun invoke() {
        // Null respList or records skips the call; otherwise copies records with flag 1.
        respList?.records?.let {
            uploadData.upload.replaceEventDate(ArrayList(it), 1)
        }
    }
}
