package com.zenlator.cgms.sync

import cgms.server.Backend
import com.google.gson.GsonBuilder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import com.zenlator.cgms.AppTest
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.activity.MainActivity
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.entity.AlertEntity
import com.zenlator.cgms.entity.ShareUserEntity
import com.zenlator.cgms.entity.objectbox.event.BloodGlucoseEntity
import com.zenlator.cgms.entity.objectbox.event.CgmHistoryEntity
import com.zenlator.cgms.entity.objectbox.event.DietEntity
import com.zenlator.cgms.entity.objectbox.event.EventEntity
import com.zenlator.cgms.entity.objectbox.event.ExerciseEntity
import com.zenlator.cgms.entity.objectbox.event.InsulinEntity
import com.zenlator.cgms.entity.objectbox.event.MedicationEntity
import com.zenlator.cgms.http.Url
import com.zenlator.cgms.manager.UserManager
import io.objectbox.Box
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Date

// Jobs 33-35: upload of local records, download at login and start, glucose-target settings
class SyncTest : AppTest() {

    private val kinds = listOf("insulin-record", "diet-record", "medication-record", "exercise-record",
        "blood-glucose-record", "cgm-record")
    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ssZ").create()

    @Suppress("UNCHECKED_CAST")
    private fun <T> box(type: Class<T>) = CgmsApplication.boxStore.boxFor(type) as Box<Any>

    /** One record of each kind, as the event forms and the transmitter store them. */
    private fun makeRecords(): List<EventEntity> = listOf(
        InsulinEntity("Novorapid", 4f), DietEntity("Lunch", 60), MedicationEntity("Metformin", 500f),
        ExerciseEntity(2, 30), BloodGlucoseEntity(Date(), 6.2f),
        // a CGM reading whose raw values came later: changed (dataStatus 1), so it is put again
        CgmHistoryEntity().apply {
            sensorIndex = 1; eventIndex = 5; eventType = 7; eventData = 5.5f; rawData1 = 20f; dataStatus = 1
            deviceTime = Date(System.currentTimeMillis() / 1000 * 1000) // the transmitter counts in seconds
        }
    ).onEach { it.authorizationId = UserManager.instance().userID; box(it.javaClass).put(it) }

    /** Every local row of each kind, the local key (and the fingerstick's server id, which only a download keeps) left out. */
    private fun stored(records: List<EventEntity>) = records.map { r ->
        box(r.javaClass).all.map { gson.toJson((it as EventEntity).apply { idx = null; (this as? BloodGlucoseEntity)?.id = null }) }
    }

    @Test
    fun recordsMadeOnOneInstallComeBackCompleteOnAFreshInstallOfTheSameAccount() {
        logIn()
        val made = makeRecords()
        startMainService()
        launch<MainActivity>() // its start syncs: download, then upload of what is local
        waitFor(30) { kinds.all { Backend.recordCount(PHONE, it) == 1 } && made.all { box(it.javaClass).get(it.idx!!).let { r -> (r as EventEntity).recordIndex == 1L } } }
        val cgm = CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java)
        waitFor { cgm.all.single().dataStatus == 2 } // sent again with PUT, under the id the server gave
        waitForHttp()
        val before = stored(made)

        reinstall()
        logIn()
        assertEquals(before, stored(made))
    }

    @Test
    fun recordsMadeWhileTheServerIsDownStayLocalAndGoUpOnTheNextStart() {
        logIn()
        Backend.stop()
        val diet = DietEntity("Dinner", 80).apply { authorizationId = UserManager.instance().userID }
        box(DietEntity::class.java).put(diet)
        startMainService()
        launch<MainActivity>()
        waitForHttp()
        assertNull((box(DietEntity::class.java).get(diet.idx) as DietEntity).recordIndex)

        Backend.restart()
        // meanwhile another phone sent a fingerstick: the start fetches it before it sends the local one
        OkHttpClient().newCall(Request.Builder().url(Url.baseUrl + "/blood-glucose-record").header("x-token", MMKV.defaultMMKV().decodeString("token"))
            .post(gson.toJson(listOf(BloodGlucoseEntity(Date(), 7.1f))).toRequestBody("application/json".toMediaType())).build()).execute().close()
        box(BloodGlucoseEntity::class.java).put(BloodGlucoseEntity(Date(), 6.2f).apply { authorizationId = UserManager.instance().userID })
        launch<MainActivity>()
        waitFor { (box(DietEntity::class.java).get(diet.idx) as DietEntity).recordIndex == 1L }
        assertEquals(1, Backend.recordCount(PHONE, "diet-record"))
        waitForHttp()
        assertEquals(listOf(1L, 2L), box(BloodGlucoseEntity::class.java).all.map { (it as EventEntity).recordIndex }.sorted())
    }

    private fun target(field: String) = Backend.record(PHONE, "user-health-target")!![field] as Double

    @Test
    fun theGlucoseTargetsGoUpAtTheStartAfterAnOutageComeBackOnAFreshInstallAndFollowTheDevice() {
        logIn()
        Constant.hyper_value = 11.1f // as the guidance sets them
        Constant.hypo_value = 4.4f
        Backend.stop()
        startMainService()
        launch<MainActivity>()
        waitForHttp()
        Backend.restart()
        assertNull(Backend.record(PHONE, "user-health-target"))
        launch<MainActivity>() // the next start
        waitForHttp()
        assertEquals(11.1, target("glucoseUpper"), 1e-6)

        reinstall()
        logIn()
        startMainService()
        launch<MainActivity>()
        waitFor { Constant.hyper_value == 11.1f }
        assertEquals(4.4f, Constant.hypo_value)

        // the transmitter holds another upper threshold, as CgmModel tells: the server's record follows it
        LiveEventBus.get("alertUpdateValue", AlertEntity::class.java).post(AlertEntity(Constant.ALERT_HIGH_UPDATE, 12f))
        waitFor { target("glucoseUpper") == 12.0 }
        assertEquals(4.4, target("glucoseLower"), 1e-6)
    }

    @Test
    fun aFollowedUsersCgmHistoryIsFilledInByRecordIndexOnceTheServerIsBack() {
        logIn()
        val cgm = CgmsApplication.boxStore.boxFor(CgmHistoryEntity::class.java)
        val start = System.currentTimeMillis() / 1000 * 1000
        cgm.put((1..250).map { i ->
            CgmHistoryEntity().apply {
                sensorIndex = 1; eventIndex = i; eventType = 7; eventData = 5f; deviceTime = Date(start + i * 60000L)
                authorizationId = UserManager.instance().userID
            }
        })
        startMainService() // its periodic sync sends them, 100 a run
        launch<MainActivity>()
        waitFor(90) { Backend.recordCount(PHONE, "cgm-record") == 250 }
        waitForHttp()

        reinstall()
        logIn("13800000002")
        val shareId = Backend.share(PHONE, "13800000002")
        UserManager.shareUserEntity = ShareUserEntity().apply { id = shareId } // chosen under the home title
        Backend.stop()
        startMainService()
        launch<MainActivity>()
        waitForHttp()
        assertEquals(0, cgm.count())

        // the next periodic runs take the latest 200, mark the 50 before them missing and fill those in
        Backend.restart()
        waitFor(60) { cgm.all.filter { it.type == 0 && it.authorizationId == shareId }.mapNotNull { it.recordIndex }.sorted() == (1..250L).toList() }
    }
}
