/*
 * Exposes a second JavaScript module that groups device utilities, TalkBack checks,
 * push-notification data, card tokens and results from com.punchh.f.c helpers. Screen brightness
 * changes run on the UI thread. setFullBrightness saves the previous value under
 * "screenBrightness" and setOrignalBrightness parses it back, so the full call must come first.
 * Pending push data comes from MainApplication.getPendingPushData, and "pn_data" is passed to
 * a(key) once the promise resolves. The private accessibilityEnable check gates both spoken
 * announcements and the isVoiceOverEnable reply.
 */
package com.bratalia.tropicalsmoothiecafe.android.app.react;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.punchh.f.c;
import com.bratalia.tropicalsmoothiecafe.android.app.MainActivity;
import com.bratalia.tropicalsmoothiecafe.android.app.MainApplication;
import com.bratalia.tropicalsmoothiecafe.android.app.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ReactModule(name = ReactNativeBridge.NAME)
public class ReactNativeBridge extends ReactContextBaseJavaModule {

    public static final String NAME = "ReactNativeBridge";
    /**
     * This is kept alongside the superclass's context; getPendingPNData, getCreditCardToken and
     * getWritableMap's callers use it directly.
     */
    private ReactApplicationContext reactContext;
    private static final String TALKBACK_SETTING_ACTIVITY_NAME = "com.android.talkback.TalkBackPreferencesActivity";
    private Object lock = new Object();
    /**
     * Only setCreditCardToken assigns this field in this class; it starts empty.
     */
    String token = "";


