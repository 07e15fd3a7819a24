package com.zenlator.cgms.manager

import android.app.Activity

import java.util.Stack

/**
 * The open activities, pushed by BaseActivity.onCreate and popped by its onDestroy, so that a
 * logout can finish every screen at once.
 */
class ActivityManager private constructor() {
    private val activityStack = Stack<Activity>()

    fun pushActivity(activity: Activity) {
        activityStack.push(activity)
    }

    fun popActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    fun popAllActivity() {
        // A copy, since finish() may reach popActivity while this runs.
        ArrayList(activityStack).forEach {
            if (!it.isFinishing) {
                it.finish()
            }
        }
        activityStack.clear()
    }

    companion object {
        private val activityManager = ActivityManager()

        fun getActivityManager(): ActivityManager {
            return activityManager
        }
    }
}
