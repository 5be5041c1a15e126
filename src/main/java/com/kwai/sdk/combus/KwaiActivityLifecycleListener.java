/*
 * One callback per activity lifecycle step. Each receives the activity the step happened to.
 */
package com.kwai.sdk.combus;

import android.app.Activity;

/**
 * Activity 生命周期回调。
 */
public interface KwaiActivityLifecycleListener {
  void onCreate(Activity activity);

  void onStart(Activity activity);

  void onResume(Activity activity);

  void onPause(Activity activity);

  void onStop(Activity activity);

  void onDestroy(Activity activity);
}
