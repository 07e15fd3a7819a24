/*
 * Keeps CGM history rows in the local ObjectBox store in step with the server's record endpoint.
 * uploadData runs in two phases. First it posts rows that have no recordIndex, then it puts rows
 * marked dataStatus 1, and it feeds each server reply through replaceEventDate. If either phase
 * throws, it falls back to downloadData. downloadCgmData compares the local top recordIndex with
 * the first index the server returns, stores type 1 placeholder rows for the gap, and saves the
 * fetched records. loadCgmData later swaps those placeholders for server rows, up to 500 at a
 * time. Most queries filter on authorizationId and use the current user's ID when none is given.
 */
package com.zenlator.cgms.http.service.event.eventupload

import com.google.gson.GsonBuilder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.http.BasePageList
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity_
import com.zenlator.cgms.http.ResponseParser
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UserManager
import com.zenlator.cgms.util.EventUploadUtils
import com.zenlator.cgms.util.LogUtils
import com.rxlife.coroutine.RxLifeScope
import io.objectbox.Property
import io.objectbox.kotlin.equal
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * Binds the generic event uploader to CgmHistoryEntity's properties; entityBox, used throughout,
 * is inherited rather than declared here.
 */
class CgmHistoryUpload : EventUploadUtils.EventUpload<CgmHistoryEntity>() {

    /**
     * Base path for the POST and PUT array calls; list queries append /list, while list-recent is
     * addressed by its full path.
     */
    override val url: String
        get() = "/cgm-record"
    override val id: Property<CgmHistoryEntity>
        get() = CgmHistoryEntity_.idx
    override val recordIndex: Property<CgmHistoryEntity>
        get() = CgmHistoryEntity_.recordIndex
    override val recordUuid: Property<CgmHistoryEntity>
        get() = CgmHistoryEntity_.recordUuid
    override val authorizationId: Property<CgmHistoryEntity>
        get() = CgmHistoryEntity_.authorizationId
    /**
     * Reads the recordUuid value from an entity, unlike the recordUuid property above, which is
     * used only to build queries.
     */
    override val uuidValue: (CgmHistoryEntity) -> String
        get() = CgmHistoryEntity::recordUuid

    /**
     * Sends the JSON text as a POST array body; the anonymous ResponseParser subclass keeps the
     * generic type so the reply parses into a BaseList of entities.
     */
    override suspend fun postLocalData(json: String) : BaseList<CgmHistoryEntity> = RxHttp.postJsonArray(url).addAll(json)
        .toParser(object : ResponseParser<BaseList<CgmHistoryEntity>>() {}).await()

    /**
     * Same request as postLocalData but with PUT; uploadData uses it for rows already known to the
     * server (dataStatus 1).
     */
    suspend fun putLocalData(json: String) : BaseList<CgmHistoryEntity> = RxHttp.putJsonArray(url).addAll(json)
        .toParser(object : ResponseParser<BaseList<CgmHistoryEntity>>() {}).await()

    /**
     * Returns the highest non-null recordIndex for the given authorization, or for the current
     * user when null, and 0 when there are no such rows; for indexes 3, 7 and 5 it returns 7.
     */
    fun getMaxRecordIndex(authoriId: String?) : Long {
        if (authoriId != null) {
            val recordIndexes = entityBox.query().notNull(recordIndex).and().equal(authorizationId, authoriId)
                .build().property(recordIndex).findLongs()
            val recordIndexMax = recordIndexes.maxOrNull() ?: 0L
            LogUtils.data("getRemoteDataFirstCgm recordIndex Max :$recordIndexMax")
            return recordIndexMax
        }else{
            val recordIndexes = entityBox.query().notNull(recordIndex).equal(authorizationId, UserManager.instance().getUserID()).build().property(recordIndex).findLongs()
            val recordIndexMax = recordIndexes.maxOrNull() ?: 0L
            LogUtils.data("getRemoteDataFirstCgm recordIndex Max :$recordIndexMax")
            return recordIndexMax
        }
    }

