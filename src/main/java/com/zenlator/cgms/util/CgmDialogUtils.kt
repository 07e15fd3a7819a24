/*
 * Sets the dialog library's global DialogSettings from ThemeUtils.isLight(). It chooses MIUI
 * style, a light or dark theme for dialogs and tips, and a background colour only in dark mode.
 */
package com.zenlator.cgms.util

import android.graphics.Color
import com.kongzue.dialog.util.DialogSettings
import com.kongzue.dialog.util.DialogSettings.STYLE
import com.kongzue.dialog.util.DialogSettings.THEME

open class CgmDialogUtils {
    companion object {
        fun initConfig() {
            DialogSettings.style = STYLE.STYLE_MIUI
            DialogSettings.theme = if (ThemeUtils.isLight()) THEME.LIGHT else THEME.DARK
            DialogSettings.tipTheme = if (ThemeUtils.isLight()) THEME.LIGHT else THEME.DARK

            // The dark theme's background colour; 0 leaves the light theme its own.
            DialogSettings.backgroundColor = if (ThemeUtils.isLight()) 0 else Color.parseColor("#27262C")
        }
    }


}
