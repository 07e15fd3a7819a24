package com.zenlator.cgms.http.callback

/**
 * Result of unRegisterSnDevice, called on the IO thread.
 */
interface OnUnRegisterCallBack {
    fun unRegisterSucc(result: String)

    fun error()
}
