package com.dravelor.fort.nite.videogame.videorecorder.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

import java.util.Locale;

/**
 * The app's language, stored and applied by its name in that language (e.g. "English").
 */
public class LanguageHelper {

    private static final String KEY = "language";

    public static String getLanguage() {
        String language = ScreenRecorderApplication.getAppContext()
                .getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(KEY, null);
        // With no stored choice, this is the device language's own name, e.g. "français" for
        // French.
        return language != null ? language : getDisplayName(new Locale(Locale.getDefault().getLanguage()));
    }

    /** Stores the language and switches the app's resources and default locale to it. */
    public static void setLanguage(String language) {
        Context context = ScreenRecorderApplication.getAppContext();
        // The choice is stored even when no locale below matches it, and then nothing switches.
        context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().putString(KEY, language).apply();
        for (Locale locale : Locale.getAvailableLocales()) {
            // Only bare language locales match, so a name like "English (United States)" is never
            // applied. The first match wins.
            if (locale.getCountry().isEmpty() && locale.getScript().isEmpty() && locale.getVariant().isEmpty()
                    && getDisplayName(locale).equals(language)) {
                Locale.setDefault(locale);
                Resources resources = context.getResources();
                Configuration config = new Configuration(resources.getConfiguration());
                config.setLocale(locale);
                // This changes the application context's resources and the JVM default locale.
                resources.updateConfiguration(config, resources.getDisplayMetrics());
                return;
            }
        }
    }

    /** The locale's name in its own language. */
    public static String getDisplayName(Locale locale) {
        return locale.getDisplayName(locale);
    }
}
