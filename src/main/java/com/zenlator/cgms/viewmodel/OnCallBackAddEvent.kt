/*
 * Declares a single callback that takes nothing and returns nothing.
 */
package com.zenlator.cgms.viewmodel

/**
 * 单一的回调接口
 */
interface OnCallBackAddEvent {
    fun onCallBack()
}
