/*
 * Holds the app theme, loaded from MMKV key "theme" when the object initializes and saved back on
 * each assignment; also resolves theme attributes for a context.
 */
package com.zenlator.cgms.util

import android.content.Context
import android.util.TypedValue
import com.zenlator.cgms.R
import com.tencent.mmkv.MMKV

object ThemeUtils {
    /**
     * With nothing stored, index 1 selects LIGHT.
     */
    var theme = themeByIndex(MMKV.defaultMMKV().decodeInt("theme", 1))
        set(value) {
            field = value
            MMKV.defaultMMKV().encode("theme", value.index)
        }

    fun isLight(): Boolean {
        return theme.index == 1
    }

    fun themeByIndex(index: Int): Theme {
        for (mode in Theme.values()) {
            if (index == mode.index) {
                return mode
            }
        }
        // Unknown indices, such as 5, fall back to LIGHT.
        return Theme.LIGHT
    }

    fun getTypeValue(context: Context?, attr: Int): Int {
        if (context == null) {
            // No context means 0.
            return 0
        }
        val value = TypedValue()
        context.getTheme().resolveAttribute(attr, value, true)
        return value.data
    }

    enum class Theme(val index: Int, val id: Int) {
        DARK(0, R.style.AppThemeDark),
        LIGHT(1, R.style.AppThemeLight)
    }
}
