/*
 * Keeps one shared Resources taken from the context given to init, and resources stays null until
 * init has run.
 */
package com.zenlator.cgms.util

import android.content.Context
import android.content.res.Resources

class ContextUtils {
    companion object {
        var res: Resources? = null
        fun init(context: Context) {
            res = context.resources
        }
        val resources:Resources?
            get() = res
    }
}
