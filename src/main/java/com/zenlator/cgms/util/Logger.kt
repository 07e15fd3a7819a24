/*
 * Wraps Android's Log, tagging each message with the given class's simple name; the mutable enable
 * flag silences every level at once.
 */
package com.zenlator.cgms.util

import android.util.Log

class Logger(clazz: Class<*>) {
    private val tag = clazz.simpleName
    var enable = true

    fun v(text: String) {
        if (enable) {
            Log.v(tag, text)
        }
    }

    fun d(text: String) {
        if (enable) {
            Log.d(tag, text)
        }
    }

    /**
     * The parameter shadows the class-name tag, so this overload logs under the caller's tag.
     */
    fun d(tag: String, text: String) {
        if (enable) {
            Log.d(tag, text)
        }
    }

    fun i(text: String) {
        if (enable) {
            Log.i(tag, text)
        }
    }

    fun w(text: String) {
        if (enable) {
            Log.w(tag, text)
        }
    }

    fun e(text: String) {
        if (enable) {
            Log.e(tag, text)
        }
    }

}
