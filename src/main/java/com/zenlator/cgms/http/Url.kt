package com.zenlator.cgms.http

import rxhttp.wrapper.annotation.DefaultDomain
import rxhttp.wrapper.annotation.Domain

object Url {
    var rootUrl = server("https://service.example/backend/aidex/")

    var UPDATE_URL = server("https://service.example/backend/vcs/version/getAppConfig?project=aidex&appId=cn&os=android")


    var UPLOAD_LOG = server("https://service.example/backend/vcs/log/uploadLog/")


    /**
     * Built once from rootUrl; reassigning rootUrl afterwards leaves baseUrl unchanged.
     */
    @JvmField
    @DefaultDomain
    var baseUrl = rootUrl + "api"
    @JvmField
    @Domain(name = "BaseUrlPingGu")
    var baidu = server("https://web.example/")

}

/**
 * The coded address, or, when the system property cgms.server is set (e.g.
 * http://127.0.0.1:18080), the same path on that server.
 */
fun server(url: String): String {
    val server = System.getProperty("cgms.server") ?: return url
    val path = url.substringAfter("://").substringAfter('/', "")
    return server.trimEnd('/') + "/" + path
}
