// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.util.DialogSettings): the app-wide defaults of the dialogs.
package com.kongzue.dialog.util;

public class DialogSettings {
    /** STYLE_MIUI: a sheet at the bottom of the screen; STYLE_IOS: a box in its centre. */
    public enum STYLE { STYLE_MIUI, STYLE_IOS }

    public enum THEME { LIGHT, DARK }

    public static STYLE style = STYLE.STYLE_MIUI;
    /** Theme of MessageDialog and InputDialog. */
    public static THEME theme = THEME.LIGHT;
    /** Theme of WaitDialog and TipDialog. */
    public static THEME tipTheme = THEME.DARK;
    /** Background of every dialog but CustomDialog; 0 = the theme's own. */
    public static int backgroundColor = 0;
}
