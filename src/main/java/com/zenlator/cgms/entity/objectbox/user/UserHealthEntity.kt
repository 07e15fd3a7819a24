/*
 * Nullable health profile of a user; name parts, guidance flag and glucose bounds have no
 * defaults, so every caller must pass them.
 */
package com.zenlator.cgms.entity.objectbox.user

import java.util.Date

data class UserHealthEntity(
    var idx: Long? = null,
    val id: String? = null,
    val name: String? = null,
    var gender: Int? = null,
    val birthDate: String? = null,
    val height: String? = null,
    val bodyWeight: String? = null,
    var diabetesType: Int? = null,
    val diagnosisDate: Date? = null,
    val givenName: String?,
    val middleName: String?,
    val surname: String?,
    val guidanceDone: Boolean?,
    var glucoseLower: Float?,
    var glucoseUpper: Float?,
    val genderStr: String? = null
)
