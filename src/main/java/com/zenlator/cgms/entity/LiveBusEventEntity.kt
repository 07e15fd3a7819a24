/*
 * Declares ERROR_BLE as a compile-time string constant usable as a key.
 */
package com.zenlator.cgms.entity

const val ERROR_BLE = "bleError"
