/*
 * Stand-in for the Punchh SDK's Application base (not served by any registry): keeps the running
 * application instance and hands out its key-value store.
 */
package com.punchh.a;

import android.app.Application;

public class a_2 extends Application {
    private static a_2 instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The running application. */
    public static a_2 b() {
        return instance;
    }

    /** The application's key-value store. */
    public com.punchh.e.a_2 c() {
        return com.punchh.e.a_2.a(this);
    }
}
