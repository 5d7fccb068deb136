/*
 * Exposes native calls to JavaScript under the module name PunchhNativeComm. Keyed strings are
 * passed to the object returned by com.punchh.e.a_2.a(context) and read back from it. Fixed app,
 * device and notification details are returned through callbacks. A read of "userData" can first
 * run a one-time migration, guarded by the needMigrarion flag, that turns a User from another key
 * into JSON. Static emit helpers let other native code push named events to JavaScript through
 * RCTDeviceEventEmitter.
 */
package com.bratalia.tropicalsmoothiecafe.android.app.react;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.punchh.e.c;
import com.punchh.e.d;
import com.punchh.models.User;
import com.bratalia.tropicalsmoothiecafe.android.app.R;

@ReactModule(name = PunchhNativeBridge.NAME)
public class PunchhNativeBridge extends ReactContextBaseJavaModule {

    /**
     * JavaScript finds the module by this name, and both getName and the ReactModule annotation
     * use it, so renaming it changes the JS-side lookup.
     */
    public static final String NAME = "PunchhNativeComm";
    /**
     * The literal itself is the flag's key, so the flag is found only under this exact spelling;
     * getString reads it and callMigration clears it.
     */
    public static final String SHARE_PREF_MIGRATION = "needMigrarion";

    public PunchhNativeBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void saveString(String key, String value) {
        // The key and value go to a(key, value) on the object built from the application context;
        // getString reads a key back with b(key).
        com.punchh.e.a_2.a(getReactApplicationContext().getApplicationContext()).a(key, value);
        // key must be non-null; a null key passed from JS throws here.
        if (key.equals("userData")) {
            // After each write of "userData", the value read under "gcm_token" is passed to c.a,
            // so every save of that key repeats this step.
            c.a(com.punchh.e.a_2.a(getReactApplicationContext()).b("gcm_token"));
        }
    }

    @ReactMethod
    public void deleteString(String key) {
        com.punchh.e.a_2.a(getReactApplicationContext().getApplicationContext()).a(key);
    }

    @ReactMethod
    public void getString(String key, Callback callback) {
        String value;
        // The migration runs only for "userData" and only while the flag reads true, with FALSE as
        // the default when it is absent. Any other key goes straight to b(key), and a null key
        // throws at equals, as in saveString.
        if (key.equals("userData") && com.punchh.e.a_2.a(getReactApplicationContext().getApplicationContext()).a(SHARE_PREF_MIGRATION, Boolean.FALSE)) {
            value = callMigration("current_user");
        } else {
            value = com.punchh.e.a_2.a(getReactApplicationContext().getApplicationContext()).b(key);
        }
        // Exactly one value is passed; on the migration path it is null when no User was found.
        callback.invoke(value);
    }

    private String callMigration(String key) {
        String userJson;
        // The flag is cleared before the old value is read, so the migration is tried only once,
        // even if no User is found or a later step throws.
        com.punchh.e.a_2.a(getReactApplicationContext().getApplicationContext()).a(SHARE_PREF_MIGRATION, false);
        // The string under the given key ("current_user" from getString) goes through d.a and is
        // cast to User; a non-null result of any other type throws ClassCastException.
        User user = (User) d.a(com.punchh.e.a_2.a(getReactApplicationContext().getApplicationContext()).b(key));
        if (user != null) {
            userJson = new Gson().toJson(user);
            // The User is written back as Gson JSON under "userData", and the old key is then
            // passed to a(key), so later reads take the JSON path directly.
            com.punchh.e.a_2.a(getReactApplicationContext().getApplicationContext()).a("userData", userJson);
            com.punchh.e.a_2.a(getReactApplicationContext().getApplicationContext()).a(key);

        } else {
            userJson = null;
        }
        return userJson;
    }


