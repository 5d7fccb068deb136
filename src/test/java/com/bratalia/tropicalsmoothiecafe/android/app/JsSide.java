/*
 * Test harness that takes the Robolectric MainApplication, pulls its React Native packages out of
 * its ReactNativeHost, and creates the native modules of packages whose class names start with
 * com.bratalia on one ReactApplicationContext. Tests call module methods directly, passing a Reply
 * or JsPromise to capture what a module would send back to JS. Events a module emits land in the
 * static EVENTS list through the ShadowReactContext proxy. The constructor clears that list, so it
 * holds only events since the latest JsSide was built. The shadows take effect only when a test's
 * @Config lists them.
 */
package com.bratalia.tropicalsmoothiecafe.android.app;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays React Native's JS side for the app's native modules. React Native's native bridge does not
 * run on this JVM, so its native maps and JS module lookup are shadowed with Java ones.
 */
public final class JsSide {
    /** Events emitted to JS's device event emitter, as {name, data}. */
    public static final List<Object[]> EVENTS = new ArrayList<>();

    /**
     * The cast holds only while Robolectric runs the app's MainApplication.
     */
    public final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * One context serves every created module and the tests, which call onHostResume on it to give
     * modules a current activity.
     */
    public final ReactApplicationContext context = new ReactApplicationContext(app);
    public final Map<String, NativeModule> modules = new HashMap<>();

    public JsSide() throws Exception {
        EVENTS.clear();
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        // getPackages is not public on ReactNativeHost, so it is read by reflection with access
        // checks turned off.
        getPackages.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<ReactPackage> packages = (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost());
        for (ReactPackage reactPackage : packages) {
            // Only the app's own packages are used, so library modules are never created.
            if (reactPackage.getClass().getName().startsWith("com.bratalia")) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    // Keyed by getName; a later module with the same name replaces an earlier one.
                    modules.put(module.getName(), module);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // Answers null for an unknown name; the unchecked cast means a wrong type fails only where
        // the caller assigns the result.
        return (T) modules.get(name);
    }

    /** The arguments of a callback's single call, or null before it is called. */
    public static final class Reply implements com.facebook.react.bridge.Callback {
        public Object[] args;
        public int calls;

        @Override
        public void invoke(Object... args) {
            this.args = args;
            // Each call overwrites args and bumps calls, so a test can tell one call from several;
            // a call without arguments leaves an empty array.
            calls++;
        }
    }

    /** A promise as JS sees it: resolved with a value or rejected with a message. */
    public static final class JsPromise implements Promise {
        public Object resolved;
        public String rejected;
        public boolean settled;

        @Override public void resolve(Object value) { resolved = value; settled = true; }
        /**
         * Every reject overload ends in reject(String), passing the message when given, else the
         * code or the throwable's message. So rejected holds text only, and settled turns true on
         * either outcome.
         */
        @Override public void reject(String code, String message) { reject(message); }
        @Override public void reject(String code, Throwable throwable) { reject(code); }
        @Override public void reject(String code, String message, Throwable throwable) { reject(message); }
        @Override public void reject(Throwable throwable) { reject(throwable.getMessage()); }
        @Override public void reject(Throwable throwable, WritableMap userInfo) { reject(throwable.getMessage()); }
        @Override public void reject(String code, WritableMap userInfo) { reject(code); }
        @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { reject(code); }
        @Override public void reject(String code, String message, WritableMap userInfo) { reject(message); }
        @Override public void reject(String code, String message, Throwable throwable, WritableMap userInfo) { reject(message); }
        @Override public void reject(String message) { rejected = message; settled = true; }
    }

    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        public static WritableMap createMap() {
            // Plain Java maps let tests read module replies as ReadableMap and compare them with
            // toHashMap.
            return new JavaOnlyMap();
        }

        @Implementation
        public static WritableArray createArray() {
            return new JavaOnlyArray();
        }
    }

    @Implements(ReactContext.class)
    public static class ShadowReactContext {
        @Implementation
        public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
            // Every call on the proxy, whatever the method, appends its argument array to EVENTS,
            // so an emit with a name and data is recorded as that pair.
            return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                    (proxy, method, args) -> EVENTS.add(args)));
        }
    }
}
