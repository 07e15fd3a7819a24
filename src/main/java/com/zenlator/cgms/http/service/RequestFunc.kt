/*
 * Builds suspend blocks for a caller to launch in a coroutine scope. Each block sends one HTTP
 * request through RxHttp, suspends on await until the response is parsed as T, then stores the
 * result in the given LiveData. The functions differ only in HTTP method, body encoding and thread
 * handling. None catches errors, so a failed request throws into the launching scope and leaves
 * the LiveData unchanged.
 */
package com.zenlator.cgms.http.service

import androidx.lifecycle.MutableLiveData
import com.zenlator.cgms.http.ResponseParser
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

inline fun <reified T> requestGet(server: String, liveData: MutableLiveData<T>): suspend CoroutineScope.() -> Unit {
    return {
        // The anonymous ResponseParser subclass is created inside an inline reified function, so
        // its supertype carries the concrete T the response is parsed into. LiveData.setValue must
        // run on the main thread, so this block has to be launched on a main dispatcher.
        var result = RxHttp.get(server)
            .toParser(object : ResponseParser<T>() {})
            .await()
        liveData.value = result
    }
}

// Performs the request on the IO dispatcher and posts the result back on the main thread
inline fun <reified T> requestGetIO(server: String, liveData: MutableLiveData<T>): suspend CoroutineScope.() -> Unit {
    return {
        withContext(Dispatchers.IO) {
            var result = RxHttp.get(server)
                .toParser(object : ResponseParser<T>() {})
                .await()
            withContext(Dispatchers.Main) {
                liveData.value = result
            }
        }
    }
}


inline fun <reified T> requestPingGuPost(
    server: String,
    json: Map<String, String>,
    liveData: MutableLiveData<T>
): suspend CoroutineScope.() -> Unit {
    return {
        // Every entry of the map is added as a separate form field.
        var result = RxHttp.postForm(server).setDomainToBaseUrlPingGuIfAbsent().addAll(json)
            .toParser(object : ResponseParser<T>() {})
            .await()
        liveData.value = result
    }
}


inline fun <reified T> requestPost(
    server: String,
    json: String,
    liveData: MutableLiveData<T>
): suspend CoroutineScope.() -> Unit {
    return {
        var result = RxHttp.postJson(server)
            .addAll(json)
            .toParser(object : ResponseParser<T>() {})
            .await()
        liveData.value = result
    }
}

inline fun <reified T> requestPut(
    server: String,
    json: String,
    liveData: MutableLiveData<T>
): suspend CoroutineScope.() -> Unit {
    return {
        var result = RxHttp.putJson(server)
            .addAll(json)
            .toParser(object : ResponseParser<T>() {})
            .await()
        liveData.value = result
    }
}

inline fun <reified T> requestDelete(
    server: String,
    json: String,
    liveData: MutableLiveData<T>
): suspend CoroutineScope.() -> Unit {
    return {
        // Works like requestPost but uses the DELETE method, still sending the JSON string as the
        // request body.
        var result = RxHttp.deleteJson(server)
            .addAll(json)
            .toParser(object : ResponseParser<T>() {})
            .await()
        liveData.value = result
    }
}

inline fun <reified T> requestPostArray(
    server: String,
    json: String,
    liveData: MutableLiveData<T>
): suspend CoroutineScope.() -> Unit {
    return {
        var result = RxHttp.postJsonArray(server)
            .addAll(json)
            .toParser(object : ResponseParser<T>() {})
            .await()
        liveData.value = result
    }
}

inline fun <reified T> requestPostForm(
    server: String,
    file: File,
    liveData: MutableLiveData<T>
): suspend CoroutineScope.() -> Unit {
    return {
        // Sends the file as a multipart part named "file", with no other form fields.
        var result = RxHttp.postForm(server)
            .addFile("file", file)
            .toParser(object : ResponseParser<T>() {})
            .await()
        liveData.value = result
    }
}