    /**
     * Asks list-recent for records after the local maximum; the authorizationId parameter is left
     * out when null, and both values are concatenated into the query string as they are.
     */
    suspend fun getRemoteDataFirstCgm(authoriId: String?) : BasePageList<CgmHistoryEntity>{
        val recordIndexMax = getMaxRecordIndex(authoriId)
        return if (authoriId == null) {
            RxHttp.get("/cgm-record/list-recent?recordIndex="+recordIndexMax)
                .toParser(object : ResponseParser<BasePageList<CgmHistoryEntity>>() {})
                .await()
        }else{
            RxHttp.get("/cgm-record/list-recent?authorizationId="+authoriId+"&recordIndex="+recordIndexMax)
                .toParser(object : ResponseParser<BasePageList<CgmHistoryEntity>>() {})
                .await()
        }
    }

    /**
     * Resolves placeholders. The upper bound is the highest type 1 index, and the exclusive lower
     * bound is the highest type 0 index below it, clamped to 500 below the upper bound. For
     * example, with placeholders up to 1200 and the last real row at 300, the lower bound becomes
     * 700 and rows 701 to 1200 are requested.
     */
    suspend fun loadCgmData(authoriId: String?) {
        var userId : String?
        if (authoriId != null) {
            userId = authoriId
        }else{
            userId = UserManager.instance().getUserID()
        }
        var recordIndexes = entityBox.query().notNull(recordIndex).equal(authorizationId, userId)
            .equal(CgmHistoryEntity_.type, 1L)
            .build().property(recordIndex).findLongs()
        val targetRecordIndex = recordIndexes.maxOrNull() ?: 0L
        recordIndexes = entityBox.query().notNull(recordIndex).equal(authorizationId, userId)
            .equal(CgmHistoryEntity_.type, 0L)
            .less(CgmHistoryEntity_.recordIndex, targetRecordIndex)
            .build().property(recordIndex).findLongs()
        // Despite its name this is the largest type 0 index under the target, which becomes the
        // exclusive lower edge of the window, or 0 if none exists.
        var minRecordIndex = recordIndexes.maxOrNull() ?: 0L
        LogUtils.data("找到最大空数据的RecordIndex $targetRecordIndex")
        LogUtils.data("找到最小的RecordIndex $minRecordIndex")
        var maxRecordindex = targetRecordIndex
        // Request at most 500 records below the highest placeholder
        if(minRecordIndex + 500 < targetRecordIndex){
            minRecordIndex = targetRecordIndex - 500
        }
        // Nothing is requested when there is no placeholder (target 0) or the window is empty.
        if(minRecordIndex >= maxRecordindex){
            return
        }

        val resp = sysRemoteData(authoriId, minRecordIndex, maxRecordindex)
        run {
            if (resp.records.size != 0) {
                // The server sorts DESC, so reversing walks the records in ascending order. A
                // record is saved only over a matching placeholder and takes that placeholder's
                // idx, so put updates the existing row instead of inserting a new one. Records
                // with no placeholder are dropped.
                for (re in resp.records.reversed()) {
                    val placeholder =
                        entityBox.query().equal(CgmHistoryEntity_.recordIndex, re.recordIndex!!)
                            .equal(CgmHistoryEntity_.type, 1L)
                            .equal(CgmHistoryEntity_.authorizationId, userId).build()
                            .findFirst()
                    if (placeholder != null) {
                        re.idx = placeholder.idx
                        re.authorizationId = placeholder.authorizationId
                        entityBox.put(re)
                    }
                }
            } else {
                // An empty reply means the server has nothing in the window, so every row from
                // min+1 to max (701 to 1200 in the example) is switched to type 0 and will not be
                // requested again.
                LogUtils.data("如果数据库缺 minRecordIndex $minRecordIndex maxRecordindex $maxRecordindex")
                var idx = minRecordIndex + 1
                if(idx <= maxRecordindex){
                    do{
                        val row = entityBox.query().equal(CgmHistoryEntity_.recordIndex, idx).equal(CgmHistoryEntity_.authorizationId, userId).build().findFirst()
                        if (row != null) {
                            row.type = 0
                            entityBox.put(row)
                        }
                        idx++
                    } while (idx <= maxRecordindex)
                }
            }
        }
        // Tells the chart to refresh once placeholders are replaced or cleared.
        LiveEventBus.get<Boolean>("eventRefrashChart").post(true)
    }

