/*
 * Stores the chosen language code in the "Language" preferences and applies it. Applying it sets
 * the process default locale and updates the configuration of the context's resources. Each
 * getInstance call builds a new manager around the given context.
 */
package com.norriria.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the language the user chose and applies it to the resources.
 */
public class SharedPreferenceManager {

    private final Context ctx;
    private final SharedPreferences sharedPref;

    private SharedPreferenceManager(Context context) {
        ctx = context;
        sharedPref = ctx.getSharedPreferences("Language", Context.MODE_PRIVATE);
    }

    public static SharedPreferenceManager getInstance(Context context) {
        return new SharedPreferenceManager(context);
    }

    public String getLanguage() {
        // Until a language is stored, this returns the default locale's language and writes
        // nothing.
        return sharedPref.getString("language", Locale.getDefault().getLanguage());
    }

    public void setLanguage(String language) {
        // The code is stored before it is applied. Locale.setDefault changes the default for the
        // whole process, while updateConfiguration acts on the Resources taken from ctx.
        sharedPref.edit().putString("language", language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = ctx.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
