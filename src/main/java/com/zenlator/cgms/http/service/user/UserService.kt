/*
 * Wraps the user-account HTTP calls (registration, login, profile, blood-glucose targets,
 * verification codes, passwords, phone number, avatar, preferences and a PDF report) as suspend
 * lambdas with a CoroutineScope receiver. Each builder only captures its arguments, and no request
 * is sent until the caller runs the returned block in a scope. When it runs, RxHttp sends the
 * request, an anonymous ResponseParser subclass decodes the body, and await suspends until the
 * result arrives. The result is then written to the caller's LiveData. The register, login and me
 * calls also persist the user's id in the default MMKV store.
 */
package com.zenlator.cgms.http.service.user

import androidx.lifecycle.MutableLiveData
import com.zenlator.cgms.entity.UserProferEntity
import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.user.UserEntity
import com.zenlator.cgms.entity.objectbox.user.UserHealthEntity
import com.zenlator.cgms.http.ResponseParser
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp
import java.io.File

/**
 * Relative request paths. Several are shared by more than one function, and those functions differ
 * only in HTTP method or body.
 */
const val CHANGE_PASSWORD = "/change-password"
const val CHANGE_PASSWORD_VERIFICATION_CODE = "/change-password-verification-code"
const val CHANGE_PHONE = "/change-phone-number"
const val CHANGE_PHONE_VERIFICATION_CODE = "/change-phone-number-verification-code"
const val LOGIN = "/login"
const val LOGIN_VERIFICATION_CODE = "/login-verification-code"
const val ME = "/me"
const val REFRESH_TOKEN = "/refresh-token"
const val REGISTER = "/register"
const val REGISTER_VERIFICATION_CODE = "/register-verification-code"
const val Set_PASSWORD = "/set-password"
const val UPDATE_AVATOR = "/profile"
const val UPDATE_USER_HEAlTH = "/user-health"
const val UPDATE_USER_PREFERNCE = "/user-preference"
const val USER_ASSESS_REPORT = "/user/pdf"
const val USER_BG_SETTING_TARGET = "/user-health-target"


/**
 * Creating the anonymous ResponseParser subclass keeps the generic type UserEntity available at
 * runtime, so the body can be parsed into that type. Because liveData.value is assigned directly,
 * the block must run on the main thread. If the request or parsing throws, neither the LiveData
 * nor MMKV is updated, and the exception propagates to the launching scope.
 */
fun register(json: String, liveData: MutableLiveData<UserEntity>): suspend CoroutineScope.() -> Unit = {
    /**
     *  注册用户
     *  @Body String 请求json
     */
    val user = RxHttp.postJson(REGISTER).addAll(json).toParser(object : ResponseParser<UserEntity>() {}).await()
    liveData.value = user
    MMKV.defaultMMKV().encode("userId", user.id)
}

/**
 * Posts to the same LOGIN path as login. Only the JSON content the caller supplies separates code
 * login from password login.
 */
fun loginCode(json: String, liveData: MutableLiveData<UserEntity>): suspend CoroutineScope.() -> Unit = {
    /**
     *  登录 verificationCode
     *  @Body String 请求json
     */
    val user = RxHttp.postJson(LOGIN).addAll(json).toParser(object : ResponseParser<UserEntity>() {}).await()
    liveData.value = user
    MMKV.defaultMMKV().encode("userId", user.id)
}

/**
 * The LiveData is published before userId is written to MMKV. An observer that reacts immediately
 * may therefore read the previously stored id.
 */
fun login(json: String, liveData: MutableLiveData<UserEntity>): suspend CoroutineScope.() -> Unit = {
    /**
     *  登录 - man/password
     *  @Body String 请求json
     */
    val user = RxHttp.postJson(LOGIN).addAll(json).toParser(object : ResponseParser<UserEntity>() {}).await()
    liveData.value = user
    MMKV.defaultMMKV().encode("userId", user.id)
}

/**
 * A GET with no body, so it only works if the client already sends the session credentials. Each
 * successful call overwrites the stored userId with the server's current value.
 */
