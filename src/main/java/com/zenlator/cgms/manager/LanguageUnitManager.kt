package com.zenlator.cgms.manager

import android.content.Context

import com.zenlator.cgms.util.LanguageUtil

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Date formats per app language. The order is the language index of LanguageUtil: 0 en-US,
 * 1 zh-CN, 2 cs, 3 sk, 4 fr, 5 ar-tn, 6 it, 7 mn.
 */
object LanguageUnitManager {

    enum class LanguageUnit(private val history: String, private val notify: String, private val locale: Locale) {
        EN_US("MMM d, yyyy", "MMM d HH:mm", Locale.US),
        ZH_CN("yyyy年M月d日", "M月d日 HH:mm", Locale.SIMPLIFIED_CHINESE),
        CS("d. M. yyyy", "d. M. HH:mm", Locale("cs")),
        SK("d. M. yyyy", "d. M. HH:mm", Locale("sk")),
        FR("d MMM yyyy", "d MMM HH:mm", Locale.FRANCE),
        AR_TN("yyyy/MM/dd", "MM/dd HH:mm", Locale("ar", "TN")),
        IT("d MMM yyyy", "d MMM HH:mm", Locale.ITALY),
        MN("yyyy.MM.dd", "MM.dd HH:mm", Locale("mn"));

        val historyDateFormat: SimpleDateFormat
            get() = SimpleDateFormat(history, locale)
        val notifyDate: SimpleDateFormat
            get() = SimpleDateFormat(notify, locale)
    }

    /**
     * An index out of range gives English.
     */
    fun languageUnitByIndex(context: Context): LanguageUnit {
        val index = LanguageUtil.getInstance(context).selectLanguage
        return LanguageUnit.values().getOrElse(index) { LanguageUnit.EN_US }
    }
}
