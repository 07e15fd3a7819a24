package com.zenlator.cgms.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.http.BasePageList
import com.zenlator.cgms.entity.objectbox.CalerateEntity
import com.zenlator.cgms.entity.objectbox.CalerateEntity_
import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity
import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity_
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity_
import com.zenlator.cgms.entity.objectbox.event.DietEntity
import com.zenlator.cgms.entity.objectbox.event.DietEntity_
import com.zenlator.cgms.entity.objectbox.event.EventEntity
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity_
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity_
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity_
import com.zenlator.cgms.manager.TransmitterManager
import com.zenlator.cgms.manager.UserManager
import com.rxlife.coroutine.RxLifeScope
import io.objectbox.Box
import io.objectbox.Property
import io.objectbox.kotlin.equal
import java.lang.reflect.ParameterizedType
import java.math.BigDecimal
import java.text.DecimalFormat
import rxhttp.toResponse
import rxhttp.wrapper.param.RxHttp

/**
 * Holds one uploader per record type. Each is built once, when this object is first used, and
 * reused for every sync.
 */
object EventUploadUtils {
    private var insulinUpload: InsulinUpload = InsulinUpload()
    private var dietUpload: DietUpload = DietUpload()
    private var medicationUpload: MedicationUpload = MedicationUpload()
    private var exerciseUpload: ExerciseUpload = ExerciseUpload()
    /**
     * This is the CgmHistoryUpload from the http.service.event.eventupload package, not the nested
     * class of the same name below.
     */
    private var cgmUploadUpload: com.zenlator.cgms.http.service.event.eventupload.CgmHistoryUpload =
        com.zenlator.cgms.http.service.event.eventupload.CgmHistoryUpload()
    private var bgUploadUpload: BgRecordUpload = BgRecordUpload()

    fun downloadCgmData() {
        LogUtils.data("同步数据")
        if (UserManager.instance().isLogin) {
            // downloadAllData starts its own coroutine and returns at once. So the upload and the
            // history task below start without waiting for the download to finish.
            RxLifeScope().launch {
                downloadAllData {}
                upLocalLoadData()
                DownloadCgmHistoryTask.startTasks()
            }
        }
    }

    /**
     * Does nothing when no user is logged in. Each uploader starts its own coroutine, so the six
     * uploads run independently and one failing does not stop the others.
     */
    fun upLocalLoadData() {
        if (UserManager.instance().isLogin) {
            insulinUpload.uploadData()
            dietUpload.uploadData()
            medicationUpload.uploadData()
            exerciseUpload.uploadData()
            bgUploadUpload.uploadData()
            cgmUploadUpload.uploadData()

            // This branch only writes a log line; nothing about the transmitter is uploaded here.
            if (TransmitterManager.instance().defaultModel != null
                && TransmitterManager.instance().defaultModel?.deviceID != null
            ) {
                TransmitterManager.instance().defaultModel!!.entity?.let {
                    LogUtils.debug("UPLOAD  TRANSMITTER :" + Gson().toJson(it))
                }
            } else {
                LogUtils.debug("deviceID null")
            }
        }
    }

    /**
     * Removes every row of all six types, whatever user owns it. Calibration records are not
     * touched.
     */
    fun deleteDatabase() {
        LogUtils.debug("Event delete")
        insulinUpload.deleteAllData()
        dietUpload.deleteAllData()
        medicationUpload.deleteAllData()
        cgmUploadUpload.deleteAllData()
        exerciseUpload.deleteAllData()
        bgUploadUpload.deleteAllData()
    }

    /**
     * The downloads run one after another in a single coroutine, so an error in one skips the
     * rest. onCallback is passed as the finally block, so it runs after both success and failure.
     */
    fun downloadAllData(
        authorizationId: String? = null,
        onCallback: () -> Unit
    ) {
        RxLifeScope().launch(
            {
                insulinUpload.downloadData(authorizationId)
                dietUpload.downloadData(authorizationId)
                medicationUpload.downloadData(authorizationId)
                exerciseUpload.downloadData(authorizationId)
                bgUploadUpload.downloadData(authorizationId)
                cgmUploadUpload.downloadData(authorizationId)
            },
            {
                LogUtils.debug("DOWWNLOAD FAILED:${it.getMsg()}")
            },
            {
            },
            {
                onCallback.invoke()
            }
        )
    }

