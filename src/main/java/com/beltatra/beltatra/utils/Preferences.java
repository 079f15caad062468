/*
 * Reads and writes string settings in one private SharedPreferences file, opening it on each call
 * through the Context passed in.
 */
package com.beltatra.beltatra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in the app's SharedPreferences. A key that was never stored reads as "".
 */
public class Preferences {
    /**
     * The chosen language: "1" English, "2" Telugu, "3" Urdu.
     */
    public static final String LANG = "lang";
    private static final String PREF_NAME = "beltatra_preferences";

    /**
     * Keeps no state, which is why every method takes its own Context argument.
     */
    public Preferences(Context context) {
    }

    public void storeStringPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply writes to disk in the background, yet a read right after this call already returns
        // the new value from memory.
        editor.apply();
    }

    public String getStringPreference(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
