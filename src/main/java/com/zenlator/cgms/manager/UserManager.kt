/*
 * Keeps the signed-in user's session and local data. Login flag, user name, token and id live in
 * MMKV, while the single health record and the transmitter records live in ObjectBox boxes. Token
 * and id are read from MMKV once and cached in companion fields until onUserExit clears them.
 * Device lists fetched through DeviceViewModel are merged into the transmitter box by serial
 * number, and TransmitterManager is then reloaded. onUserExit undoes all of this: companion state,
 * both boxes, chart data, the default transmitter model and the login keys.
 */
package com.zenlator.cgms.manager

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.constants.Constant
import com.zenlator.cgms.entity.ShareUserEntity
import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.TransmitterEntity
import com.zenlator.cgms.entity.objectbox.TransmitterEntity_
import com.zenlator.cgms.entity.objectbox.user.UserHealthEntity
import com.zenlator.cgms.entity.objectbox.user.UserHealthEntity_
import com.zenlator.cgms.util.LogUtils
import com.zenlator.cgms.viewmodel.DeviceViewModel
import com.tencent.mmkv.MMKV

import io.objectbox.Box

/**
 * The one shared instance is reached through instance(). Its boxes are opened from
 * CgmsApplication.boxStore when the companion is first touched, so that store must be ready by
 * then.
 */
class UserManager private constructor() {
    private val transmitterBox: Box<TransmitterEntity> =
        CgmsApplication.boxStore.boxFor(TransmitterEntity::class.java)
    private val healthBox: Box<UserHealthEntity> = CgmsApplication.boxStore.boxFor(
        UserHealthEntity::class.java
    )

    companion object {
        // listUser and shareUserEntity are public, mutable shared state, and onUserExit resets
        // both to null.
        var listUser: BaseList<ShareUserEntity>?= null
        private var userId: String? = null
        var shareUserEntity: ShareUserEntity? = null

        // The JvmName avoids a clash with the JVM getter already generated for shareUserEntity.
        // setListUser below uses one for the same reason.
        @JvmName("shareUserEntityOf")
        fun getShareUserEntity(): ShareUserEntity? = shareUserEntity

        @JvmName("listUserSet")
        fun setListUser(list: BaseList<ShareUserEntity>?) {
            listUser = list
        }

        private var userToken: String? = null
        private val instance: UserManager = UserManager()
        fun instance(): UserManager {
            return instance
        }
    }

    fun updateHealth(healthEntity: UserHealthEntity) {
        // Looks up the stored row with the same id and copies its idx, so the put updates that row
        // instead of adding another. With no match, idx stays as passed in.
        healthBox.query().equal(UserHealthEntity_.id, healthEntity.id).build().findUnique()?.let {
            healthEntity.idx = it.idx
        }
        healthBox.put(healthEntity)
    }

    fun updateHealthAlert(type: Int, value: Float) {
        // Only the first record in the box is treated as the user's health data. An empty box
        // changes nothing, and a type other than 0 or 1 still rewrites the first record unchanged.
        healthBox.all?.let {
            if (it.size > 0) {
                // 0: upper limit, 1: lower limit
                if (type == 0) {
                    it[0].glucoseUpper = value
                }
                if (type == 1) {
                    it[0].glucoseLower = value
                }
                healthBox.put(it[0])
            }
        }

    }

    fun getUserHealth(): UserHealthEntity? {
        healthBox.all?.let {
            if (it.size > 0) {
                // Besides returning the record, this pushes its stored limits into
                // Constant.hyper_value and hypo_value. Null limits leave those globals as they
                // are. getDeviceList copies these globals onto each transmitter.
                it[0].glucoseUpper?.let { Constant.hyper_value = it }
                it[0].glucoseLower?.let { Constant.hypo_value = it }
                return it[0]
            }
        }
        return null
    }

    /**
     * Each of these properties calls its getter again on every read, so reading userHealth also
     * refreshes the Constant thresholds.
     */
    val isLogin: Boolean
        get() = hasLogin()

    @get:JvmName("userIDValue")
    val userID: String?
        get() = getUserID()

    @get:JvmName("phoneValue")
    val phone: String
        get() = getPhone()

    @get:JvmName("userHealthValue")
    val userHealth: UserHealthEntity?
        get() = getUserHealth()

    @get:JvmName("updateDateBaseValue")
    val updateDateBase: Boolean
        get() = getUpdateDateBase()

    fun hasRequestLogin(): Boolean {
        val token: String? = getUserToken()
        // A token counts only when it is present and non-empty, so null or zero length gives
        // false.
        return !(token == null || token.length == 0)
    }

    fun hasLogin(): Boolean {
        val kv = MMKV.defaultMMKV()
        // Reads the flag that login sets and onUserExit removes. It is separate from the token, so
        // hasLogin and hasRequestLogin can disagree.
        return kv.decodeBool("has_login", false)
    }

