package com.zenlator.cgms.util

import android.graphics.Color
import com.kongzue.dialog.util.DialogSettings
import com.kongzue.dialog.util.DialogSettings.STYLE
import com.kongzue.dialog.util.DialogSettings.THEME

open class CgmDialogUtils {
    companion object {
        /**
         * Light or dark is read only once here, so this must run again after a theme change.
         */
        fun initConfig() {
            DialogSettings.style = STYLE.STYLE_MIUI
            DialogSettings.theme = if (ThemeUtils.isLight()) THEME.LIGHT else THEME.DARK
            DialogSettings.tipTheme = if (ThemeUtils.isLight()) THEME.LIGHT else THEME.DARK

            // This background colour is used for both the light and dark themes.
            DialogSettings.backgroundColor = Color.parseColor("#27262C")
        }
    }


}
