/*
 * Keeps per-user event records in the local ObjectBox store in step with a remote service, in both
 * directions, for insulin, diet, medication, exercise, blood-glucose and calibration records, with
 * a CGM history uploader of another type alongside. Each record kind is an EventUpload subclass
 * that supplies its endpoint, its ObjectBox properties and its two HTTP calls. The base class
 * holds the shared flow: upload local rows that still lack a recordIndex and merge the reply by
 * recordUuid, or page through server records above the highest local recordIndex and merge them
 * the same way. The recordIndex column is the shared state: null marks a row the server has not
 * yet indexed, and the per-owner maximum decides which records to fetch next.
 */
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
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.toResponse
import rxhttp.wrapper.param.RxHttp

/**
 * Holds one instance of each uploader and fans calls out to them. The instances are built on first
 * access to this object, and each EventUpload init opens its boxes, so CgmsApplication.boxStore
 * must already exist by then.
 */
object EventUploadUtils {
    private var insulinUpload: InsulinUpload = InsulinUpload()
    private var dietUpload: DietUpload = DietUpload()
    private var medicationUpload: MedicationUpload = MedicationUpload()
    private var exerciseUpload: ExerciseUpload = ExerciseUpload()
    /**
     * The CgmHistoryUpload of the http.service.event.eventupload package.
     */
    internal var cgmHistoryUpload: com.zenlator.cgms.http.service.event.eventupload.CgmHistoryUpload =
        com.zenlator.cgms.http.service.event.eventupload.CgmHistoryUpload()
    private var bgRecordUpload: BgRecordUpload = BgRecordUpload()
    /**
     * Calibration records are not part of upLocalLoadData, deleteDatabase or either
     * downloadAllData. They move only through downloadCalerateData and CalerateUpload.onCalerate.
     */
    private val calerateUpload = CalerateUpload()

    /**
     * Entry point for a full sync. It does nothing while no user is logged in.
     */
    fun downloadCgmData() {
        LogUtils.data("同步数据")
        if (UserManager.instance().isLogin) {
            // downloadAllData starts its own coroutine and returns at once. The upload runs once
            // the download is over, so the indexes it reads are the server's; the history task
            // below starts without waiting.
            RxLifeScope().launch {
                downloadAllData { upLocalLoadData() }
                DownloadCgmHistoryTask.startTasks()
            }
        }
    }

