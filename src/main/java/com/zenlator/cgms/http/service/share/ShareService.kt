/*
 * Defines the share and follow endpoint paths and one request builder per endpoint: GET for
 * lookups and lists, JSON POST for updates. Each builder captures its arguments and returns a
 * suspend lambda, so nothing is sent until the caller launches it in a coroutine scope. When the
 * request finishes, the parsed reply replaces the value of the given LiveData. findUser appends
 * its json argument straight after the path with no separator, so the caller must supply whatever
 * the server expects there.
 */
package com.zenlator.cgms.http.service.share

import androidx.lifecycle.MutableLiveData
import com.zenlator.cgms.entity.ShareUserEntity
import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.user.UserEntity
import com.zenlator.cgms.http.ResponseParser
import kotlinx.coroutines.CoroutineScope
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

const val UPDATE_FOLLOWS_ALIAS = "/follow-alias"
const val SHARE_FOLLOWS_ALIAS = "/follower-alias"
const val SHARE_FOLLOWS_HIDE = "/follow-hide"
const val SHARE_FOLLOWER_LIST = "/followers"
const val SHARE_FOLLOWS_LIST = "/follows"
const val SHARE_FOLLOWS_CANCEL = "/cancel-authorization"
const val SHARE_SEARCH_USER = "/find-user"
const val SHARE_AUTHORIZE_TO = "/authorize-to"

// Each function returns a block to be launched in a coroutine scope; the response is posted to liveData.

fun findUser(json:String,liveData:MutableLiveData<UserEntity>): suspend CoroutineScope.() -> Unit = {
    liveData.value=RxHttp.get("$SHARE_SEARCH_USER$json")
        .toParser<UserEntity>(object : ResponseParser<UserEntity>() {})
        .await()
}

/**
 * Assigning liveData.value calls setValue, which must run on the main thread, so launch this block
 * in a scope with a main dispatcher. If await throws, the value is left unchanged and the
 * exception reaches that scope.
 */
fun onFollowAlias(json:String,liveData:MutableLiveData<Any>): suspend CoroutineScope.() -> Unit = {
    liveData.value=RxHttp.postJson(UPDATE_FOLLOWS_ALIAS)
        .addAll(json)
        .toParser<Any>(object : ResponseParser<Any>() {})
        .await()
}

/**
 * The JSON string is added to the POST body with addAll. Unlike the Any-typed calls, this reply is
 * parsed into a ShareUserEntity.
 */
fun onAuthorCheck(json:String,liveData:MutableLiveData<ShareUserEntity>): suspend CoroutineScope.() -> Unit = {
    liveData.value=RxHttp.postJson(SHARE_FOLLOWS_HIDE)
        .addAll(json)
        .toParser<ShareUserEntity>(object : ResponseParser<ShareUserEntity>() {})
        .await()
}

fun onAuthorAlias(json:String,liveData:MutableLiveData<Any>): suspend CoroutineScope.() -> Unit = {
    liveData.value=RxHttp.postJson(SHARE_FOLLOWS_ALIAS)
        .addAll(json)
        .toParser<Any>(object : ResponseParser<Any>() {})
        .await()
}

fun onAuthorToUser(json:String,liveData:MutableLiveData<Any>): suspend CoroutineScope.() -> Unit = {
    liveData.value=RxHttp.postJson(SHARE_AUTHORIZE_TO)
        .addAll(json)
        .toParser<Any>(object : ResponseParser<Any>() {})
        .await()
}

fun onAuthorCancelUser(json:String,liveData:MutableLiveData<Any>): suspend CoroutineScope.() -> Unit = {
    liveData.value=RxHttp.postJson(SHARE_FOLLOWS_CANCEL)
        .addAll(json)
        .toParser<Any>(object : ResponseParser<Any>() {})
        .await()
}

/**
 * Both list calls take no input and replace the LiveData value with a whole BaseList on each run.
 */
fun getAuthorList(liveData: MutableLiveData<BaseList<ShareUserEntity>>): suspend CoroutineScope.() -> Unit = {
    liveData.value=RxHttp.get(SHARE_FOLLOWER_LIST)
        .toParser<BaseList<ShareUserEntity>>(object : ResponseParser<BaseList<ShareUserEntity>>(){})
        .await()
}

/**
 * Same shape as getAuthorList, but it reads SHARE_FOLLOWS_LIST.
 */
fun getFollowList(liveData: MutableLiveData<BaseList<ShareUserEntity>>): suspend CoroutineScope.() -> Unit = {
    liveData.value=RxHttp.get(SHARE_FOLLOWS_LIST)
        .toParser<BaseList<ShareUserEntity>>(object : ResponseParser<BaseList<ShareUserEntity>>(){})
        .await()
}
