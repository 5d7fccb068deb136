/*
 * Robolectric test that builds the JsSide harness, which starts MainApplication and creates the
 * app's own React Native modules. It then prints the app's name and package, a Punchh value, the
 * FlyBuy app instance id, the FlyBuy Notify database version, channel and campaign count, and each
 * module JS can reach. It asserts nothing and fails only when a step throws.
 */
package com.bratalia.tropicalsmoothiecafe.android.app;

import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.facebook.react.bridge.NativeModule;
import com.radiusnetworks.flybuy.sdk.FlyBuyCore;
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager;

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
        System.out.println("FlyBuy app instance id: " + FlyBuyCore.INSTANCE.getAppInstanceID());
        // Opened read-only through try-with-resources, so the test leaves the database unchanged
        // and closed; the start is expected to have created notify_db already.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(js.app.getDatabasePath("notify_db").getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            System.out.println("FlyBuy Notify database notify_db at version " + db.getVersion());
        }
        NotificationManager notifications = (NotificationManager) js.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel answers null when the start made no such channel, and getId then
        // throws.
        System.out.println("Notification channel: " + notifications.getNotificationChannel("notification_channel_flybuy_notify").getId());
        // Prints how many campaigns findCampaignsToNotify returns right after the start.
        System.out.println("FlyBuy Notify campaigns that may notify: " + NotifyManager.Companion.getInstance().getNotifyOperation().findCampaignsToNotify().size());
        for (NativeModule module : js.modules.values()) {
            System.out.println("React Native module for JS: " + module.getName() + " (" + module.getClass().getSimpleName() + ")");
        }
    }
}
