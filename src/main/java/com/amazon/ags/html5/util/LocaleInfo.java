/*
 * Reads the language and country codes of the locale in the context's resource configuration,
 * looked up anew on each call.
 */
package com.amazon.ags.html5.util;

import android.content.Context;

public class LocaleInfo {
    private static final String LOG_TAG = "GC_" + LocaleInfo.class.getSimpleName();
    /**
     * Kept for the object's lifetime; both getters go through it.
     */
    private Context context;

    public LocaleInfo(Context context) {
        this.context = context;
    }

    public final String getLanguageCode() {
        return this.context.getResources().getConfiguration().locale.getLanguage();
    }

    public final String getCountryCode() {
        return this.context.getResources().getConfiguration().locale.getCountry();
    }
}
