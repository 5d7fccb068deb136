/*
 * Stand-in for the Punchh SDK's legacy user reader (not served by any registry): reads the stored
 * user JSON back into a User.
 */
package com.punchh.e;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.punchh.models.User;

public class d {
    /** The user the JSON text describes, or null for no text or text that is not a user. */
    public static Object a(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, User.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
