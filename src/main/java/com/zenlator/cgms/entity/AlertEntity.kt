/*
 * Holds an alert's integer type and float value, both mutable.
 */
package com.zenlator.cgms.entity

data class AlertEntity(var type: Int, var value: Float)
