// Stand-in for MultiLanguages (com.github.jokar:multi-languages): applies the locale that the
// app's LanguageLocalListener gives to a context's or the application's resources.
package com.github.jokar.multilanguages.library;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class MultiLanguage {
    private static LanguageLocalListener languageLocalListener;

    public static void init(LanguageLocalListener listener) {
        languageLocalListener = listener;
    }

    /** A context whose resources use the chosen locale; the same context when none is chosen. */
    public static Context setLocal(Context context) {
        Locale locale = chosenLocale(context);
        if (locale == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /** Switches the application's own resources to the chosen locale. */
    public static void setApplicationLanguage(Context context) {
        Locale locale = chosenLocale(context);
        if (locale == null) {
            return;
        }
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The system configuration changed: the chosen locale is applied again. */
    public static void onConfigurationChanged(Context context) {
        setApplicationLanguage(context);
    }

    private static Locale chosenLocale(Context context) {
        return languageLocalListener == null ? null : languageLocalListener.getSetLanguageLocale(context);
    }
}
