/*
 * Stand-in for the Punchh SDK's device id (not served by any registry): a random id made once and
 * kept in the app's preferences.
 */
package com.punchh.f;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class a_2 {
    public static String b(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("punchh_device", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
