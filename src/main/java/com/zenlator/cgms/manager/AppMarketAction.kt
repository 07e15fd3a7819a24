/*
 * Runnable-style action that logs, then opens this app's store details page through the given
 * manager.
 */
package com.zenlator.cgms.manager

import com.zenlator.cgms.util.LogUtils

class AppMarketAction(private val manager: AppUpdateManager) : () -> Unit {
    override fun invoke() {
        LogUtils.error("打开应用市场")
        manager.launchAppDetail("com.zenlator.cgms")
    }
}
