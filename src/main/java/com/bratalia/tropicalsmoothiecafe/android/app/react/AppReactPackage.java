/*
 * Gives React Native two native modules, PunchhNativeBridge and ReactNativeBridge, each built on
 * the given application context, and no view managers.
 */
package com.bratalia.tropicalsmoothiecafe.android.app.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules for JS: PunchhNativeComm and ReactNativeBridge.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(new PunchhNativeBridge(reactContext), new ReactNativeBridge(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // There are no custom native views, so React Native gets an empty list.
        return Collections.emptyList();
    }
}
