package com.zenlator.cgms.util

import android.content.Context
import android.content.res.Configuration
import androidx.core.os.ConfigurationCompat
import com.github.jokar.multilanguages.library.MultiLanguage
import java.util.Locale

/**
 * Saves the language chosen in settings (an index into R.array.language, read back by
 * LanguageUtil) and remembers the system locale for as long as nothing is chosen.
 */
object LocalManageUtil {

    fun saveSelectLanguage(ctx: Context, index: Int) {
        LanguageUtil.getInstance(ctx).saveSelectLanguage(index)
        MultiLanguage.setApplicationLanguage(ctx)
    }

    /**
     * The locale MultiLanguage applies: the chosen one, else the saved system one.
     */
    fun getSetLanguageLocale(ctx: Context): Locale? = LanguageUtil.getInstance(ctx).selectLocale

    fun saveSystemCurrentLanguage(ctx: Context) {
        saveSystemCurrentLanguage(ctx, ctx.resources.configuration)
    }

    fun saveSystemCurrentLanguage(ctx: Context, cfg: Configuration) {
        LanguageUtil.getInstance(ctx).saveSystemLocale(ConfigurationCompat.getLocales(cfg)[0]!!)
    }
}