    /**
     * Builds a single-quoted JSON-like filter: recordIndex above the exclusive min and at most the
     * inclusive max, newest first, with a page of 500 that matches the clamp in loadCgmData.
     */
    suspend fun sysRemoteData(
        authoriId: String?,
        minRecordIndex: Long,
        maxRecordindex: Long,
    ): BasePageList<CgmHistoryEntity> {
        val parameter : String
        if (authoriId != null) {
            parameter = """{'greaterThan':{'recordIndex':${minRecordIndex}},'sortOrder':DESC ,'lessEqual':{'recordIndex':${maxRecordindex}},'pageSize' : 500,'authorizationId' : ${authoriId}}"""
            }else{
            parameter = """{'greaterThan':{'recordIndex':${minRecordIndex}},'sortOrder':DESC ,'lessEqual':{'recordIndex':${maxRecordindex}},'pageSize' : 500}"""
        }
        return RxHttp.postJson(url+"/list")
            .addAll(parameter)
            .toParser(object : ResponseParser<BasePageList<CgmHistoryEntity>>() {})
            .await()
    }

    /**
     * Falls back to the current user's ID so every stored row carries an authorizationId even when
     * none is passed.
     */
    suspend fun downloadCgmData(authoriId: String?) {
        val userId: String? = authoriId ?: UserManager.instance().getUserID()
        LogUtils.data("获取远程数据userid $userId")
        var recordIndexes =
            entityBox.query().notNull(recordIndex).equal(authorizationId, userId).build()
                .property(recordIndex).findLongs()
        val localMaxRecordIndex = recordIndexes.maxOrNull() ?: 0L

        val remoteResponse: BasePageList<CgmHistoryEntity> = getRemoteDataFirstCgm(authoriId)
        val responseMinRecordIndex: Long =
            if (remoteResponse.records != null && remoteResponse.records.size != 0) {
                // The first returned record is treated as the lowest remote index; with no records
                // it is 0, so no gap is filled.
                remoteResponse.records[0].recordIndex!!
            } else {
                0L
            }

        LogUtils.data("本地最大的 recordindex $localMaxRecordIndex  服务器返回最小的recordIndex $responseMinRecordIndex")

        // A gap exists when the server's data starts above the local maximum. With local 10 and
        // remote 15, placeholders 11 to 14 are written. runInTxAsync queues the work, and its
        // callback ignores the result.
        if (localMaxRecordIndex < responseMinRecordIndex) {
            // Fill the gap between local and remote data with type 1 placeholder records
            CgmsApplication.boxStore.runInTxAsync({
                // A gap of exactly one index, as with local 10 and remote 12, yields the single
                // placeholder 11.
                if (localMaxRecordIndex + 1 == responseMinRecordIndex - 1) {
                    val cgmHistoryEntity = CgmHistoryEntity()
                    cgmHistoryEntity.recordIndex = localMaxRecordIndex + 1
                    cgmHistoryEntity.type = 1
                    cgmHistoryEntity.authorizationId = userId
                    entityBox.put(cgmHistoryEntity)
                }else{
                    // When the indexes are adjacent, as with local 10 and remote 11, the start 11
                    // exceeds the end 10 and nothing is written; the do-while would otherwise
                    // write one row.
                    if(localMaxRecordIndex + 1 > responseMinRecordIndex - 1){
                        return@runInTxAsync
                    }
                    var idx = localMaxRecordIndex + 1
                    do{
                        val cgmHistoryEntity = CgmHistoryEntity()
                        cgmHistoryEntity.recordIndex = idx
                        cgmHistoryEntity.type = 1
                        cgmHistoryEntity.authorizationId = userId
                        entityBox.put(cgmHistoryEntity)
                        idx++
                    } while (idx<= responseMinRecordIndex - 1)
                }
            }, { result, error -> })
        }
        LogUtils.data("本地最小的RecordIndex")
        // Uses the same response already compared above, so no second request is made.
        val data = remoteResponse!!.records
        LogUtils.data("集合 ：$data")

        // Both transactions are queued asynchronously, so the interval logged at the end covers
        // scheduling rather than the writes themselves.
        val start = Date().time / 1000
        LogUtils.data("开始 $start")

        // Tags every fetched record with the resolved user and stores the batch in one
        // transaction; the callback posts false to the chart event once the transaction has
        // finished.
        CgmsApplication.boxStore.runInTxAsync({
            remoteResponse.run {
                for (re in records) {
                    re.authorizationId = userId
                }
                this@CgmHistoryUpload.entityBox.put(this.records)
            }
        }, { result, error -> LiveEventBus.get("eventRefrashChart", Boolean::class.java).post(false) })

        val end = Date().time / 1000
        LogUtils.data("结束 ${end} 间隔 ${end - start}")
    }

