package com.zenlator.cgms.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlator.cgms.constants.LocalPreference;

import java.util.Locale;

/**
 * The app's language choice, kept in its own preferences file because it is read in
 * attachBaseContext, before MMKV is initialized. Written through LocalManageUtil.
 */
public class LanguageUtil {
    /** In the order of R.array.language; the index is what is saved. */
    static final Locale[] LOCALES = {
            Locale.US, Locale.SIMPLIFIED_CHINESE, new Locale("cs"), new Locale("sk"), Locale.FRENCH,
            new Locale("ar", "TN"), Locale.ITALIAN, new Locale("mn")
    };
    private static final String PREFERENCES = "language_setting";
    private static final String SYSTEM_LANGUAGE = "systemLanguage";

    private final SharedPreferences preferences;

    private LanguageUtil(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static LanguageUtil getInstance(Context context) {
        return new LanguageUtil(context);
    }

    /**
     * The saved language index; before any choice, the index of the system language (0 when it is
     * none of them).
     */
    public int getSelectLanguage() {
        int index = preferences.getInt(LocalPreference.LANGUAGE, -1);
        return index >= 0 ? index : indexOf(getSystemLocale());
    }

    /** The chosen locale, or the system one while nothing is chosen. */
    Locale getSelectLocale() {
        int index = preferences.getInt(LocalPreference.LANGUAGE, -1);
        return index >= 0 && index < LOCALES.length ? LOCALES[index] : getSystemLocale();
    }

    void saveSelectLanguage(int index) {
        preferences.edit().putInt(LocalPreference.LANGUAGE, index).apply();
    }

    Locale getSystemLocale() {
        String tag = preferences.getString(SYSTEM_LANGUAGE, null);
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    void saveSystemLocale(Locale locale) {
        preferences.edit().putString(SYSTEM_LANGUAGE, locale.toLanguageTag()).apply();
    }

    private static int indexOf(Locale locale) {
        if (locale != null) {
            for (int i = 0; i < LOCALES.length; i++) {
                if (LOCALES[i].getLanguage().equals(locale.getLanguage())) {
                    return i;
                }
            }
        }
        return 0;
    }
}
