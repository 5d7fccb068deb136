/*
 * Stand-in for the Punchh SDK's push-token registration (not served by any registry): with a user
 * signed in (stored under "userData"), the token is recorded for that user in the store.
 */
package com.punchh.e;

public class c {
    public static void a(String token) {
        a_2 store = com.punchh.a.a_2.b().c();
        String user = store.b("userData");
        if (token != null && user != null) {
            store.a("registered_push_token", token);
            store.a("registered_push_user", user);
        }
    }
}