    /**
     * Each emit helper skips the emit when the context is null; this one sends DeviceIdUpdate with
     * no payload.
     */
    public static void emitDeviceIdUpdateEvent(ReactContext reactContext) {
        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("DeviceIdUpdate", null);
        }

    }

    public static void emitFontSizeUpdateEvent(ReactContext reactContext, String params) {
        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("FontScaleUsingAccessibility", params);
        }

    }
    /**
     * The WritableMap is handed to the emitter as it is and becomes the event payload for
     * onPNReceived listeners.
     */
    public static void onPNReceived(ReactContext reactContext, WritableMap params) {
        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("onPNReceived", params);
        }

    }
    public static void pnTokenReceived(ReactContext reactContext, String params) {
        if (reactContext != null) {
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("pnTokenReceived", params);
        }
    }

    @ReactMethod
    public void getAPIURL(Callback callback) {
        // Invoking with no arguments means JavaScript receives no value, and getAPIHeader and
        // isProdUrl reply the same way.
        callback.invoke();
    }

    @ReactMethod
    public void getAPIHeader(Callback callback) {
        callback.invoke();
    }

    @ReactMethod
    public void getAppInfo(Callback callback) {

        Context context = getReactApplicationContext();
        WritableMap map = Arguments.createMap();
        // deviceModel joins manufacturer and model with a hyphen, while getVersionNotesData joins
        // them with a space.
        map.putString("deviceModel", android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL);
        map.putString("systemName", "Android");
        map.putString("systemVersion", android.os.Build.VERSION.RELEASE);
        map.putString("deviceScale", "");
        map.putString("appName", context.getString(R.string.app_name));
        map.putString("appVersion", "2.2");
        // The literal 98 also appears in getAndroidVersionCode and in the version field of
        // getVersionNotesData in both modules, so all of them must change together.
        map.putString("appBuildNo", String.valueOf(98));
        map.putString("storeID", "com.bratalia.tropicalsmoothiecafe.android.app");
        // The value is the string "true" or "false", and it is "true" only when the URL from
        // com.punchh.b.a_2.a() exactly equals the BASE_PRODUCTION_API resource.
        map.putString("isProduction", String.valueOf(com.punchh.b.a_2.a().equals(getReactApplicationContext().getBaseContext().getString(R.string.BASE_PRODUCTION_API))));
        map.putString("apiURL", com.punchh.b.a_2.a());
        map.putString("apiHeader", "");
        map.putString("appClientID", "YOUR_CLIENT_ID");
        map.putString("appSecretKey", "YOUR_CLIENT_SECRET");
        map.putString("user-agent", "");
        map.putString("punchhAppDeviceID", com.punchh.f.a_2.b(context));
        callback.invoke(map);
    }

    @ReactMethod
    public void clearAllNotifications() {
        // This needs a current activity, which supplies the NotificationManager; cancelAll then
        // removes every notification this app has shown.
        NotificationManager notificationManager = (NotificationManager) getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @ReactMethod
    public void isAppNotificationEnabled(Callback callback) {
        // The result is sent as the string "1" or "0" under areNotificationEnabled rather than as
        // a boolean.
        String isPNEnabled = "0";
        WritableMap result = Arguments.createMap();
        androidx.core.app.NotificationManagerCompat notificationManagerCompat = androidx.core.app.NotificationManagerCompat.from(getReactApplicationContext());
        if (notificationManagerCompat.areNotificationsEnabled()) {
            isPNEnabled = "1";
        }
        result.putString("areNotificationEnabled", isPNEnabled);
        callback.invoke(result);
    }


    @ReactMethod
    public void isProdUrl(Callback callback) {
        callback.invoke();
    }

    @ReactMethod
    public void clearAllStoredData() {

    }

    @ReactMethod
    public void getAPIClientID(Callback callback) {
        callback.invoke("YOUR_CLIENT_ID");
    }

    @ReactMethod
    public void getAppSecretKey(Callback callback) {
        callback.invoke("YOUR_CLIENT_SECRET");
    }

    @ReactMethod
    public void getAndroidVersionCode(Callback callback) {
        callback.invoke(98);
    }

    @ReactMethod
    public void getVersionNotesData(Callback callback) {
        WritableMap result = Arguments.createMap();
        // The payload matches ReactNativeBridge.getVersionNotesData except for the order of the
        // keys.
        result.putString("version", String.valueOf(98));
        result.putString("os", "android");
        result.putString("storeID", "com.bratalia.tropicalsmoothiecafe.android.app");
        result.putString("model", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        callback.invoke(result);
    }
}
