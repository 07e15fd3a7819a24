/*
 * Keeps the stored session token current. After each response comes back, a non-empty x-token
 * header replaces the token in MMKV, and RxHttpManager's parameter hook reads that token for later
 * requests.
 */
package com.zenlator.cgms.http

import com.tencent.mmkv.MMKV
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import rxhttp.wrapper.param.RxHttp

class TokenInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The request is sent unchanged and only the response is inspected, so a new token takes
        // effect from the next request onward.
        val response: Response = chain.proceed(request)
        if (!response.header("x-token").isNullOrEmpty()) {
            val newToken = response.header("x-token")
            MMKV.defaultMMKV().encode("token",newToken)
        }
        return response
    }

    private fun handleTokenInvalid(chain: Interceptor.Chain, request: Request): Response {
        return chain.proceed(
            RxHttp.postForm(request.url.toString())
                .addHeader(
                    "x-token",
                    MMKV.defaultMMKV().decodeString("token")
                )
                .addHeader("Accept-Language", "en-US")
                .buildRequest()
        )
    }
}