    fun name(username: String) {
        LogUtils.data("保存用户手机号")
        val kv = MMKV.defaultMMKV()
        kv.encode("user_name", username)
    }

    /**
     * Unlike name, this also sets has_login, which is the value isLogin reads.
     */
    fun login(username: String) {
        val kv = MMKV.defaultMMKV()
        kv.encode("user_name", username)
        kv.encode("has_login", true)
    }

    fun saveMode(sn: String, mode: Int) {
        val kv = MMKV.defaultMMKV()
        kv.encode("deviceMode$sn", mode)
    }

    fun getMode(sn: String, mode: Int) {
        val kv = MMKV.defaultMMKV()
        val aInt = kv.decodeInt("deviceMode$sn", 14)

    }

    fun getUpdateDateBase(): Boolean {
        val kv = MMKV.defaultMMKV()
        // Only updateDateBase sets this flag, and onUserExit does not remove the key, so it
        // survives logout.
        return kv.decodeBool("UPDATE_DATABASE_V2", false)
    }

    fun updateDateBase() {
        val kv = MMKV.defaultMMKV()
        kv.encode("UPDATE_DATABASE_V2", true)
    }

    fun getUserToken(): String? {
        // Cached in the companion after the first non-null read. While MMKV holds no token, the
        // lookup repeats on every call, and only onUserExit drops the cache.
        if (userToken == null) {
            val kv = MMKV.defaultMMKV()
          userToken =  kv.decodeString("token")
        }
        return userToken
    }

    fun getUserID(): String? {
        // Same caching as the token: once non-null, MMKV is not read again until onUserExit.
        if (userId == null) {
            val kv = MMKV.defaultMMKV()
            userId =   kv.decodeString("userId")
        }
        return userId
    }

    fun getPhone(): String {
        val kv = MMKV.defaultMMKV()
        // Returns the stored user name, or an empty string when none was saved.
        return kv.decodeString("user_name", "")
    }

    fun onUserLogin(context: FragmentActivity, onCallback: () -> Unit) {
        val viewModel = ViewModelProviders.of(context).get(DeviceViewModel::class.java)
        viewModel.getDevice()
        // Each emission of deviceListData is merged into the box by device serial, reusing the
        // stored idx so the record is updated in place. TransmitterManager then reloads and
        // onCallback runs, so the callback fires once per emission rather than once per call.
        viewModel.deviceListData.observe(context, Observer { transmitterEntity ->
            transmitterBox.query().equal(
                TransmitterEntity_.deviceSn,
                transmitterEntity.deviceSn
            )
                .build().findUnique()?.let {
                transmitterEntity.idx = it.idx
            }
            transmitterBox.put(transmitterEntity)
            TransmitterManager.instance().load(1L)
            onCallback.invoke()
        })
    }

    /**
     * 获取用户设备列表
     */
    fun getDeviceList(context: FragmentActivity) {
        val viewModel = ViewModelProviders.of(context).get(DeviceViewModel::class.java)

        viewModel.getDevice()
        viewModel.deviceListData.observe(context, Observer { transmitterEntity ->
            if (transmitterEntity != null && transmitterEntity.deviceSn != null) {
                transmitterBox.query().equal(
                    TransmitterEntity_.deviceSn,
                    transmitterEntity.deviceSn
                )
                    .build().findUnique()?.let {
                    transmitterEntity.idx = it.idx
                    transmitterEntity.accessId = it.accessId
                }
                transmitterEntity.hyperThreshold = Constant.hyper_value
                transmitterEntity.hypoThreshold = Constant.hypo_value
                transmitterBox.put(transmitterEntity)
                TransmitterManager.instance().load(1L)
            }
        })
    }

    fun onUserExit() {
        userId = null
        listUser = null
        userToken = null
        shareUserEntity = null
        healthBox.removeAll()
        ChartManager.instance().clearEventSets()
        ChartManager.instance().clearGlucoseSets()

        // The controller is unregistered before its sn, mac and id are cleared and before the
        // transmitter box and TransmitterManager are emptied.
        TransmitterManager.instance().getDefaultModel()?.controller?.unregister()
        TransmitterManager.instance().getDefaultModel()?.controller?.sn = null
        TransmitterManager.instance().getDefaultModel()?.controller?.mac = null
        TransmitterManager.instance().getDefaultModel()?.controller?.id = null
        transmitterBox.removeAll()
        TransmitterManager.instance().clear()
        TransmitterManager.instance().removeDefaultModel()
        // Only the login-related keys are removed. Per-device mode keys and UPDATE_DATABASE_V2
        // stay.
        val kv = MMKV.defaultMMKV()
        kv.removeValueForKey("user_name")
        kv.removeValueForKey("has_login")
        kv.removeValueForKey("userId")
        kv.removeValueForKey("token")

        LogUtils.debug("entity2 :" + TransmitterManager.instance().getDefaultModel())
    }
}
