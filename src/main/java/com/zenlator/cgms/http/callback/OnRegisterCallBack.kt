package com.zenlator.cgms.http.callback

import com.zenlator.cgms.entity.objectbox.TransmitterEntity

/**
 * Result of onRegisterSnDevice, called on the IO thread.
 */
interface OnRegisterCallBack {
    fun registerSucc(entity: TransmitterEntity)

    fun error()
}
