/*
 * Sets keep-screen-on on an activity's window; the flag lasts until it is cleared or the window
 * goes away.
 */
package com.kwai.sdk.combus.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Activity 相关工具。
 */
public class ActivityUtils {

  /**
   * 支付页打开期间保持屏幕常亮，避免支付过程中熄屏。
   */
  public static void preparePayActivity(Activity activity) {
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }
}