    /**
     * T must be fixed by a direct subclass, as in InsulinUpload : EventUpload<InsulinEntity>().
     * The init block reads it from the generic superclass, and the cast fails for a subclass
     * without a concrete type argument.
     */
    abstract class EventUpload<T : EventEntity> {
        private val clazz: Class<T>
        val entityBox: Box<T>
        private val cgmHistoryBox: Box<CgmHistoryEntity>
        var defaultList: List<T>? = null

        init {
            val superType = this::class.java.genericSuperclass as ParameterizedType
            clazz = superType.actualTypeArguments[0] as Class<T>
            entityBox = CgmsApplication.boxStore.boxFor(clazz)
            cgmHistoryBox = CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java)
        }

        fun deleteAllData() {
            entityBox.removeAll()
        }

        /**
         * Sends every row of the current user that has no recordIndex yet, ordered by id. Any
         * error is logged and dropped, so the rows stay pending and are sent again on the next
         * call.
         */
        open fun uploadData() {
            RxLifeScope().launch({
                var temp: MutableList<T> = mutableListOf<T>()
                val data: List<T>? =
                    entityBox.query().isNull(recordIndex)
                        .and().equal(authorizationId, UserManager.instance().userID)
                        .order(id).build().find()
                if (data != null) {
                    temp.addAll(data)
                }

                if (temp.size > 0) {
                    val recordIndex =
                        entityBox.query().notNull(recordIndex).and()
                            .equal(authorizationId, UserManager.instance().userID).build()
                            .property(recordIndex).findLongs().maxOrNull()
                    LogUtils.data("recordIndex :" + recordIndex)
                    // Only the first pending row gets an index: the highest stored recordIndex
                    // plus one, e.g. 41 gives 42. It stays null when no row has one yet. The other
                    // rows go out with null.
                    temp[0].recordIndex = recordIndex?.plus(1)
                    // Dates are written with a zone offset, e.g. "2024-01-05 08:30:00+0800".
                    val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ssZ").create()
                    val json = gson.toJson(temp)
                    val resp = postLocalData(json)
                    resp.records?.let {
                        val mutableList = ArrayList(it)
                        // The records the server returns are merged back by recordUuid. This gives
                        // them a non-null recordIndex, so they drop out of the pending query
                        // above.
                        replaceEventDate(mutableList)
                    }
                }
            }, {
                LogUtils.debug("uploadData ${it.getMsg()}")
            })
        }

        /**
         * Each call fetches one page of at most 500 records above the highest local recordIndex.
         * Status 3 only matters to CgmHistoryUpload, which uses it to set dataStatus.
         */
        suspend fun downloadData(authorizationId: String? = null) {
            LogUtils.data("获取远程数据downloadData userid " + authorizationId)
            val resp = getRemoteData(authorizationId)
            replaceEventDate(ArrayList(resp.records), 3, authorizationId)
            // Recurses while records remain, e.g. page 1 × 500 < 1200 fetches again. The next call
            // rebuilds greaterThan from the rows just stored, so it moves past this page.
            if (resp.pageInfo.currentPage * resp.pageInfo.pageSize < resp.pageInfo.totalCount) {
                downloadData(authorizationId)
            }
        }

        /**
         * Same selection and index assignment as uploadData, but nothing is sent. The assigned
         * recordIndex exists only on the returned objects until they are put.
         */
        fun getLocalDataList(): MutableList<T> {
            var temp: MutableList<T> = mutableListOf<T>()
            val data: List<T>? =
                entityBox.query().isNull(recordIndex)
                    .and().equal(authorizationId, UserManager.instance().userID)
                    .order(id).build().find()
            if (data != null) {
                temp.addAll(data)
            }

            if (temp.size > 0) {
                val recordIndex =
                    entityBox.query().notNull(recordIndex).and()
                        .equal(authorizationId, UserManager.instance().userID).build()
                        .property(recordIndex).findLongs().maxOrNull()
                LogUtils.data("recordIndex :" + recordIndex)
                temp[0].recordIndex = recordIndex?.plus(1)
            }

            return temp
        }