    /**
     * Requests the next page of up to 500 records above the local maximum recordIndex, scoped to
     * authoriId when given and otherwise to the current user.
     */
    override suspend fun getRemoteData(authoriId: String?): BasePageList<CgmHistoryEntity> {
        val parameter : String
        if (authoriId != null) {
            val recordIndexes = entityBox.query().notNull(recordIndex).and().equal(
                authorizationId,
                authoriId
            ).build().property(recordIndex).findLongs()
            val max = recordIndexes.maxOrNull() ?: 0L
            parameter = """{'greaterThan':{'recordIndex':$max},'pageSize' : 500,'authorizationId' : ${authoriId}}"""
        }else{
            val recordIndexes = entityBox.query().notNull(recordIndex)
                .equal(authorizationId, UserManager.instance().getUserID()).build()
                .property(recordIndex).findLongs()
            val recordIndexMax = recordIndexes.maxOrNull() ?: 0L
            LogUtils.data("UPLOAD recordIndex Max :$recordIndexMax")
            parameter = """{'greaterThan':{'recordIndex':$recordIndexMax},'pageSize' : 500}"""
        }
        return RxHttp.postJson(url+"/list")
            .addAll(parameter)
            .toParser(object : ResponseParser<BasePageList<CgmHistoryEntity>>() {})
            .await()
    }


