package com.zenlator.cgms.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity_
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UserManager
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.math.BigDecimal

/**
 * Uploads the current user's CGM history in two passes of at most 100 records each, oldest id
 * first: new records by POST, then flagged records by PUT.
 */
internal class CgmHistoryUploadData(
    private val upload: EventUploadUtils.CgmHistoryUpload,
) {
    suspend fun run() {
        run {
            LogUtils.data("UPLOAD 简要数据数量开始")
            val daoCgmHistoryList = ArrayList<CgmHistoryEntity>()
            val cgmHistoryQueryBuilder: QueryBuilder<CgmHistoryEntity> = upload.entityBox.query()
            // New records are those with no recordIndex yet, limited to the logged-in user.
            cgmHistoryQueryBuilder.isNull(upload.recordIndex).and()
                .equal(upload.authorizationId, UserManager.instance().userID)
            val cgmHistoryQuery: Query<CgmHistoryEntity> =
                cgmHistoryQueryBuilder.order(upload.id).build()
            val daoCgmHistorys = cgmHistoryQuery.find(0, 100)
            var index = 0
            daoCgmHistorys?.let {
                LogUtils.data("DEVICE QUERT SIZE " + daoCgmHistorys.size)
                for (daoCgmHistory in daoCgmHistorys) {
                    LogUtils.data("DEVICE idx " + daoCgmHistory.idx + " ,eventData :" + daoCgmHistory.eventData)
                    val dataToDouble = daoCgmHistory.eventData
                    if (dataToDouble != null) {
                        // Values in 0.01..100 are rounded half-up to two decimals via their string
                        // form, so 5.678f becomes 5.68. Anything else, including 0 and negatives,
                        // is sent as 0.
                        daoCgmHistory.eventData = if (dataToDouble in 0.01f..100f) {
                            BigDecimal(daoCgmHistory.eventData.toString()).setScale(
                                2,
                                BigDecimal.ROUND_HALF_UP
                            ).toFloat()
                        } else {
                            0f
                        }
                    }
                    // Records without a device fall back to the default transmitter's id, which
                    // may itself be null.
                    if (null == daoCgmHistory.deviceId) {
                        daoCgmHistory.deviceId =
                            TransmitterManager.instance().defaultModel?.deviceID
                    }
                    // Only the first record gets the next record index after the highest one stored
                    if (index == 0) {
                        val queryCginBuilder = upload.entityBox.query()
                        queryCginBuilder.notNull(upload.recordIndex).and()
                            .equal(upload.authorizationId, UserManager.instance().userID)
                        val indexLong = queryCginBuilder.build().property(upload.recordIndex).findLongs()
                        // A stored maximum of 41 gives 42. If this user has no indexed record yet,
                        // maxOrNull is null and the index stays null.
                        daoCgmHistory.recordIndex = indexLong.maxOrNull()?.plus(1L)
                        LogUtils.data("UPLOAD 上传 RecordIndex :" + daoCgmHistory.recordIndex)
                    }
                    daoCgmHistoryList.add(daoCgmHistory)
                    index++
                }
            }
            LogUtils.data("UPLOAD 简要数据数量 :" + daoCgmHistoryList.size)
            if (!daoCgmHistoryList.isNullOrEmpty()) {
                val gson = GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ssZ")
                    .create()
                // Date fields serialize with a numeric zone offset such as +0800.
                val rawArr = gson.toJson(daoCgmHistoryList)
                LogUtils.data("UPLOAD 简要数据 :$rawArr")
                // If this call throws, run() ends here and the PUT pass below never runs.
                var postResult = upload.postLocalData(rawArr)
                withContext(Dispatchers.IO) {
                    upload.uploadPostResult(postResult)
                }
            }
        }
        run {
            val daoCgmHistoryList = ArrayList<CgmHistoryEntity>()
            val cgmHistoryQueryBuilder: QueryBuilder<CgmHistoryEntity> = upload.entityBox.query()
            // Only records that already have an index and dataStatus 1 are sent again.
            cgmHistoryQueryBuilder.notNull(upload.recordIndex).and()
                .equal(upload.authorizationId, UserManager.instance().userID).and()
                .notNull(CgmHistoryEntity_.id).and()
                .equal(CgmHistoryEntity_.dataStatus, 1L)
            val query: Query<CgmHistoryEntity> =
                cgmHistoryQueryBuilder.order(upload.id).build()
            val daoCgmHistorys = query.find(0, 100)
            daoCgmHistorys?.let {
                LogUtils.data("DEVICE QUERT SIZE " + daoCgmHistorys.size)
                for (daoCgmHistory in daoCgmHistorys) {
                    LogUtils.data("DEVICE idx " + daoCgmHistory.idx + " ,eventData :" + daoCgmHistory.eventData)
                    val dataToDouble = daoCgmHistory.eventData
                    if (dataToDouble != null) {
                        daoCgmHistory.eventData = if (dataToDouble in 0.01f..100f) {
                            BigDecimal(daoCgmHistory.eventData.toString()).setScale(
                                2,
                                BigDecimal.ROUND_HALF_UP
                            ).toFloat()
                        } else {
                            0f
                        }
                    }
                    if (null == daoCgmHistory.deviceId) {
                        daoCgmHistory.deviceId =
                            TransmitterManager.instance().defaultModel?.deviceID
                    }
                    // The index is cleared in memory before serializing, so the PUT body carries
                    // no recordIndex.
                    daoCgmHistory.recordIndex = null
                    daoCgmHistoryList.add(daoCgmHistory)
                }
            }
            LogUtils.data("UPLOAD 原始数据数量 :" + daoCgmHistoryList.size)
            // This return leaves run() itself. It is the last step, so nothing is skipped.
            if (daoCgmHistoryList.isNullOrEmpty()) return
            val gson: Gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ssZ")
                .create()
            val rawArr = gson.toJson(daoCgmHistoryList)
            LogUtils.data("UPLOAD 全部数据 :$rawArr")
            var putResult = upload.putLocalData(rawArr)
            withContext(Dispatchers.IO) {
                upload.uploadPutResult(putResult)
            }
        }
    }
}
