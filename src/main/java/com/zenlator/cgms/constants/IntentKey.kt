/*
 * Holds string keys for Intent extras; the values are all distinct, so putting several extras
 * never overwrites one another.
 */
package com.zenlator.cgms.constants

object IntentKey {
    const val INTENT_TITLE = "title"
    const val INTENT_URL = "url"
    const val INTENT_FROM = "from_begin"
    const val INTENT_LOGIN ="from_login_page"
    const val INTENT_FROM_LOGIN ="from_begin_login"
    const val INTENT_SN = "sn"
    const val INTENT_ID = "intentid"
}
