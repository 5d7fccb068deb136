/*
 * Stand-in for the Punchh SDK's key-value store (not served by any registry), kept in the app's
 * SharedPreferences.
 */
package com.punchh.e;

import android.content.Context;
import android.content.SharedPreferences;

public class a_2 {
    private final SharedPreferences preferences;

    private a_2(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("punchh_store", Context.MODE_PRIVATE);
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** Stores value under key. */
    public void a(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /** The text stored under key, or null. */
    public String b(String key) {
        return preferences.getString(key, null);
    }

    /** Removes key. */
    public void a(String key) {
        preferences.edit().remove(key).commit();
    }

    /** The flag stored under key, or defaultValue. */
    public Boolean a(String key, Boolean defaultValue) {
        return preferences.contains(key) ? preferences.getBoolean(key, false) : defaultValue;
    }

    /** Stores a flag under key. */
    public void a(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
