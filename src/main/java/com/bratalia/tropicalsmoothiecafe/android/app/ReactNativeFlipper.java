/*
 * Supplies a Flipper setup hook that takes a context and React instance manager and does nothing.
 */
package com.bratalia.tropicalsmoothiecafe.android.app;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  /**
   * Both arguments are ignored, so any values, null included, are accepted without effect.
   */
  public static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    // Intentionally empty: Flipper is not initialized.
  }
}
