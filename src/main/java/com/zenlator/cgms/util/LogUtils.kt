package com.zenlator.cgms.util

import com.tencent.mars.xlog.Log

/**
 * Level-tagged lines into the Mars xlog appender that CgmsApplication opens on <external>/aidex/log.
 * Static for the Java callers; it never throws, and a null message is written as "null".
 */
object LogUtils {
    private const val TAG = "CGMS"
    private const val TAG_DATA = "DATA"
    private const val TAG_BLE = "BLE"

    @JvmStatic
    fun data(msg: String?) = Log.i(TAG_DATA, msg.toString())

    @JvmStatic
    fun debug(msg: String?) = Log.d(TAG, msg.toString())

    @JvmStatic
    fun debug(tag: String?, msg: String?) = Log.d(tag.toString(), msg.toString())

    @JvmStatic
    fun error(msg: String?) = Log.e(TAG, msg.toString())

    @JvmStatic
    fun error(tag: String?, msg: String?) = Log.e(tag.toString(), msg.toString())

    @JvmStatic
    fun e_BLE(msg: String?) = Log.e(TAG_BLE, msg.toString())
}