    /**
     * The first phase's POST reply must be applied before the second query runs, so that rows
     * indexed by it are seen; any exception in either phase reaches the error handler.
     */
    override fun uploadData() {
        RxLifeScope().launch({
            LogUtils.data("UPLOAD 简要数据数量开始")
            var entitys = ArrayList<CgmHistoryEntity>()
            // Takes the first 100 rows, in id order, that have not yet been given a recordIndex.
            var query = entityBox.query().isNull(recordIndex).and().equal(
                authorizationId,
                UserManager.instance().getUserID()
            )
                .order(id).build().find(0,100)
            query?.let{
                LogUtils.data("DEVICE QUERT SIZE ${it.size}")
                for ((index, data) in it.withIndex()) {
                    LogUtils.data("DEVICE idx ${data.idx} ,eventData :${data.eventData}")
                    data.eventData?.let {
                        // Values from 0.01 to 100 are rounded half-up to two places, so 5.678
                        // becomes 5.68; anything else, such as 150 or 0.005, becomes 0. Rounding
                        // through the string form avoids the float's binary expansion.
                        if ( it in 0.01f..100f) {
                            data.eventData = BigDecimal(data.eventData.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()
                        } else {
                            data.eventData = 0f
                        }
                    }
                    // Fills a missing deviceId from the default transmitter, which may itself be
                    // null.
                    data.deviceId ?: run {
                        data.deviceId = TransmitterManager.instance().getDefaultModel()?.deviceID
                    }
                    // Only the first row of the batch is numbered, as local max + 1 (41 becomes
                    // 42), or null when the user has no indexed rows yet.
                    if (index == 0) {
                        val recordIndexes = entityBox.query().notNull(recordIndex).and().equal(
                            authorizationId,
                            UserManager.instance().getUserID()
                        ).build().property(recordIndex).findLongs()
                        data.recordIndex = recordIndexes.maxOrNull()?.let { it+1 }
                        LogUtils.data("UPLOAD 上传 RecordIndex :${data.recordIndex}")
                    }
                    entitys.add(data)
                }
            }
            LogUtils.data("UPLOAD 简要数据数量 :${entitys.size}")
            if (entitys.size > 0) {
                // Dates are serialized with a zone offset, matching the format in every upload
                // body here.
                val eventBodyArray: String = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ssZ").create()
                    .toJson(entitys)
                LogUtils.data("UPLOAD 简要数据 :$eventBodyArray")
                var resp: BaseList<CgmHistoryEntity> = postLocalData(eventBodyArray)
                withContext(Dispatchers.IO) {
                    // Status 1 leaves dataStatus alone and only copies the server id and
                    // recordIndex onto matching rows, or inserts the unmatched ones.
                    resp?.records?.let { replaceEventDate(ArrayList(it), 1) }
                }
            }
            var entitys2 = ArrayList<CgmHistoryEntity>()
            // The second phase takes up to 100 indexed rows that have a server id and dataStatus
            // 1.
            val queryBuilder = entityBox.query().notNull(recordIndex).and().equal(
                CgmHistoryEntity_.authorizationId, UserManager.instance().getUserID()
            ).and().notNull(CgmHistoryEntity_.id).and().equal(
                CgmHistoryEntity_.dataStatus, 1
            ).order(id)
            queryBuilder.build().find(0,100)?.let {
                LogUtils.data("DEVICE QUERT SIZE ${it.size}")
                for ((index, data) in it.withIndex()) {
                    LogUtils.data("DEVICE idx ${data.idx} ,eventData :${data.eventData}")
                    data.eventData?.let { eventData ->
                        if (eventData in 0.01f..100f) {
                            data.eventData = BigDecimal(data.eventData.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()
                        } else {
                            data.eventData = 0f
                        }
                    }
                    data.deviceId?: run { data.deviceId = TransmitterManager.instance().getDefaultModel()?.deviceID }
                    // The index is cleared only on the object that gets serialized; these rows are
                    // not put back here.
                    data.recordIndex = null
                    entitys2.add(data)
                }
            }
            LogUtils.data("UPLOAD 原始数据数量 :${entitys2.size}")
            // Ends the coroutine when there is nothing to PUT, so no request is sent.
            if (entitys2.size <= 0) {
                return@launch
            }
            val eventBodyArray: String = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ssZ").create()
                .toJson(entitys2)
            LogUtils.data("UPLOAD 全部数据 :$eventBodyArray")

            val resp :  BaseList<CgmHistoryEntity> = putLocalData(eventBodyArray)
            withContext(Dispatchers.IO) {
                // Status 2 marks every matched local row dataStatus 2.
                resp?.records?.let { replaceEventDate(ArrayList(it), 2) }
            }
        }, {
            // Runs on any exception from either phase, logs it and starts downloadData on the IO
            // dispatcher in a new scope.
            LogUtils.debug("UPLOAD 上传出现异常 error :${it.message}")
            LogUtils.debug("UPLOAD 上传出现异常 开始下载数据")
            RxLifeScope().launch {
                withContext(Dispatchers.IO) {
                    downloadData()
                }
            }
        })
    }

    /**
     * Local rows are matched on sensorIndex, eventIndex, deviceTime and user. Every match is
     * updated, and a response row with no match is inserted as a new row. Each row is read and
     * written in one transaction, so raw values the transmitter sync stores meanwhile are kept.
     */
    override fun replaceEventDate(resp: MutableList<CgmHistoryEntity>, cgmStatus: Int, authorId:String?) {
        // A null or blank authorId falls back to the current user, and matching and stored rows
        // both use that value.
        val userId = if (authorId.isNullOrBlank()) UserManager.instance().getUserID() else authorId
        // Each response row gets its own transaction, so a failure affects only that row's read
        // and write.
        for (re in resp) CgmsApplication.boxStore.runInTx {
            val query =
                entityBox.query().equal(CgmHistoryEntity_.sensorIndex, re.sensorIndex)
                    .equal(CgmHistoryEntity_.eventIndex, re.eventIndex)
                    .equal(CgmHistoryEntity_.deviceTime, re.deviceTime)
                    .equal(CgmHistoryEntity_.authorizationId, userId)
                    .orderDesc(CgmHistoryEntity_.idx).build().find()
            // Rows with several matches are all updated, newest idx first.
            if (query != null && query.size > 0) {
                for (entity in query) {
                    // Status 1 keeps dataStatus, 2 forces it to 2, and 3 sets 0 when both raw
                    // fields of the reply are null and 2 otherwise; other values leave it alone.
                    when (cgmStatus) {
                        1 -> {}
                        2 -> {
                            entity.dataStatus = 2
                        }
                        3 -> {
                            entity.dataStatus = if (re.rawData1 == null && re.rawData2 == null) 0 else 2
                        }
                        else -> {}
                    }
                    // An existing server id is never overwritten; it is only filled when missing.
                    if (entity.id == null && re.id != null) {
                        entity.id = re.id
                    }
                    if (re.recordIndex != null) entity.recordIndex = re.recordIndex
                    // After merging, a row with no index from either side gets 0, so it leaves the
                    // isNull(recordIndex) upload set.
                    entity.recordIndex ?: run { entity.recordIndex = 0L }
                    entity.authorizationId = userId
                    entityBox.put(entity)
                }
            } else {
                // A new row keeps the server's dataStatus under status 1; under 2 or 3 it follows
                // the raw-data rule above.
                if (cgmStatus == 2 || cgmStatus == 3) {
                    re.dataStatus = if (re.rawData1 == null && re.rawData2 == null) 0 else 2
                }
                re.recordIndex ?: run { re.recordIndex = 0L }
                re.authorizationId = userId
                entityBox.put(re)
            }
        }
    }

    /**
     * Applies the same selection and normalization as uploadData without sending. Status 0 picks
     * unindexed rows and numbers the first, and status 1 picks dataStatus 1 rows and clears their
     * index. Any other status applies no filter, then numbers the first row as status 0 does. At
     * most 100 rows are returned.
     */
    fun getLocalData(status: Int = 0): List<CgmHistoryEntity> {
        var entitys = ArrayList<CgmHistoryEntity>()
        val queryBuilder = entityBox.query()
        when (status) {
            0 -> {
                queryBuilder.isNull(recordIndex).and().equal(
                    authorizationId,
                    UserManager.instance().getUserID()
                )
            }
            1 -> {
                queryBuilder.notNull(recordIndex).and().equal(
                    authorizationId,
                    UserManager.instance().getUserID()
                ).and().notNull(CgmHistoryEntity_.id).and().equal(CgmHistoryEntity_.dataStatus, 1)
            }
            else -> {}
        }
        queryBuilder.order(id)
        queryBuilder.build().find(0, 100)?.let {
            LogUtils.data("DEVICE QUERT SIZE ${it.size}")
            for ((index, data) in it.withIndex()) {
                LogUtils.data("DEVICE idx ${data.idx} ,eventData :${data.eventData}")
                data.eventData?.let { eventData ->
                    if (eventData in 0.01f..100f) {
                        data.eventData = BigDecimal(data.eventData.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat()
                    } else {
                        data.eventData = 0f
                    }
                }
                data.deviceId?: run { data.deviceId = TransmitterManager.instance().getDefaultModel()?.deviceID }
                if (status == 1) {
                    data.recordIndex = null
                } else {
                    if (index == 0) {
                        val recordIndexes = entityBox.query().notNull(recordIndex).and().equal(
                                authorizationId,
                                UserManager.instance().getUserID()
                            ).build().property(recordIndex).findLongs()
                        data.recordIndex = recordIndexes.maxOrNull()?.let { it+1 }
                        LogUtils.data("UPLOAD 上传 RecordIndex :${data.recordIndex}")
                    }
                }

                entitys.add(data)
            }
        }
        return entitys
    }
}
