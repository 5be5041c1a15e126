/*
 * A thin wrapper over android.util.Log in which only the debug output is gated.
 */
package com.kwai.sdk.combus.log;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * SDK 日志。debug 日志只在宿主可调试时输出。
 */
public class KwaiLogger {

  /**
   * False until init runs, so debug lines logged before then are dropped. The info and error
   * methods always print.
   */
  public static boolean logEnabled;

  public static void init(Application application) {
    // Tests the FLAG_DEBUGGABLE bit in the application's flags; the result is true only for a
    // debuggable host.
    logEnabled = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  public static void debug(String tag, String msg) {
    if (logEnabled) {
      Log.d(tag, msg);
    }
  }

  public static void debug(String tag, String msg, Throwable throwable) {
    if (logEnabled) {
      Log.d(tag, msg, throwable);
    }
  }

  public static void info(String tag, String msg) {
    Log.i(tag, msg);
  }

  public static void error(String tag, String msg) {
    Log.e(tag, msg);
  }
}
