/*
 * Stand-in for the Punchh SDK's environment setting (not served by any registry): the API base
 * URL, from the system property punchh.api.url, else production.
 */
package com.punchh.b;

public class a_2 {
    public static String a() {
        return System.getProperty("punchh.api.url", "https://api.punchh.com/");
    }
}
