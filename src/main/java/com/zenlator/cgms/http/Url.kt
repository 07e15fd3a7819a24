package com.zenlator.cgms.http

object Url {
    var rootUrl = "https://service.example/backend/aidex/"

    var UPDATE_URL = "https://service.example/backend/vcs/version/getAppConfig?project=aidex&appId=cn&os=android"


    var UPLOAD_LOG = "https://service.example/backend/vcs/log/uploadLog/"


    /**
     * Built once from rootUrl; reassigning rootUrl afterwards leaves baseUrl unchanged.
     */
    @JvmField
    var baseUrl = rootUrl + "/api"
    @JvmField
    var baidu = "https://web.example/"

}
