/*
 * Pairs an isExpired flag with a message string, compared by both.
 */
package com.zenlator.cgms.entity

data class TokenExpired(val isExpired: Boolean, val msg: String)
