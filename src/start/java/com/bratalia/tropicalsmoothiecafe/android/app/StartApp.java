package com.bratalia.tropicalsmoothiecafe.android.app;

import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app under Robolectric (Android's host here) and prints what the start did. Run it
 * with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JsSide.ShadowArguments.class, JsSide.ShadowReactContext.class})
public class StartApp {
    @Test
    public void start() throws Exception {
        JsSide js = new JsSide();
        System.out.println("Started " + js.app.getClass().getName() + " (" + js.app.getString(R.string.app_name)
                + ", package " + js.app.getPackageName() + ")");
        System.out.println("Punchh API: " + com.punchh.b.a_2.a());
        for (NativeModule module : js.modules.values()) {
            System.out.println("React Native module for JS: " + module.getName() + " (" + module.getClass().getSimpleName() + ")");
        }
    }
}
