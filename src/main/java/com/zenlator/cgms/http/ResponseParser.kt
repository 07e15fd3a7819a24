/*
 * Unwraps the server's BaseResponse envelope for RxHttp requests that use the parser named
 * Response. The body is converted into BaseResponse of the requested type, then either a payload
 * is returned or a ParseException is thrown. Token-expiry codes are not thrown; they are posted on
 * LiveEventBus under "Token_expired" for listeners to handle.
 */
package com.zenlator.cgms.http

import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenlator.cgms.entity.TokenExpired
import com.zenlator.cgms.entity.http.BaseResponse
import com.zenlator.cgms.util.LogUtils
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.Response
import rxhttp.wrapper.annotation.Parser
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.AbstractParser
import rxhttp.wrapper.utils.Converter

@Parser(name = "Response")
open class ResponseParser<T> : AbstractParser<T> {
    protected constructor() : super()
    constructor(type: Type) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        // mType is the requested result type. Wrapping it in BaseResponse lets the converter
        // decode the envelope and its payload in one pass.
        val baseResponse : BaseResponse<T> = Converter.convert(response, ParameterizedTypeImpl[BaseResponse::class.java, mType]) as BaseResponse<T>
        var data: T? = baseResponse.content
        // Codes 800 through 806 inclusive post a TokenExpired event carrying the server message,
        // then return content as it is, possibly null.
        if (baseResponse.code >= 800 && baseResponse.code <= 806) {
            LogUtils.data("已过期")
            LiveEventBus.get("Token_expired", TokenExpired::class.java).post(TokenExpired(true, baseResponse.msg))
        } else {
            LogUtils.data("没过期")
            // Code 1 returns the data field instead of content.
            if (baseResponse.code == 1) {
                return baseResponse.data
            }
            // When the target is String or Any and content is empty, the server message takes its
            // place: info's message, or without info the top-level one.
            if (data == null && mType === String::class.java) {
                data = (if (baseResponse.info == null) baseResponse.msg else baseResponse.info.msg) as T?
            }
            if (data == null && mType === Any::class.java) {
                data = (if (baseResponse.info == null) baseResponse.msg else baseResponse.info.msg) as T?
            }
            // A missing info block, or an info code of "100000", counts as success. Any other info
            // code becomes a ParseException carrying that code and message.
            if (baseResponse.info == null || baseResponse.info.code == "100000") {
                return data as T
            }
            throw ParseException(baseResponse.info.code, baseResponse.info.msg, response)
        }
        return data as T

    }
}
