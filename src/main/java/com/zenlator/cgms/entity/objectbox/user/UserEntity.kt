/*
 * Every field has a default, so an account can be built with no arguments; only the authorized
 * alias can change or be null.
 */
package com.zenlator.cgms.entity.objectbox.user

data class UserEntity(
    val id: String = "",
    val lastLoginTime: String = "",
    val loginTimes: Int = 0,
    val profile: String = "",
    val phoneNumber: String = "",
    val emailAddress: String = "",
    val registerTime: String = "",
    var authorizedUserAlias: String? = null
)