    public ReactNativeBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * The result is true when any enabled spoken-feedback service has a settings activity name
     * ending in TalkBackPreferencesActivity. An empty list, null or empty names, or any exception
     * all yield false, and a match is never undone by later services.
     */
    private static boolean accessibilityEnable(Context context) {
        boolean isEnable = false;
        try {
            String activityName;
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            List<AccessibilityServiceInfo> runningServices = am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
            for (AccessibilityServiceInfo service : runningServices) {
                activityName = service.getSettingsActivityName();

                if (!TextUtils.isEmpty(activityName) && activityName.endsWith("TalkBackPreferencesActivity")) {
                    isEnable = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isEnable;
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void handleDone() {

    }

    @ReactMethod
    public boolean isWriteStoragePermissionGranted() {
        // Below API 23 the method returns true without checking. From 23 on, a denial starts a
        // runtime request with request code 2 and returns false at once, so a later grant shows up
        // only on the next call.
        if (Build.VERSION.SDK_INT >= 23) {
            if (getCurrentActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        }
        return true;

    }

    @ReactMethod
    public void openSettings() {
        try {
            // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
            // application context rather than from an Activity.
            getReactApplicationContext().startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:com.bratalia.tropicalsmoothiecafe.android.app"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void isShowStripe(boolean value) {
    }

    @ReactMethod
    public void setFullBrightness() {

        // The null check runs only here, while the Runnable calls getCurrentActivity() again on
        // the UI thread, and the try/catch covers any exception there.
        if (getCurrentActivity() != null) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WindowManager.LayoutParams layout = getCurrentActivity().getWindow().getAttributes();
                        // The old value is read before it is overwritten with 1F, which is full
                        // brightness. The platform default of -1, meaning no override, is saved as
                        // the string "-1.0".
                        float brightness = layout.screenBrightness;
                        layout.screenBrightness = 1F;
                        getCurrentActivity().getWindow().setAttributes(layout);
                        // The value is stored through a(...) so that setOrignalBrightness can read
                        // it back with b("screenBrightness").
                        com.punchh.a.a_2.b().c().a("screenBrightness", "" + brightness);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @ReactMethod
    public void setOrignalBrightness() {

        if (getCurrentActivity() != null) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the saved value is missing or not a number, parseFloat throws, the
                        // exception is printed and brightness stays as it is.
                        float brightness = Float.parseFloat(com.punchh.a.a_2.b().c().b("screenBrightness"));
                        WindowManager.LayoutParams layout = getCurrentActivity().getWindow().getAttributes();
                        layout.screenBrightness = brightness;
                        getCurrentActivity().getWindow().setAttributes(layout);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @ReactMethod
    private void accessibilityAnnouncement(@NonNull String message) {

        Context context = getCurrentActivity();
        // An announcement event carrying the message is sent only when an activity exists and
        // TalkBack is detected, so other spoken-feedback services get nothing.
        if (context != null && accessibilityEnable(getCurrentActivity())) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            e.getText().add(message);
            accessibilityManager.sendAccessibilityEvent(e);
        }
    }


    @ReactMethod
    public void signedRequest(String path, String body, Callback callback) {
        // On any exception the callback is invoked with no value, so the JS caller gets undefined;
        // getClientConfig does not reply then.
        try {
            String data = c.a(path, body);
            callback.invoke(data);
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke();
        }

    }

    @ReactMethod
    public void getClientConfig(Callback callback) {
        try {
            // The map from c.e() is wrapped in a JSONObject and turned into a Bundle by c.a, and
            // Arguments.fromBundle converts that Bundle into the JS object.
            Map<String, String> data = c.e();
            callback.invoke(Arguments.fromBundle(c.a(new JSONObject(data))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getPendingPNData(Promise promise) {
        try {

            WritableMap pendingNotificationData = Arguments.createMap();

            // A null result leaves pendingNotificationData empty, so JavaScript gets an object
            // without pn_array.
            JsonObject jsonObject = MainApplication.getPendingPushData();
            WritableArray pnArray = Arguments.createArray();
            if (jsonObject != null) {
                WritableMap pnData = Arguments.createMap();
                // Gson's toString of a JsonNull is "null", so this check skips JSON nulls as well
                // as absent keys, and i and t are then omitted rather than sent as "". A JSON
                // string "null" prints with quotes and is kept.
                if(jsonObject.get("i") != null && !jsonObject.get("i").toString().equals("null") ){
                    pnData.putString("i", getNullAsEmptyString(jsonObject.get("i")));
                }
                if(jsonObject.get("t") != null && !jsonObject.get("t").toString().equals("null")){
                    pnData.putString("t", getNullAsEmptyString(jsonObject.get("t")));
                }

                // isFirstVisitString is always set, and a JSON null becomes "". An absent f makes
                // get return null, so getNullAsEmptyString throws and the promise is rejected.
                pnData.putString("isFirstVisitString", getNullAsEmptyString(jsonObject.get("f")));
                // pn_array never holds more than one entry.
                pnArray.pushMap(pnData);
                pendingNotificationData.putArray("pn_array", pnArray);
            }
            promise.resolve(pendingNotificationData);
            // This runs only after resolve succeeds, so any earlier exception leaves "pn_data"
            // untouched.
            com.punchh.e.a_2.a(reactContext).a("pn_data");
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    private String getNullAsEmptyString(JsonElement jsonElement) {
        // Only a JSON null maps to ""; a primitive returns its string form, so the number 5
        // becomes "5".
        return jsonElement.isJsonNull() ? "" : jsonElement.getAsString();
    }

    @ReactMethod
    public void deletePNData() {
        try {
            com.punchh.e.a_2.a(getReactApplicationContext()).a("pn_data");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setCreditCardToken(String token) {
        this.token = token;
    }

    @ReactMethod
    public void getCreditCardToken(ReadableMap map, Promise promise) {
        try {
            // If the activity is not MainActivity or map is null, neither branch runs and the
            // promise is left unsettled.
            if (reactContext.getCurrentActivity() instanceof MainActivity && map != null) {
                // On Lollipop and above, the map and the promise go to
                // MainActivity.createCardToken. Below that, the promise is rejected with
                // generic_error whether or not the stored cardData parses.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((MainActivity) reactContext.getCurrentActivity()).createCardToken(map, promise);
                } else {

                    String cardData = com.punchh.e.a_2.a(reactContext.getCurrentActivity()).b("cardData");
                    // Throws on malformed stored card data, which is then rejected below
                    new JSONObject(cardData);
                    promise.reject(reactContext.getCurrentActivity().getString(R.string.generic_error));

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Building this message also calls getCurrentActivity(), so it depends on an activity
            // being present.
            promise.reject(reactContext.getCurrentActivity().getString(R.string.generic_error));
        }


    }

    /**
     * Only top-level String values are copied; numbers, booleans, nested objects and
     * JSONObject.NULL are dropped, so {"a":"x","b":1} gives {a: "x"}.
     */
    public WritableMap getWritableMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (jsonObject.get(key) instanceof String) {
                map.putString(key, String.valueOf(jsonObject.get(key)));
            }
        }
        return map;
    }

    @ReactMethod
    public void getVersionNotesData(Callback callback) {
        WritableMap result = Arguments.createMap();
        result.putString("version", String.valueOf(98));
        result.putString("os", "android");
        result.putString("model", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
        result.putString("storeID", "com.bratalia.tropicalsmoothiecafe.android.app");
        callback.invoke(result);
    }

    @ReactMethod
    public void isPendingPN(Callback callback) {
        WritableMap response = Arguments.createMap();
        // The flag is read with FALSE as the default and then cleared after the reply, so a second
        // call reports false until the flag is set again.
        response.putBoolean("isPendingPN", com.punchh.e.a_2.a(getReactApplicationContext()).a("pn_pending", Boolean.FALSE));
        callback.invoke(response);
        //set false after read state
        com.punchh.e.a_2.a(getReactApplicationContext()).a("pn_pending", false);
    }

    @ReactMethod
    public void saveFeedback(int rating) {

    }

    @ReactMethod
    public void isVoiceOverEnable(Callback callback) {
        try {
            if (getCurrentActivity() != null) {
                // The callback runs only when an activity exists; otherwise JavaScript gets no
                // reply at all.
                boolean isEnable = accessibilityEnable(getCurrentActivity());
                callback.invoke(isEnable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getShapeClientConfig(Callback callback) {
        com.punchh.e.a_2.a(com.punchh.a.a_2.b()).b("cardData");

        // getShapeEndpoint is called outside the try, so an exception from it leaves this method
        // rather than being swallowed.
        String shapeEndpoint = getShapeEndpoint();
        try {
            // c.a gets a null map, and its result goes through a JSONObject and a Bundle to reach
            // the headers entry. Any exception in this block ends the call without invoking the
            // callback.
            Map<String, String> headerMap = c.a((Map<String, String>) null);

            Bundle bundle = c.a(new JSONObject(headerMap));
            WritableMap headers = Arguments.fromBundle(bundle);


            WritableMap dataRaw = Arguments.createMap();
            dataRaw.putString("base_url", shapeEndpoint);
            dataRaw.putMap("headers", headers);
            callback.invoke(dataRaw);
        } catch (Exception e) {

        }

    }
    private String getShapeEndpoint() {
        String hostName;

        // An exact match with BASE_PRODUCTION_API selects a fixed host. Any other base URL B is
        // joined to the API_Version string V as B followed by V, with no separator added.
        if (com.punchh.b.a_2.a().equals(getReactApplicationContext().getString(R.string.BASE_PRODUCTION_API))) {
            hostName = "https://mobile-login-api.punchh.com/api/mobile/";
        } else {
            String apiUrl = com.punchh.b.a_2.a();
            String apiVersion = com.punchh.a.a_2.b().getApplicationContext().getString(R.string.API_Version);
            hostName = apiUrl + apiVersion;
        }
        return hostName;
    }
}
