/*
 * Holds meal record fields; recordIndex starts at zero, the others null.
 */
package com.zenlator.cgms.entity

class EventModel {
    var id: Long? =null
    var recordIndex: Long? = 0
    var carbohydrate: Int? = null
    var mealTime: String? = null
    var mealRemark: String? = null
}
