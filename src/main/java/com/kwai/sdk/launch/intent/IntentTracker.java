/*
 * Logs each non-null launch intent at debug level, so the intents show only when KwaiLogger found
 * the host debuggable.
 */
package com.kwai.sdk.launch.intent;

import android.content.Intent;

import com.kwai.sdk.combus.log.KwaiLogger;

/**
 * 记录每个 Activity 的启动 Intent。
 */
public class IntentTracker {

  private static final IntentTracker INSTANCE = new IntentTracker();

  public static IntentTracker getInstance() {
    return INSTANCE;
  }

  public void track(Intent intent) {
    if (intent != null) {
      KwaiLogger.debug("IntentTracker", "launch intent: " + intent);
    }
  }
}
