package com.zenlator.cgms.util

import java.security.MessageDigest

object MD5Utils {
    /**
     * Lowercase 32-character hex MD5 of the UTF-8 bytes. Passwords reach the server only in this
     * form, so register, login and every password change must use it.
     */
    fun md5(s: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