        /**
         * Matches on recordUuid. An existing row keeps its stored fields and takes only the
         * incoming recordIndex. A new record is stored as received.
         */
        open fun replaceEventDate(
            resp: MutableList<T>,
            cgmStatus: Int = 0,
            authorId: String? = null
        ) {
            for (d in resp) {
                //数据重复话，替换
                val dc =
                    entityBox.query().equal(recordUuid, uuidValue(d)).build().findFirst()
                if (dc != null) {
                    dc.recordIndex = d.recordIndex
                    // A null index becomes 0. This keeps the row out of the isNull(recordIndex)
                    // pending query, so it is not uploaded again.
                    if (dc.recordIndex == null) {
                        dc.recordIndex = 0
                    }
                    d.authorizationId = authorId ?: UserManager.instance().userID
                    entityBox.put(dc)
                } else {
                    if (d.recordIndex == null) {
                        d.recordIndex = 0
                    }
                    d.authorizationId = authorId ?: UserManager.instance().userID
                    entityBox.put(d)
                }
            }
        }

        abstract val url: String

        abstract val recordIndex: Property<T>

        /**
         * Key used by replaceEventDate to find an already stored copy of a record.
         */
        abstract val uuidValue: (T) -> String

        abstract val id: Property<T>
        abstract val recordUuid: Property<T>
        abstract val authorizationId: Property<T>

        abstract suspend fun postLocalData(json: String): BaseList<T>

