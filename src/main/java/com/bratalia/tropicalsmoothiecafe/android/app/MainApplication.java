/*
 * Sets up the app process: it hosts React Native with the main and app packages, configures FlyBuy
 * at startup, gives WorkManager a default configuration and reads pending push data as a JSON
 * object. onCreate must configure FlyBuyCore before NotifyManager, because NotifyManager reads its
 * app config through FlyBuyCore.
 */
package com.bratalia.tropicalsmoothiecafe.android.app;

import com.bratalia.tropicalsmoothiecafe.android.app.react.AppReactPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import androidx.work.Configuration;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.radiusnetworks.flybuy.sdk.FlyBuyCore;
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends com.punchh.a.a_2 implements ReactApplication, Configuration.Provider {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React Native runs the JS bundle packaged in the app
            // rather than loading it from a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(new MainReactPackage(), new AppReactPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because it sets the app instance id sent with server requests and creates the
        // config that NotifyManager.config reads.
        FlyBuyCore.INSTANCE.configure(this);
        NotifyManager.Companion.getInstance().configure(this);
    }

    /** WorkManager, which FlyBuy's sync and analytics use, starts on first use with this. */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    /**
     * The pending push notification data stored under "pn_data", or null when there is none or
     * it is not a JSON object.
     */
    public static JsonObject getPendingPushData() {
        String data = com.punchh.e.a_2.a(b()).b("pn_data");
        try {
            // Malformed text, or JSON that is not an object such as [1,2], makes Gson throw a
            // RuntimeException, and the catch turns that into null.
            return data == null ? null : JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
