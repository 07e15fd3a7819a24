/*
 * Fetches user health data with a GET request, parses it into a list and publishes it to LiveData.
 */
package com.zenlator.cgms.http.service.user

import androidx.lifecycle.MutableLiveData

import com.zenlator.cgms.entity.http.BaseList
import com.zenlator.cgms.entity.objectbox.user.UserHealthEntity

import kotlinx.coroutines.CoroutineScope

import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * This returns a block and does not run it; setting value needs the main thread, so the caller's
 * scope must run there.
 */
fun getUserHealth(liveData: MutableLiveData<BaseList<UserHealthEntity>>): suspend CoroutineScope.() -> Unit = {
    val param = RxHttp.get("/user-health")
    val data = param.toParser(UserHealthResponseParser()).await()
    liveData.value = data
}
