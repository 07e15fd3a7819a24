/*
 * Wraps a single isSucc flag; equality compares only that flag.
 */
package com.zenlator.cgms.entity

data class Calibration(val isSucc: Boolean)