fun me(liveData: MutableLiveData<UserEntity>): suspend CoroutineScope.() -> Unit = {
    /**
     *  个人信息
     */
    val user = RxHttp.get(ME).toParser(object : ResponseParser<UserEntity>() {}).await()
    liveData.value = user
    MMKV.defaultMMKV().encode("userId", user.id)
}

/**
 * The server returns a BaseList wrapper rather than a single entity. That is why this LiveData's
 * type differs from the one used by the put and post variants below.
 */
fun getUserBgSetting(liveData: MutableLiveData<BaseList<UserHealthEntity>>): suspend CoroutineScope.() -> Unit = {
    /**
     *  获取用户血糖设置
     */
    val authentication = RxHttp.get(USER_BG_SETTING_TARGET).toParser(object : ResponseParser<BaseList<UserHealthEntity>>() {}).await()
    liveData.value = authentication
}

/**
 * Uses PUT on the same path that postUserBgSetting POSTs to. The caller chooses which method
 * matches whether a target already exists.
 */
fun putUserBgSetting(json: String, liveData: MutableLiveData<UserHealthEntity>): suspend CoroutineScope.() -> Unit = {
    /**
     *  修改用户血糖设置
     */
    val authentication = RxHttp.putJson(USER_BG_SETTING_TARGET).addAll(json).toParser(object : ResponseParser<UserHealthEntity>() {}).await()
    liveData.value = authentication
}

fun postUserBgSetting(json: String, liveData: MutableLiveData<UserHealthEntity>): suspend CoroutineScope.() -> Unit = {
    /**
     *  用户更新血糖设置
     */
    val authentication = RxHttp.postJson(USER_BG_SETTING_TARGET).addAll(json).toParser(object : ResponseParser<UserHealthEntity>() {}).await()
    liveData.value = authentication
}

/**
 * Parsed as Any, so the caller receives whatever the parser yields without a typed model. This
 * function itself stores no token.
 */
fun refreshUserToken(liveData: MutableLiveData<Any>): suspend CoroutineScope.() -> Unit = {
    /**
     *  刷新token
     */
    val result = RxHttp.get(REFRESH_TOKEN).toParser(object : ResponseParser<Any>() {}).await()
    liveData.value = result
}

/**
 * Sent as form fields rather than JSON. setDomainToBaseUrlPingGuIfAbsent routes the request to a
 * different RxHttp domain than the other calls use, unless a domain is already set. The result is
 * delivered as a String.
 */
fun getAccessReport(params: MutableMap<String, String>, liveData: MutableLiveData<String>): suspend CoroutineScope.() -> Unit = {
    /**
     *  自定义测量报告
     */
    val result = RxHttp.postForm(USER_ASSESS_REPORT).setDomainToBaseUrlPingGuIfAbsent().addAll(params).toParser(object : ResponseParser<String>() {}).await()
    liveData.value = result
}


/**
 * This and the next three functions differ only in path. Each posts the caller's JSON and
 * publishes the server's String reply.
 */
fun registerVerificationCode(json: String, liveData: MutableLiveData<String>): suspend CoroutineScope.() -> Unit = {
    /**
     *  获取注册验证码
     */
    val authentication = RxHttp.postJson(REGISTER_VERIFICATION_CODE).addAll(json).toParser(object : ResponseParser<String>() {}).await()
    liveData.value = authentication
}

fun loginVerificationCode(json: String, liveData: MutableLiveData<String>): suspend CoroutineScope.() -> Unit = {
    /**
     *  获取登录验证码
     */
    val authentication = RxHttp.postJson(LOGIN_VERIFICATION_CODE).addAll(json).toParser(object : ResponseParser<String>() {}).await()
    liveData.value = authentication
}

fun changePasswordVerificationCode(json: String, liveData: MutableLiveData<String>): suspend CoroutineScope.() -> Unit = {
    /**
     *  获取修改密码验证码
     */
    val authentication = RxHttp.postJson(CHANGE_PASSWORD_VERIFICATION_CODE).addAll(json).toParser(object : ResponseParser<String>() {}).await()
    liveData.value = authentication
}

fun changePhoneVerificationCode(json: String, liveData: MutableLiveData<String>): suspend CoroutineScope.() -> Unit = {
    /**
     *  获取用户更换手机号验证码
     */
    val authentication = RxHttp.postJson(CHANGE_PHONE_VERIFICATION_CODE).addAll(json).toParser(object : ResponseParser<String>() {}).await()
    liveData.value = authentication
}

