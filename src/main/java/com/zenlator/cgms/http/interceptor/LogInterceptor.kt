package com.zenlator.cgms.http.interceptor

import com.zenlator.cgms.util.LogUtils
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.Response
import okio.Buffer

/**
 * Logs each request (method, URL, headers, body) and its response (code, body) without consuming
 * either; the response goes on unchanged.
 */
class LogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body?.let { requestBody ->
            if (requestBody is MultipartBody) "(multipart body)" else Buffer().also { requestBody.writeTo(it) }.readUtf8()
        }
        LogUtils.data("--> ${request.method} ${request.url}\n${request.headers}${body ?: ""}")
        val response = chain.proceed(request)
        LogUtils.data("<-- ${response.code} ${request.url}\n${response.peekBody(MAX_LOGGED_BODY).string()}")
        return response
    }

    companion object {
        private const val MAX_LOGGED_BODY = 64 * 1024L
    }
}
