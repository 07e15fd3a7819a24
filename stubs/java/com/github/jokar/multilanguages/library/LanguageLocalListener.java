// Stand-in for MultiLanguages (com.github.jokar:multi-languages): the app's source of the chosen locale.
package com.github.jokar.multilanguages.library;

import android.content.Context;

import java.util.Locale;

public interface LanguageLocalListener {
    /** The locale the user chose, or null to follow the system. */
    Locale getSetLanguageLocale(Context context);
}
