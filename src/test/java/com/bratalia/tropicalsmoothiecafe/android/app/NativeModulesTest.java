/*
 * Robolectric tests that drive the app's PunchhNativeBridge and ReactNativeBridge modules the way
 * JavaScript would, through the JsSide harness. Each test calls a bridge method with a
 * JsSide.Reply or JsSide.JsPromise and checks one or more results: what came back, what store
 * holds, what reached EVENTS, or what Robolectric's shadows recorded. setUp builds a fresh JsSide
 * per test, and tearDown clears the punchh.api.url property that two tests set to move the modules
 * off production. Tests that need a current activity resume MainActivity on the shared React
 * context first.
 */
package com.bratalia.tropicalsmoothiecafe.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.bratalia.tropicalsmoothiecafe.android.app.react.PunchhNativeBridge;
import com.bratalia.tropicalsmoothiecafe.android.app.react.ReactNativeBridge;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.punchh.e.a_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

/**
 * Both JsSide shadows are needed, because the modules build replies with Arguments and emit events
 * through getJSModule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JsSide.ShadowArguments.class, JsSide.ShadowReactContext.class})
public class NativeModulesTest {
    private JsSide js;
    private PunchhNativeBridge punchh;
    private ReactNativeBridge bridge;
    private a_2 store;

    @Before
    public void setUp() throws Exception {
        // A fresh JsSide per test rebuilds the modules and empties the static EVENTS list.
        js = new JsSide();
        // Looked up by each module's getName; a wrong name yields null, and the test fails with a
        // NullPointerException.
        punchh = js.module("PunchhNativeComm");
        bridge = js.module("ReactNativeBridge");
        store = a_2.a(js.app);
    }

    @After
    public void tearDown() {
        // Clearing the property keeps the next test on production answers.
        System.clearProperty("punchh.api.url");
    }

    private MainActivity resumeMainActivity() {
        // get() only constructs the activity; onHostResume makes it the React context's current
        // activity, which the permission, brightness, notification and card-token tests rely on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        js.context.onHostResume(activity);
        return activity;
    }

    private static Object only(JsSide.Reply reply) {
        // Each Reply must be invoked exactly once, since a second call would overwrite args; the
        // count is checked before the first argument is read.
        assertEquals(1, reply.calls);
        return reply.args[0];
    }

    private String getString(String key) {
        JsSide.Reply reply = new JsSide.Reply();
        punchh.getString(key, reply);
        return (String) only(reply);
    }

    // Storage

    @Test
    public void savedStringsRoundTripAndDelete() {
        punchh.saveString("first", "first value");
        punchh.saveString("second", "second value");
        assertEquals("first value", getString("first"));
        assertEquals("second value", getString("second"));

        // Deleting one key leaves the other in place, and a missing key answers a null string.
        punchh.deleteString("first");
        assertNull(getString("first"));
        assertEquals("second value", getString("second"));
    }

    @Test
    public void userDataMigratesTheLegacyUserOnce() {
        // With the migration flag set and a legacy current_user entry, the first userData read is
        // expected to answer that user's JSON, keep it under userData and drop current_user. Only
        // two fields are checked, so field order and extra fields don't matter.
        store.a(PunchhNativeBridge.SHARE_PREF_MIGRATION, true);
        store.a("current_user", "{\"id\":\"7\",\"first_name\":\"Ana\",\"email\":\"ana@example.com\"}");

        String migrated = getString("userData");
        assertTrue(migrated.contains("\"first_name\":\"Ana\"") && migrated.contains("\"email\":\"ana@example.com\""));
        assertEquals(migrated, store.b("userData"));
        assertNull(store.b("current_user"));
        // the flag is cleared: the next read is a plain one
        assertEquals(migrated, getString("userData"));
    }

    @Test
    public void userDataWithoutLegacyUserAnswersNull() {
        store.a(PunchhNativeBridge.SHARE_PREF_MIGRATION, true);
        // Without a legacy user the read answers null, and the flag is expected off afterwards, so
        // the migration is not tried again.
        assertNull(getString("userData"));
        assertFalse(store.a(PunchhNativeBridge.SHARE_PREF_MIGRATION, Boolean.TRUE));
    }

    @Test
    public void savingUserDataRegistersThePushToken() {
        store.a("gcm_token", "token-1");
        // A save under any other key, even with user JSON, must not register the token; only a
        // userData save copies gcm_token to registered_push_token.
        punchh.saveString("other", "{\"id\":\"7\"}");
        assertNull(store.b("registered_push_token"));

        punchh.saveString("userData", "{\"id\":\"7\"}");
        assertEquals("token-1", store.b("registered_push_token"));
    }

    // App info

    @Test
    public void appInfoDescribesTheApp() {
        JsSide.Reply reply = new JsSide.Reply();
        punchh.getAppInfo(reply);
        ReadableMap info = (ReadableMap) only(reply);
        // Every answer is text, including the build number and the production flag.
        assertEquals("App", info.getString("appName"));
        assertEquals("2.2", info.getString("appVersion"));
        assertEquals("98", info.getString("appBuildNo"));
        assertEquals("com.bratalia.tropicalsmoothiecafe.android.app", info.getString("storeID"));
        assertEquals(js.app.getString(R.string.BASE_PRODUCTION_API), info.getString("apiURL"));
        assertEquals("true", info.getString("isProduction"));
        assertEquals(com.punchh.f.a_2.b(js.app), info.getString("punchhAppDeviceID"));
        // deviceModel joins manufacturer and model with a hyphen, as Robolectric reports them.
        assertEquals(android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL, info.getString("deviceModel"));

        System.setProperty("punchh.api.url", "https://sandbox.example.com/");
        // A fresh Reply per call, since only() demands exactly one invocation.
        punchh.getAppInfo(reply = new JsSide.Reply());
        // With the property set, isProduction turns to false and apiURL echoes the property
        // verbatim.
        assertEquals("false", ((ReadableMap) only(reply)).getString("isProduction"));
        assertEquals("https://sandbox.example.com/", ((ReadableMap) reply.args[0]).getString("apiURL"));
    }

    @Test
    public void versionAndClientAnswers() {
        JsSide.Reply punchhNotes = new JsSide.Reply(), bridgeNotes = new JsSide.Reply();
        punchh.getVersionNotesData(punchhNotes);
        bridge.getVersionNotesData(bridgeNotes);
        ReadableMap notes = (ReadableMap) only(punchhNotes);
        assertEquals("98", notes.getString("version"));
        assertEquals("android", notes.getString("os"));
        assertEquals("com.bratalia.tropicalsmoothiecafe.android.app", notes.getString("storeID"));
        // Both modules answer version notes; comparing toHashMap results checks for equal contents
        // whatever map classes they use.
        assertEquals(notes.toHashMap(), ((ReadableMap) only(bridgeNotes)).toHashMap());

        JsSide.Reply reply = new JsSide.Reply();
        punchh.getAndroidVersionCode(reply);
        // assertEquals on an int and an Object boxes 98 to Integer, so the answer must be an
        // Integer, not a String or Long.
        assertEquals(98, only(reply));
        punchh.getAPIClientID(reply = new JsSide.Reply());
        assertEquals("YOUR_CLIENT_ID", only(reply));
        punchh.getAppSecretKey(reply = new JsSide.Reply());
        assertEquals("YOUR_CLIENT_SECRET", only(reply));

        JsSide.Reply url = new JsSide.Reply(), header = new JsSide.Reply(), prod = new JsSide.Reply();
        punchh.getAPIURL(url);
        punchh.getAPIHeader(header);
        punchh.isProdUrl(prod);
        // These three methods call back once with no arguments, so only() cannot be used and an
        // empty args array is checked instead.
        for (JsSide.Reply empty : new JsSide.Reply[]{url, header, prod}) {
            assertEquals(1, empty.calls);
            assertEquals(0, empty.args.length);
        }
    }

    // Notifications

    @Test
    public void notificationStateAndClearing() {
        NotificationManager manager = (NotificationManager) js.app.getSystemService(Context.NOTIFICATION_SERVICE);
        JsSide.Reply reply = new JsSide.Reply();
        punchh.isAppNotificationEnabled(reply);
        // The flag comes back as the text 1 or 0, following the shadowed NotificationManager's
        // enabled state.
        assertEquals("1", ((ReadableMap) only(reply)).getString("areNotificationEnabled"));
        shadowOf(manager).setNotificationsEnabled(false);
        punchh.isAppNotificationEnabled(reply = new JsSide.Reply());
        assertEquals("0", ((ReadableMap) only(reply)).getString("areNotificationEnabled"));

        manager.notify(1, new Notification());
        manager.notify(2, new Notification());
        // Clearing runs with MainActivity current; the shadow's size then counts the notifications
        // still posted, and none are expected.
        resumeMainActivity();
        punchh.clearAllNotifications();
        assertEquals(0, shadowOf(manager).size());
    }

    // Events to JS

    @Test
    public void eventsReachTheDeviceEventEmitter() {
        JavaOnlyMap push = JavaOnlyMap.of("i", "42");
        PunchhNativeBridge.emitDeviceIdUpdateEvent(js.context);
        PunchhNativeBridge.emitFontSizeUpdateEvent(js.context, "1.3");
        PunchhNativeBridge.onPNReceived(js.context, push);
        PunchhNativeBridge.pnTokenReceived(js.context, "token-2");
        // Calls with a null context are expected to emit nothing, so six calls give four events.
        PunchhNativeBridge.emitDeviceIdUpdateEvent(null);
        PunchhNativeBridge.onPNReceived(null, push);

        assertEquals(4, JsSide.EVENTS.size());
        // Each recorded event is the emitter's argument array; DeviceIdUpdate carries null data,
        // and the push map is compared by equals.
        Object[][] expected = {{"DeviceIdUpdate", null}, {"FontScaleUsingAccessibility", "1.3"},
                {"onPNReceived", push}, {"pnTokenReceived", "token-2"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], JsSide.EVENTS.get(i)[0]);
            assertEquals(expected[i][1], JsSide.EVENTS.get(i)[1]);
        }
    }

    // Settings and permission

    @Test
    public void openSettingsShowsTheAppDetails() {
        bridge.openSettings();
        // No activity is resumed here; the shadow application records the started intent, whose
        // data URI names the app's own package.
        Intent intent = shadowOf(js.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.bratalia.tropicalsmoothiecafe.android.app", intent.getDataString());
    }

    @Test
    public void writeStoragePermissionIsAskedForWhenMissing() {
        MainActivity activity = resumeMainActivity();
        assertFalse(bridge.isWriteStoragePermissionGranted());
        // Without the permission the check answers false and asks for WRITE_EXTERNAL_STORAGE with
        // request code 2; once granted, it answers true.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(bridge.isWriteStoragePermissionGranted());
    }

    // Brightness

    @Test
    public void fullBrightnessIsSetAndRestored() {
        MainActivity activity = resumeMainActivity();
        // The brightness before the change is kept to compare after setOrignalBrightness; 1f is
        // full brightness, and the delta of 0 demands exact values.
        float original = activity.getWindow().getAttributes().screenBrightness;
        bridge.setFullBrightness();
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        bridge.setOrignalBrightness();
        assertEquals(original, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    // Accessibility

    @Test
    public void onlyTalkBackCountsAsVoiceOver() throws Exception {
        resumeMainActivity();
        AccessibilityManager manager = (AccessibilityManager) js.app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Turned on, so the loop varies only the enabled service.
        shadowOf(manager).setEnabled(true);
        // Reached by reflection, with access checks turned off.
        Method announce = ReactNativeBridge.class.getDeclaredMethod("accessibilityAnnouncement", String.class);
        announce.setAccessible(true);

        // Both services give spoken feedback and differ only in the settings activity name, set
        // through the hidden field. Only the name ending in TalkBackPreferencesActivity counts as
        // VoiceOver.
        for (String settings : new String[]{"com.other.reader.SettingsActivity", "com.android.talkback.TalkBackPreferencesActivity"}) {
            AccessibilityServiceInfo service = new AccessibilityServiceInfo();
            service.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
            ReflectionHelpers.setField(service, "mSettingsActivityName", settings);
            shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(service));
            boolean talkBack = settings.endsWith("TalkBackPreferencesActivity");

            JsSide.Reply reply = new JsSide.Reply();
            bridge.isVoiceOverEnable(reply);
            assertEquals(talkBack, only(reply));
            announce.invoke(bridge, "Order ready");
            // The sent-event list is cumulative: zero after the other reader and one after
            // TalkBack, so the single event is TalkBack's announcement.
            assertEquals(talkBack ? 1 : 0, shadowOf(manager).getSentAccessibilityEvents().size());
        }
        assertEquals("Order ready", shadowOf(manager).getSentAccessibilityEvents().get(0).getText().get(0).toString());
    }

    // Signed API

    @Test
    public void signedRequestsAndClientConfig() throws Exception {
        JsSide.Reply reply = new JsSide.Reply();
        bridge.signedRequest("/api2/mobile/users", "{\"a\":1}", reply);
        // The signature is expected to match com.punchh.f.c.a on the same path and body and to
        // change when the body changes.
        assertEquals(com.punchh.f.c.a("/api2/mobile/users", "{\"a\":1}"), only(reply));
        assertNotEquals(only(reply), com.punchh.f.c.a("/api2/mobile/users", "{\"a\":2}"));

        bridge.getShapeClientConfig(reply = new JsSide.Reply());
        ReadableMap config = (ReadableMap) only(reply);
        // base_url is the production API root with api/mobile/ appended, and the headers must
        // equal what c.a gives for a null map.
        assertEquals("https://mobile-login-api.punchh.com/api/mobile/", config.getString("base_url"));
        Map<String, Object> headers = config.getMap("headers").toHashMap();
        // The cast picks the Map overload of c.a.
        assertEquals(com.punchh.f.c.a((Map<String, String>) null), headers);

        System.setProperty("punchh.api.url", "https://sandbox.example.com/");
        bridge.getShapeClientConfig(reply = new JsSide.Reply());
        // With the property set, the shape base_url is the property plus api/mobile/, while
        // getClientConfig gives the property as it is.
        assertEquals("https://sandbox.example.com/api/mobile/", ((ReadableMap) only(reply)).getString("base_url"));
        bridge.getClientConfig(reply = new JsSide.Reply());
        ReadableMap client = (ReadableMap) only(reply);
        assertEquals("YOUR_CLIENT_ID", client.getString("client_id"));
        assertEquals("https://sandbox.example.com/", client.getString("base_url"));
    }

    // Pending push

    @Test
    public void pendingPushIsHandedOverOnce() {
        store.a("pn_data", "{\"i\":\"42\",\"t\":\"offer\",\"f\":\"1\"}");
        store.a("pn_pending", true);

        JsSide.Reply pending = new JsSide.Reply();
        // The first check answers true and the second false, so checking clears the pending flag.
        bridge.isPendingPN(pending);
        assertTrue(((ReadableMap) only(pending)).getBoolean("isPendingPN"));
        bridge.isPendingPN(pending = new JsSide.Reply());
        assertFalse(((ReadableMap) only(pending)).getBoolean("isPendingPN"));

        JsSide.JsPromise promise = new JsSide.JsPromise();
        // The promise resolves with a map whose pn_array holds one entry; the f field comes back
        // renamed isFirstVisitString, and pn_data is gone afterwards.
        bridge.getPendingPNData(promise);
        ReadableArray array = ((ReadableMap) promise.resolved).getArray("pn_array");
        assertEquals(1, array.size());
        assertEquals(JavaOnlyMap.of("i", "42", "t", "offer", "isFirstVisitString", "1").toHashMap(), array.getMap(0).toHashMap());
        assertNull(store.b("pn_data"));

        // A second request, with nothing pending, resolves an empty map rather than rejecting.
        bridge.getPendingPNData(promise = new JsSide.JsPromise());
        assertEquals(Collections.emptyMap(), ((ReadableMap) promise.resolved).toHashMap());
    }

    @Test
    public void pendingPushSkipsNullFieldsAndCanBeDeleted() {
        // A null i is left out, while a null f still yields an isFirstVisitString key with empty
        // text.
        store.a("pn_data", "{\"i\":null,\"t\":\"offer\",\"f\":null}");
        JsSide.JsPromise promise = new JsSide.JsPromise();
        bridge.getPendingPNData(promise);
        assertEquals(JavaOnlyMap.of("t", "offer", "isFirstVisitString", "").toHashMap(),
                ((ReadableMap) promise.resolved).getArray("pn_array").getMap(0).toHashMap());

        store.a("pn_data", "{\"i\":\"1\"}");
        // deletePNData removes pn_data; getPendingPushData answers null both when nothing is kept
        // and when pn_data is not JSON.
        bridge.deletePNData();
        assertNull(store.b("pn_data"));
        assertNull(MainApplication.getPendingPushData());
        store.a("pn_data", "not json");
        assertNull(MainApplication.getPendingPushData());
    }

    // Card token

    @Test
    public void cardTokenComesFromThePaymentService() {
        resumeMainActivity();
        JavaOnlyMap card = JavaOnlyMap.of("number", "4242424242424242", "expMonth", 12, "expYear", 2099, "cvc", "123");
        JsSide.JsPromise promise = new JsSide.JsPromise();
        bridge.getCreditCardToken(card, promise);
        // The resolved token must equal PaymentService.createToken for the same number, month,
        // year and cvc.
        assertEquals(payment.PaymentService.createToken("4242424242424242", 12, 2099, "123"), promise.resolved);

        JavaOnlyMap refused = JavaOnlyMap.of("number", "4242424242424241", "expMonth", 12, "expYear", 2099, "cvc", "123");
        // A number differing only in its last digit is expected to be refused, rejecting with the
        // app's generic_error text and resolving nothing.
        bridge.getCreditCardToken(refused, promise = new JsSide.JsPromise());
        assertEquals(js.app.getString(R.string.generic_error), promise.rejected);
        assertNull(promise.resolved);
    }

    @Test
    public void cardTokenWaitsWithoutMainActivity() {
        // With a plain Activity current instead of MainActivity, the request neither resolves nor
        // rejects.
        js.context.onHostResume(Robolectric.buildActivity(android.app.Activity.class).get());
        JsSide.JsPromise promise = new JsSide.JsPromise();
        bridge.getCreditCardToken(JavaOnlyMap.of("number", "4242424242424242"), promise);
        assertFalse(promise.settled);
    }
}
