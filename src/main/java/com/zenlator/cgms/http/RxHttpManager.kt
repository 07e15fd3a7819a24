/*
 * Configures the shared RxHttp client once at startup. It builds an OkHttp client with a
 * file-backed cookie store, 60-second timeouts and the token and log interceptors. It also sets a
 * Gson converter with custom Float, Long and date rules, and installs a hook that adds common
 * parameters and headers to each request as it is assembled. The hook reads the token and language
 * on every request, so values stored later apply to the next call without calling init again.
 */
package com.zenlator.cgms.http

import android.app.Application
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.LongSerializationPolicy
import com.zenlator.cgms.CgmsApplication
import com.zenlator.cgms.http.interceptor.LogInterceptor
import com.zenlator.cgms.util.LanguageUtil
import com.tencent.mmkv.MMKV
import java.io.File
import java.lang.reflect.Type
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import rxhttp.wrapper.callback.Function
import rxhttp.wrapper.converter.GsonConverter
import rxhttp.wrapper.cookie.CookieStore
import rxhttp.wrapper.param.Param
import rxhttp.wrapper.param.RxHttp

object RxHttpManager {
    fun init(context : Application?) {
        // context must be non-null here despite the nullable parameter. Cookies persist in a file
        // under the app's external cache directory.
        val externalCacheDir = context!!.externalCacheDir
        val cookieStore = File(externalCacheDir, "RxHttpCookie")
        val okHttpClient: OkHttpClient = OkHttpClient.Builder()
            .cookieJar(CookieStore(cookieStore))
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(TokenInterceptor())
            .addInterceptor(LogInterceptor())
            .build()
        //初始化RxHttp，别忘记初始化
        RxHttp.init(okHttpClient, false)
        //自定义 Converter
        RxHttp.setConverter(
            GsonConverter.create(GsonBuilder().registerTypeAdapter(
                java.lang.Float::class.java, object : JsonSerializer<Float> {
                    override fun serialize(
                        src: Float?,
                        typeOfSrc: Type,
                        context: JsonSerializationContext
                    ): JsonElement {
                        // Null, NaN, infinite values and anything below 0.01 (including all
                        // negatives) serialize as 0. Other values become a two-decimal string in
                        // the default locale: 3.14159 becomes "3.14", and 0.5 becomes ".50"
                        // because the pattern has no required integer digit.
                        return if (src == null || src.isNaN() || src.isInfinite() || src < 0.01) JsonPrimitive(
                            0
                        ) else JsonPrimitive(
                            DecimalFormat(".00").format(src)
                        )
                    }
                })
                .setLongSerializationPolicy(LongSerializationPolicy.STRING)
                .setDateFormat("yyyy-MM-dd HH:mm:ssZ")
                .create())
        )
        //设置全局公共参数
        RxHttp.setOnParamAssembly(object : Function<Param<*>?, Param<*>?> {
            @Throws(Exception::class)
            override fun apply(p: Param<*>?): Param<*>? {
                // p is assumed non-null. Only GET requests get the fixed page size and sort order
                // parameters.
                val method = p!!.method
                if (method.isGet) { //Get请求
                    p.add("pageSize", "200").add("sortOrder", "DESC")
                }
                val languageUtil = LanguageUtil.getInstance (context?: CgmsApplication.instance)
                val selectedLanguage = languageUtil.getSelectLanguage()
                // The token is read from MMKV for each request; TokenInterceptor is what stores it
                // there. An empty token adds no x-token header.
                val token = MMKV.defaultMMKV().decodeString("token", "")
                if (token.length > 0) {
                    p.addHeader("x-token", token)
                }
                // Language indices 0 to 7 map to fixed Accept-Language tags. Any other value falls
                // back to en-US, the same tag as index 0.
                when(selectedLanguage){
                    0 ->{p.addHeader("Accept-Language", "en-US")}
                    1 ->{p.addHeader("Accept-Language", "zh-cn")}
                    2 ->{p.addHeader("Accept-Language", "cs")}
                    3 ->{p.addHeader("Accept-Language", "sk")}
                    4 ->{p.addHeader("Accept-Language", "fr")}
                    5 ->{p.addHeader("Accept-Language", "ar-tn")}
                    6 ->{p.addHeader("Accept-Language", "it")}
                    7 ->{p.addHeader("Accept-Language", "MN-mn")}
                    else -> {p.addHeader("Accept-Language", "en-US")}}
                return p
            }
        })

    }
}
