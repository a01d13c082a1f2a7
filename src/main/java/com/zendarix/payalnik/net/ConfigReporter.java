package com.zendarix.payalnik.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Looks entries up in the app's settings: an entry the settings hold gives that value, any other
 * entry is returned as given.
 */
public final class ConfigReporter {

    private static final ConfigReporter instance = new ConfigReporter();

    private volatile SharedPreferences settings;

    public static ConfigReporter getInstance() {
        return instance;
    }

    /** Opens the app's settings (its default preferences file). */
    public void initialize(Context context) {
        // The same file the platform's default preferences use: the package name plus
        // "_preferences".
        settings = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public String decodeEntry(String entry) {
        SharedPreferences prefs = settings;
        // Before initialize, every entry comes back as its own name.
        if (prefs == null) {
            return entry;
        }
        // The name is also the default, so an unset key such as "ytEndpoint" returns itself.
        return prefs.getString(entry, entry);
    }
}