    /**
     * Each EventUpload.uploadData call below launches its own coroutine and returns at once. The
     * record kinds therefore upload side by side, and this method returns before any upload has
     * finished.
     */
    fun upLocalLoadData() {
        if (UserManager.instance().isLogin) {
            insulinUpload.uploadData()
            dietUpload.uploadData()
            medicationUpload.uploadData()
            exerciseUpload.uploadData()
            bgRecordUpload.uploadData()
            cgmHistoryUpload.uploadData()

            // The transmitter branch only writes a debug log of the default model's entity.
            // Nothing is sent from here.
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
     * Empties each listed box for every owner, with no login check. The calibration box held by
     * calerateUpload is left as it is.
     */
    fun deleteDatabase() {
        LogUtils.debug("Event delete")
        insulinUpload.deleteAllData()
        dietUpload.deleteAllData()
        medicationUpload.deleteAllData()
        cgmHistoryUpload.deleteAllData()
        exerciseUpload.deleteAllData()
        bgRecordUpload.deleteAllData()
    }

    /**
     * Non-suspending form: it starts a coroutine and returns before any request completes,
     * reporting the end through onCallback. A null authorizationId makes each uploader fetch for
     * the current user.
     */
    fun downloadAllData(
        authorizationId: String? = null,
        onCallback: () -> Unit
    ) {
        RxLifeScope().launch(
            {
                // The downloads run one after another in this order. If one throws, the remaining
                // ones are skipped and the error lambda only logs the message.
                insulinUpload.downloadData(authorizationId)
                dietUpload.downloadData(authorizationId)
                medicationUpload.downloadData(authorizationId)
                exerciseUpload.downloadData(authorizationId)
                bgRecordUpload.downloadData(authorizationId)
                cgmHistoryUpload.downloadData(authorizationId)
            },
            {
                LogUtils.debug("DOWWNLOAD FAILED:${it.getMsg()}")
            },
            {
            },
            {
                // The fourth lambda is RxLifeScope's finally step. It runs after a failure as well
                // as after success, so onCallback also fires when a download failed.
                onCallback.invoke()
            }
        )
    }

    /**
     * Suspending form for a given owner id. It runs on the IO dispatcher, so callers may await it
     * from the main thread, and it returns only after every download has finished.
     */
    suspend fun downloadAllData(authorizationId: String) {
        withContext(Dispatchers.IO) {
            if (UserManager.instance().hasRequestLogin()) {
                insulinUpload.downloadData(authorizationId)
                dietUpload.downloadData(authorizationId)
                medicationUpload.downloadData(authorizationId)
                exerciseUpload.downloadData(authorizationId)
                bgRecordUpload.downloadData(authorizationId)
                // CGM history uses downloadCgmData here, whereas the callback overload uses
                // downloadData.
                cgmHistoryUpload.downloadCgmData(authorizationId)
                LogUtils.debug("Event download")
            }
        }
    }

    /**
     * Fetches calibration records for the current user. No error lambda is given.
     */
    fun downloadCalerateData() {
        RxLifeScope().launch {
            calerateUpload.downloadData()
        }
    }

    /**
     * Base for the record kinds that share a layout: recordIndex, recordUuid and authorizationId.
     * Subclasses provide the matching ObjectBox properties and the two network calls, and the base
     * class builds the queries and the merge from them.
     */
    abstract class EventUpload<T : EventEntity> {
        private val clazz: Class<T>
        val entityBox: Box<T>
        private val cgmHistoryBox: Box<CgmHistoryEntity>
        var defaultList: List<T>? = null

        init {
            // Reads T from the subclass's declared supertype. A class must extend
            // EventUpload<Concrete> directly: for a subclass of a subclass, genericSuperclass is a
            // plain Class and this cast throws.
            val superType = this::class.java.genericSuperclass as ParameterizedType
            clazz = superType.actualTypeArguments[0] as Class<T>
            entityBox = CgmsApplication.boxStore.boxFor(clazz)
            cgmHistoryBox = CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java)
        }

        fun deleteAllData() {
            entityBox.removeAll()
        }

        /**
         * Uploads the current user's records that the server has not indexed yet. On any failure
         * it falls back to a download for the current user.
         */
        open fun uploadData() {
            RxLifeScope().launch({
                var temp: MutableList<T> = mutableListOf<T>()
                // Pending rows are those with a null recordIndex owned by the current user, sorted
                // by the subclass's id property so the oldest comes first.
                val data: List<T>? =
                    entityBox.query().isNull(recordIndex)
                        .and().equal(authorizationId, UserManager.instance().userID)
                        .order(id).build().find()
                if (data != null) {
                    temp.addAll(data)
                }

                if (temp.size > 0) {
                    // The highest recordIndex already stored for this user. For example, stored
                    // indexes 3 and 7 give 7, so the first pending record is sent with 8. With no
                    // indexed rows the maximum is null, and the first record stays null.
                    val recordIndex =
                        entityBox.query().notNull(recordIndex).and()
                            .equal(authorizationId, UserManager.instance().userID).build()
                            .property(recordIndex).findLongs().maxOrNull()
                    LogUtils.data("recordIndex :" + recordIndex)
                    // Only the first record in the batch gets an index. The others are sent with a
                    // null recordIndex.
                    temp[0].recordIndex = recordIndex?.plus(1)
                    // Dates are serialised with a numeric zone offset, e.g. 2021-01-05
                    // 08:30:00+0800.
                    val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ssZ").create()
                    val json = gson.toJson(temp)
                    val resp = postLocalData(json)
                    // The server's copies are merged by recordUuid, so the local rows take the
                    // indexes the server assigned and drop out of the pending query.
                    resp.records?.let {
                        val mutableList = ArrayList(it)
                        replaceEventDate(mutableList)
                    }
                }
            }, {
                LogUtils.debug("error :${it.message}")
                // After a failed upload, fetch the remote data with the default authorization id
                RxLifeScope().launch {
                    downloadData()
                }
            })
        }

        /**
         * Fetches a page of records above the local maximum for the owner, stores it, and repeats
         * until the page count covers totalCount. A null owner means the current user.
         */
        suspend fun downloadData(authorizationId: String? = null) {
            LogUtils.data("获取远程数据downloadData userid " + authorizationId)
            val resp = getRemoteData(authorizationId)
            // Records are stored under authorizationId when one is given, and under the current
            // user otherwise.
            replaceEventDate(ArrayList(resp.records), 3, authorizationId)
            // With currentPage 1, pageSize 500 and totalCount 1200, 500 < 1200, so it calls
            // itself. The next request recomputes greaterThan from the rows just stored.
            if (resp.pageInfo.currentPage * resp.pageInfo.pageSize < resp.pageInfo.totalCount) {
                downloadData(authorizationId)
            }
        }

        /**
         * Does the same preparation as uploadData but posts nothing, returning the pending rows
         * with the next index on the first one.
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
                // This assignment changes only the in-memory object. Nothing is written back to
                // the box.
                temp[0].recordIndex = recordIndex?.plus(1)
            }

            return temp
        }

        /**
         * Matches on recordUuid. An existing row keeps its stored fields and takes the incoming
         * recordIndex and the owner. A new record is stored as received.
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
                    // A stored index of 0 counts as indexed, so the row leaves the isNull upload
                    // query and counts toward the maximum.
                    if (dc.recordIndex == null) {
                        dc.recordIndex = 0
                    }
                    // Merging can move an existing row to another owner, when authorId differs
                    // from its stored owner.
                    dc.authorizationId = authorId ?: UserManager.instance().userID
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

        /**
         * Null until the server has indexed the record. The uploader queries it for pending rows
         * and takes its maximum to page downloads.
         */
        abstract val recordIndex: Property<T>

        /**
         * Extracts the value matched against recordUuid when merging. Records with equal values
         * are treated as the same record.
         */
        abstract val uuidValue: (T) -> String

        /**
         * Sort key for pending uploads.
         */
        abstract val id: Property<T>
        abstract val recordUuid: Property<T>
        abstract val authorizationId: Property<T>

        /**
         * Posts the serialised list and returns the server's stored copies in records, which may
         * be null.
         */
        abstract suspend fun postLocalData(json: String): BaseList<T>

        /**
         * Returns one page of server records plus pageInfo, which downloadData uses to decide
         * whether to fetch again.
         */
        abstract suspend fun getRemoteData(authorizationId: String? = null): BasePageList<T>

    }

    /**
     * Calibration records. The stored primary key property is id, where the other kinds use idx.
     */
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

        override suspend fun getRemoteData(authoriId: String?): BasePageList<CalerateEntity> {
            LogUtils.data("Cale getRemoteData")
            val params: String
            if (authoriId != null) {
                // Asks only for records above what this owner already has. A local maximum of 42
                // requests recordIndex greater than 42, and an empty box requests everything above
                // 0.
                val greaterThan =
                    entityBox.query()
                        .notNull(recordIndex).and().equal(authorizationId, authoriId).build()
                        .property(recordIndex).findLongs().maxOrNull() ?: 0
                // For another owner, the owner id is added to the request body next to the index
                // bound and a page size of 500.
                params =
                    """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500,'authorizationId' : ${authoriId}}"""
            } else {
                // Current-user branch. Without .and() the two conditions still combine as AND,
                // which is ObjectBox's default. The body then carries no authorizationId.
                val greaterThan =
                    entityBox.query().notNull(recordIndex).equal(authorizationId, UserManager.instance().userID).build().property(recordIndex).findLongs()
                        .maxOrNull() ?: 0
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }

            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<CalerateEntity>>().await()

        }

        /**
         * Uploads the given calibration list as it is, with no recordIndex assigned, and merges
         * the reply by recordUuid. An empty list sends nothing. On failure it downloads for the
         * current user.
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
                LogUtils.debug("error :${it.message}")
                RxLifeScope().launch {
                    downloadData()
                }
            })

        }

    }

    /**
     * Insulin records, stored with idx as the sort key. Upload and download follow the base flow
     * against the insulin endpoint.
     */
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

        /**
         * Same index-bounded, 500-per-page request as the other kinds, built from insulin
         * properties.
         */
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
                    entityBox.query().notNull(recordIndex).equal(authorizationId, UserManager.instance().userID).build().property(recordIndex).findLongs()
                        .maxOrNull() ?: 0
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }
            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<InsulinEntity>>().await()
        }
    }

    /**
     * Blood-glucose records, following the same base flow against their own endpoint.
     */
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
                    entityBox.query().notNull(recordIndex).equal(authorizationId, UserManager.instance().userID).build().property(recordIndex).findLongs()
                        .maxOrNull() ?: 0
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }
            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<BloodGlucoseEntity>>().await()
        }
    }

    /**
     * Diet records, following the same base flow against their own endpoint.
     */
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
                    entityBox.query().notNull(recordIndex).equal(authorizationId, UserManager.instance().userID).build().property(recordIndex).findLongs()
                        .maxOrNull() ?: 0
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }
            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<DietEntity>>().await()
        }
    }

    /**
     * Medication records, following the same base flow against their own endpoint.
     */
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
                    entityBox.query().notNull(recordIndex).equal(authorizationId, UserManager.instance().userID).build().property(recordIndex).findLongs()
                        .maxOrNull() ?: 0
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }
            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<MedicationEntity>>().await()
        }
    }

    /**
     * Exercise records, following the same base flow against their own endpoint.
     */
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
                    entityBox.query().notNull(recordIndex).equal(authorizationId, UserManager.instance().userID).build().property(recordIndex).findLongs()
                        .maxOrNull() ?: 0
                params = """{'greaterThan':{'recordIndex':${greaterThan}},'pageSize' : 500}"""
            }
            return RxHttp.postJson("$url/list")
                .addAll(params).toResponse<BasePageList<ExerciseEntity>>().await()
        }
    }

    /**
     * Formats to one decimal with DecimalFormat's default half-even rounding and parses the result
     * back with the same format, so in the locale's decimal separator, e.g. 5.26 gives 5.3.
     */
    fun toUploadValue(value: Float): Float {
        // A new format is built on each call, so concurrent callers never share a DecimalFormat
        // instance.
        var decimalFormat = DecimalFormat("0.0")
        // parse returns a Long when the text has no fraction, and a Double otherwise. toFloat
        // covers both, e.g. 4.96 formats to 5.0 and parses back as Long 5, giving 5.0f.
        return decimalFormat.parse(decimalFormat.format(value)).toFloat()
    }

}
