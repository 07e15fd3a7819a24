/*
 * Stateless string checks: Long parsing and email pattern matching.
 */
package com.zenlator.cgms.util

import java.util.regex.Matcher
import java.util.regex.Pattern

class NumUtils {
    companion object {
        fun isNum(value: String): Boolean {
            try {
                // toLong rejects decimals and out-of-range values, so "1.5" returns false.
                value.toLong()
                return true
            } catch (e: NumberFormatException) {
                return false
            }

        }

        fun checkEmail(email: String?): Boolean {
            try {
                // Surrounding whitespace is allowed; a null email throws in matcher and ends as
                // false.
                val p: Pattern = Pattern.compile("^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")
                val m: Matcher = p.matcher(email)
                return m.matches()
            } catch (e: Exception) {

            }
            return false
        }
    }
}
