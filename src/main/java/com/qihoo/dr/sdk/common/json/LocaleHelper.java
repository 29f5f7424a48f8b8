/*
 * Builds contexts for a chosen locale and tells whether a locale's language is Chinese.
 */
package com.qihoo.dr.sdk.common.json;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleHelper {
    /**
     * Returns a context whose resources use the locale (API 24 and up).
     */
    public static Context updateLocale(Context context, Locale locale) {
        // Copying the configuration leaves the original context's resources unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static boolean isChineseLocale(Locale locale) {
        // A null locale counts as not Chinese. Only the language is compared, so Chinese locales
        // of any country match.
        return locale != null && Locale.CHINESE.getLanguage().equals(locale.getLanguage());
    }
}