        abstract suspend fun getRemoteData(authorizationId: String? = null): BasePageList<T>

    }

    class CalerateUpload : EventUpload<CalerateEntity>() {
        override val url: String
            get() = "/cgm-cal-record"

        override val id: Property<CalerateEntity>
            get() = CalerateEntity_.id

        override val recordUuid: Property<CalerateEntity>
            get() = CalerateEntity_.recordUuid

        override val authorizationId: Property<CalerateEntity>
            get() = CalerateEntity_.authorizationId

        override val recordIndex: Property<CalerateEntity>
            get() = CalerateEntity_.recordIndex

        override val uuidValue: (CalerateEntity) ->
        String
            get() = { it.recordUuid }

        override suspend fun postLocalData(json: String): BaseList<CalerateEntity> {
            return RxHttp.postJsonArray(url)
                .addAll(json).toResponse<BaseList<CalerateEntity>>().await()
        }

        /**
         * greaterThan is the highest stored recordIndex, or 0 when none is stored, so an empty box
         * asks for everything. With an authorization id, only that user's rows count toward the
         * maximum, and the id is sent too.
         */
        override suspend fun getRemoteData(authoriId: String?): BasePageList<CalerateEntity> {
            LogUtils.data("Cale getRemoteData")
            val params: String
            if (authoriId != null) {
                val greaterThan =
                    entityBox.query()
                        .notNull(recordIndex).and().equal(authorizationId, authoriId).build()
                        .property(recordIndex).findLongs().maxOrNull() ?: 0
                params =
                    """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500,'authorizationId' : ${authoriId}}"""
            } else {
                val greaterThan =
                    entityBox.query().notNull(recordIndex).build().property(recordIndex).findLongs()
                        .maxOrNull() ?: 0
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }

            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<CalerateEntity>>().await()

        }

        /**
         * Posts the given list as is, with no recordIndex assigned and no pending query. An empty
         * list sends nothing. Errors are logged and dropped.
         */
        fun onCalerate(list: MutableList<CalerateEntity>) {
            RxLifeScope().launch({
                if (list.size > 0) {
                    val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ssZ").create()
                    val json = gson.toJson(list)
                    val resp = postLocalData(json)
                    resp.records?.let { it1 -> replaceEventDate(ArrayList(it1)) }
                }
            }, {
                LogUtils.debug("onCalerate ${it.getMsg()}")
            })

        }

    }

    class InsulinUpload : EventUpload<InsulinEntity>() {
        override val url: String
            get() = "/insulin-record"
        override val id: Property<InsulinEntity>
            get() = InsulinEntity_.idx
        override val recordUuid: Property<InsulinEntity>
            get() = InsulinEntity_.recordUuid
        override val authorizationId: Property<InsulinEntity>
            get() = InsulinEntity_.authorizationId
        override val recordIndex: Property<InsulinEntity>
            get() = InsulinEntity_.recordIndex

        override val uuidValue: (InsulinEntity) -> String
            get() = { it.recordUuid }

        override suspend fun postLocalData(json: String): BaseList<InsulinEntity> {
            return RxHttp.postJsonArray(url)
                .addAll(json).toResponse<BaseList<InsulinEntity>>().await()
        }

        override suspend fun getRemoteData(authoriId: String?): BasePageList<InsulinEntity> {
            val params: String
            if (authoriId != null) {
                val greaterThan =
                    entityBox.query()
                        .notNull(recordIndex).and().equal(authorizationId, authoriId).build()
                        .property(recordIndex).findLongs().maxOrNull() ?: 0
                params =
                    """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500,'authorizationId' : ${authoriId}}"""
            } else {
                val greaterThan =
                    entityBox.query().notNull(recordIndex).build().property(recordIndex).findLongs()
                        .maxOrNull() ?: 0
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }
            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<InsulinEntity>>().await()
        }
    }

    class BgRecordUpload : EventUpload<BloodGlucoseEntity>() {
        override val url: String
            get() = "/blood-glucose-record"
        override val id: Property<BloodGlucoseEntity>
            get() = BloodGlucoseEntity_.idx
        override val recordIndex: Property<BloodGlucoseEntity>
            get() = BloodGlucoseEntity_.recordIndex
        override val recordUuid: Property<BloodGlucoseEntity>
            get() = BloodGlucoseEntity_.recordUuid

        override val authorizationId: Property<BloodGlucoseEntity>
            get() = BloodGlucoseEntity_.authorizationId
        override val uuidValue: (BloodGlucoseEntity) -> String
            get() = { it.recordUuid }

        override suspend fun postLocalData(json: String): BaseList<BloodGlucoseEntity> {
            return RxHttp.postJsonArray(url)
                .addAll(json).toResponse<BaseList<BloodGlucoseEntity>>().await()
        }

        override suspend fun getRemoteData(authoriId: String?): BasePageList<BloodGlucoseEntity> {
            val params: String
            if (authoriId != null) {
                val greaterThan =
                    entityBox.query()
                        .notNull(recordIndex).and().equal(authorizationId, authoriId).build()
                        .property(recordIndex).findLongs().maxOrNull() ?: 0
                params =
                    """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500,'authorizationId' : ${authoriId}}"""
            } else {
                val greaterThan =
                    entityBox.query().notNull(recordIndex).build().property(recordIndex).findLongs()
                        .maxOrNull() ?: 0
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }
            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<BloodGlucoseEntity>>().await()
        }
    }

    class DietUpload : EventUpload<DietEntity>() {
        override val url: String
            get() = "/diet-record"
        override val id: Property<DietEntity>
            get() = DietEntity_.idx
        override val recordIndex: Property<DietEntity>
            get() = DietEntity_.recordIndex
        override val recordUuid: Property<DietEntity>
            get() = DietEntity_.recordUuid

        override val authorizationId: Property<DietEntity>
            get() = DietEntity_.authorizationId
        override val uuidValue: (DietEntity) -> String
            get() = { it.recordUuid }

        override suspend fun postLocalData(json: String): BaseList<DietEntity> {
            return RxHttp.postJsonArray(url)
                .addAll(json).toResponse<BaseList<DietEntity>>().await()
        }

        override suspend fun getRemoteData(authoriId: String?): BasePageList<DietEntity> {
            val params: String
            if (authoriId != null) {
                val greaterThan =
                    entityBox.query()
                        .notNull(recordIndex).and().equal(authorizationId, authoriId).build()
                        .property(recordIndex).findLongs().maxOrNull() ?: 0
                params =
                    """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500,'authorizationId' : ${authoriId}}"""
            } else {
                val greaterThan =
                    entityBox.query().notNull(recordIndex).build().property(recordIndex).findLongs()
                        .maxOrNull() ?: 0
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }
            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<DietEntity>>().await()
        }
    }

    class MedicationUpload : EventUpload<MedicationEntity>() {
        override val url: String
            get() = "/medication-record"
        override val id: Property<MedicationEntity>
            get() = MedicationEntity_.idx
        override val recordIndex: Property<MedicationEntity>
            get() = MedicationEntity_.recordIndex
        override val recordUuid: Property<MedicationEntity>
            get() = MedicationEntity_.recordUuid

        override val authorizationId: Property<MedicationEntity>
            get() = MedicationEntity_.authorizationId
        override val uuidValue: (MedicationEntity) -> String
            get() = { it.recordUuid }

        override suspend fun postLocalData(json: String): BaseList<MedicationEntity> {
            return RxHttp.postJsonArray(url)
                .addAll(json).toResponse<BaseList<MedicationEntity>>().await()
        }

        override suspend fun getRemoteData(authoriId: String?): BasePageList<MedicationEntity> {
            val params: String
            if (authoriId != null) {
                val greaterThan =
                    entityBox.query()
                        .notNull(recordIndex).and().equal(authorizationId, authoriId)
                        .build()
                        .property(recordIndex).findLongs().maxOrNull() ?: 0
                params =
                    """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500,'authorizationId' : ${authoriId}}"""
            } else {
                val greaterThan =
                    entityBox.query().notNull(recordIndex).build().property(recordIndex).findLongs()
                        .maxOrNull() ?: 0
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }
            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<MedicationEntity>>().await()
        }
    }

    class ExerciseUpload : EventUpload<ExerciseEntity>() {
        override val url: String
            get() = "/exercise-record"
        override val id: Property<ExerciseEntity>
            get() = ExerciseEntity_.idx
        override val recordIndex: Property<ExerciseEntity>
            get() = ExerciseEntity_.recordIndex
        override val recordUuid: Property<ExerciseEntity>
            get() = ExerciseEntity_.recordUuid
        override val authorizationId: Property<ExerciseEntity>
            get() = ExerciseEntity_.authorizationId
        override val uuidValue: (ExerciseEntity) -> String
            get() = { it.recordUuid }

        override suspend fun postLocalData(json: String): BaseList<ExerciseEntity> {
            return RxHttp.postJsonArray(url)
                .addAll(
                    json
                ).toResponse<BaseList<ExerciseEntity>>().await()
        }

        override suspend fun getRemoteData(authoriId: String?): BasePageList<ExerciseEntity> {
            val params: String
            if (authoriId != null) {
                val greaterThan =
                    entityBox.query()
                        .notNull(recordIndex).and().equal(authorizationId, authoriId).build()
                        .property(recordIndex).findLongs().maxOrNull() ?: 0
                params =
                    """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500,'authorizationId' : ${authoriId}}"""
            } else {
                val greaterThan =
                    entityBox.query().notNull(recordIndex).build().property(recordIndex).findLongs()
                        .maxOrNull() ?: 0
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }
            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<ExerciseEntity>>().await()
        }
    }

    class CgmHistoryUpload : EventUpload<CgmHistoryEntity>() {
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
        override val uuidValue: (CgmHistoryEntity) -> String
            get() = { it.recordUuid }

        override suspend fun postLocalData(json: String): BaseList<CgmHistoryEntity> {
            return RxHttp.postJsonArray(url)
                .addAll(
                    json
                ).toResponse<BaseList<CgmHistoryEntity>>().await()
        }

        suspend fun putLocalData(json: String): BaseList<CgmHistoryEntity> {
            return RxHttp.putJsonArray(url)
                .addAll(json).toResponse<BaseList<CgmHistoryEntity>>().await()
        }

        override suspend fun getRemoteData(authoriId: String?): BasePageList<CgmHistoryEntity> {
            LogUtils.data("获取远程数据authoriId " + authoriId)
            val params: String
            if (authoriId != null) {
                val greaterThan =
                    entityBox.query()
                        .notNull(recordIndex).and().equal(authorizationId, authoriId).build()
                        .property(recordIndex).findLongs().maxOrNull() ?: 0
                params =
                    """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500,'authorizationId' : ${authoriId}}"""
            } else {
                // Unlike the other types, the maximum here counts only the current user's rows
                // even when no authorization id is given.
                val greaterThan =
                    entityBox.query().notNull(recordIndex).equal(
                        authorizationId,
                        UserManager.instance().userID
                    ).build()
                        .property(recordIndex).findLongs().maxOrNull() ?: 0
                LogUtils.data("UPLOAD recordIndex Max :" + greaterThan)
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }

            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<CgmHistoryEntity>>().await()

        }

        /**
         * The same pending batch is sent twice, first by POST and then by PUT. Both responses are
         * merged with status 0, which leaves the dataStatus of stored rows as it is.
         */
        override fun uploadData() {
            RxLifeScope().launch(
                {
                    var temp: MutableList<CgmHistoryEntity> = mutableListOf<CgmHistoryEntity>()
                    temp = getLocalData()
                    if (temp.size > 0) {
                        val s = Gson().toJson(temp)
                        val resp = postLocalData(s)
                        LogUtils.data("UPLOAD CgmHistoryEntity POST :${Gson().toJson(temp)}")
                        resp.records?.let { replaceEventDate(it.toMutableList()) }
                        val editResp = putLocalData(s)
                        LogUtils.data("UPLOAD CgmHistoryEntity PUT :${Gson().toJson(temp)}")
                        editResp.records?.let { replaceEventDate(it.toMutableList(), 0) }
                    }
                },
                {
                    LogUtils.debug("downloadCgmData error running: ${it.getMsg()}")
                }
            )
        }

        /**
         * Omitted arguments take the base defaults: status 0 and no authorization id. A blank id
         * falls back to the current user.
         */
        override fun replaceEventDate(
            resp: MutableList<CgmHistoryEntity>,
            cgmStatus: Int,
            authorId: String?
        ) {
            var authorId = authorId
            if (authorId.isNullOrBlank()) {
                authorId = UserManager.instance().userID
            }
            for (d in resp) {
                //数据重复话，替换
                val query = entityBox.query()

                // A CGM record is matched by sensorIndex, eventIndex, deviceTime and owner, not by
                // recordUuid. Every matching row is updated, not just the newest.
                val dc =
                    query.equal(CgmHistoryEntity_.sensorIndex, d.sensorIndex)
                        .equal(CgmHistoryEntity_.eventIndex, d.eventIndex)
                        .equal(CgmHistoryEntity_.deviceTime, d.deviceTime)
                        .equal(CgmHistoryEntity_.authorizationId, authorId)
                        .orderDesc(CgmHistoryEntity_.idx)
                        .build().find()

                if (dc != null && dc.size > 0) {
                    dc.forEach {
                        // Status 0 and 1 leave dataStatus unchanged. Status 2 forces 2. Status 3
                        // gives 2 when either raw value is present, and 0 otherwise.
                        if (cgmStatus == 1) {
                            // 保持原有 dataStatus
                        } else if (cgmStatus == 2) {
                            it.dataStatus = 2
                        } else if (cgmStatus == 3) {
                            it.dataStatus =
                                if (d.rawData1 != null || d.rawData2 != null) 2 else 0
                        }
                        // A server id only fills an empty local id; an id already stored is never
                        // replaced.
                        if (it.id == null && d.id != null) {
                            it.id = d.id
                        }
                        // The stored recordIndex is replaced only when the server sends one.
                        // Otherwise it keeps its value, or 0 if it had none.
                        if (d.recordIndex != null) {
                            it.recordIndex = d.recordIndex
                        }
                        if (it.recordIndex == null) {
                            it.recordIndex = 0
                        }
                        it.authorizationId = authorId
                        entityBox.put(it)
                    }
                } else {
                    // A new row gets dataStatus from the raw-data rule for status 2 and 3, and
                    // keeps its received value for 0 and 1.
                    if (cgmStatus == 2 || cgmStatus == 3) {
                        d.dataStatus =
                            if (d.rawData1 != null || d.rawData2 != null) 2 else 0
                    }
                    if (d.recordIndex == null) {
                        d.recordIndex = 0
                    }
                    d.authorizationId = authorId
                    entityBox.put(d)
                }
            }
        }

        /**
         * Status 0 selects the current user's rows without a recordIndex. Status 1 selects indexed
         * rows that have a server id and dataStatus 1. Any other status applies no filter. At most
         * 100 rows are returned, in id order.
         */
        fun getLocalData(status: Int = 0): MutableList<CgmHistoryEntity> {
            var temp: MutableList<CgmHistoryEntity> = mutableListOf<CgmHistoryEntity>()
            val query = entityBox.query()
            when (status) {
                0 -> query.isNull(recordIndex)
                    .and().equal(authorizationId, UserManager.instance().userID)
                1 -> query.notNull(recordIndex)
                    .and().equal(authorizationId, UserManager.instance().userID)
                    .and().notNull(CgmHistoryEntity_.id)
                    .and().equal(CgmHistoryEntity_.dataStatus, 1L)
                else -> {
                }
            }

            val data = query
                .order(id).build().find(0, 100)
            if (data != null) {
                LogUtils.data("DEVICE QUERT SIZE ${data.size}")
                data.forEachIndexed { index, item ->
                    LogUtils.data("DEVICE idx ${item.idx} ,eventData :${item.eventData}")
                    item.eventData?.let {
                        // Values above 100 or below 0.01 are sent as 0. Others are rounded half-up
                        // to two places through their decimal string, so 5.678 becomes 5.68 and
                        // 2.345 becomes 2.35.
                        if (it.compareTo(100.0f) > 0 || it.compareTo(0.01f) < 0) {
                            item.eventData = 0.0f
                        } else {
                            item.eventData =
                                BigDecimal(item.eventData.toString()).setScale(
                                    2,
                                    BigDecimal.ROUND_HALF_UP
                                ).toFloat()
                        }
                    }

                    // A row without a device takes the default transmitter's id, which may itself
                    // be null.
                    if (item.deviceId == null) {
                        item.deviceId = TransmitterManager.instance().defaultModel?.deviceID
                    }

                    // These changes apply to the loaded objects only; nothing is put back here.
                    // For status 1 the index is cleared on what is sent.
                    if (status == 1) {
                        item.recordIndex = null
                    } else {
                        // As in the base class, only the first row of the batch gets max + 1, e.g.
                        // 99 gives 100. It stays null if no row is indexed yet.
                        if (index == 0) {
                            val recordIndex =
                                entityBox.query().notNull(recordIndex).and().equal(
                                    authorizationId,
                                    UserManager.instance().userID
                                ).build().property(
                                    recordIndex
                                ).findLongs().maxOrNull()
                            item.recordIndex = recordIndex?.plus(1)
                            LogUtils.data("UPLOAD 上传 RecordIndex :" + item.recordIndex)
                        }
                    }
                    temp.add(item)
                }
            }
            return temp
        }

    }

    /**
     * Formats to one decimal with DecimalFormat's default half-even rounding and parses the result
     * back, e.g. 5.26 gives 5.3.
     */
    fun toUploadValue(value: Float): Float {
        var decimalFormat = DecimalFormat("0.0")
        return decimalFormat.format(value).toFloat()
    }

}