/**
 * Uploads as a multipart form under the part name "file". The response is parsed as
 * UserHealthEntity, not UserEntity.
 */
fun updateAvator(file: File, liveData: MutableLiveData<UserHealthEntity>): suspend CoroutineScope.() -> Unit = {
    /**
     *  修改用户头像
     *  * @param file
     */
    val authentication = RxHttp.postForm(UPDATE_AVATOR).addFile("file", file).toParser(object : ResponseParser<UserHealthEntity>() {}).await()
    liveData.value = authentication
}

/**
 * POSTs to the user-health path. updateUserInfoPut sends the same body to the same path with PUT.
 */
fun updateUserInfo(json: String, liveData: MutableLiveData<UserHealthEntity>): suspend CoroutineScope.() -> Unit = {
    /**
     *  修改用户信息
     *  * @param json
     */
    val authentication = RxHttp.postJson(UPDATE_USER_HEAlTH).addAll(json).toParser(object : ResponseParser<UserHealthEntity>() {}).await()
    liveData.value = authentication
}

fun updateUserInfoPut(json: String, liveData: MutableLiveData<UserHealthEntity>): suspend CoroutineScope.() -> Unit = {
    /**
     *  修改用户信息
     *  * @param json
     */
    val authentication = RxHttp.putJson(UPDATE_USER_HEAlTH).addAll(json).toParser(object : ResponseParser<UserHealthEntity>() {}).await()
    liveData.value = authentication
}

/**
 * changePassword, changePhone and setPassword publish an untyped Any result. Callers typically
 * treat a non-exceptional completion as success.
 */
fun changePassword(json: String, liveData: MutableLiveData<Any>): suspend CoroutineScope.() -> Unit = {
    /**
     *  修改用户密码
     *  * @param json
     */
    val authentication = RxHttp.postJson(CHANGE_PASSWORD).addAll(json).toParser(object : ResponseParser<Any>() {}).await()
    liveData.value = authentication
}

fun changePhone(json: String, liveData: MutableLiveData<Any>): suspend CoroutineScope.() -> Unit = {
    /**
     *  变更手机号
     *  * @param json
     */
    val authentication = RxHttp.postJson(CHANGE_PHONE).addAll(json).toParser(object : ResponseParser<Any>() {}).await()
    liveData.value = authentication
}

fun setPassword(json: String, liveData: MutableLiveData<Any>): suspend CoroutineScope.() -> Unit = {
    /**
     *  设置用户密码
     *  * @param json
     */
    val authentication = RxHttp.postJson(Set_PASSWORD).addAll(json).toParser(object : ResponseParser<Any>() {}).await()
    liveData.value = authentication
}

/**
 * A plain GET; the json argument is not added to the request.
 */
fun getUserPrefence(json: String, liveData: MutableLiveData<BaseList<UserProferEntity>>): suspend CoroutineScope.() -> Unit = {
    /**
     *  获取用户首选项
     */
    val user = RxHttp.get(UPDATE_USER_PREFERNCE).toParser(object : ResponseParser<BaseList<UserProferEntity>>() {}).await()
    liveData.value = user
}

/**
 * Same path and result type as postUserPrefence; only the HTTP method differs.
 */
fun putUserPrefence(json: String, liveData: MutableLiveData<BaseList<UserProferEntity>>): suspend CoroutineScope.() -> Unit = {
    /**
     * 更新/创建用户首选项
     */
    val user = RxHttp.putJson(UPDATE_USER_PREFERNCE).addAll(json).toParser(object : ResponseParser<BaseList<UserProferEntity>>() {}).await()
    liveData.value = user
}

fun postUserPrefence(json: String, liveData: MutableLiveData<BaseList<UserProferEntity>>): suspend CoroutineScope.() -> Unit = {
    /**
     * 更新/创建用户首选项
     */
    val user = RxHttp.postJson(UPDATE_USER_PREFERNCE).addAll(json).toParser(object : ResponseParser<BaseList<UserProferEntity>>() {}).await()
    liveData.value = user
}
