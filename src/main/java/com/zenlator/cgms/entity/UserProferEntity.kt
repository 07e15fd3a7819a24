package com.zenlator.cgms.entity

/**
 * The user's preferences from /user-preference.
 */
data class UserProferEntity(val id: String? = null, val guidanceDone: Boolean = false)
