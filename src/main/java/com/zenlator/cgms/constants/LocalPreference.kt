/*
 * Lists the string keys for locally stored preferences; stored values are looked up by these exact
 * strings.
 */
package com.zenlator.cgms.constants

object LocalPreference {
    const val LANGUAGE = "language"
    const val FIRST_OPEN = "firstOpen"
    const val THEME = "theme"
    const val GLUCOSE_UNIT = "glucoseUnit"
    const val HAS_LOGIN = "has_login"
    const val FALL_ALERT = "fallAlert"
    const val RAISE_ALERT = "raiseAlert"
    const val LOSS_ALERT = "lossAlert"
    const val USER_NAME = "user_name"
    const val USER_ID="userId"
    const val USRE_MODE="userModel"
    const val DEVICE_MODE="deviceMode"
    const val TOKEN="token"
    /**
     * Changing any value here, this one included, leaves entries saved under the old string unread
     * by the new key.
     */
    const val UPDATE_DATABASE="UPDATE_DATABASE_V2";
    const val CHECK_UPDATE="CHECK_UPDATE"
}
