/*
 * Shared test helpers. They build a KwaiSdkInitConfig for the Robolectric application with a
 * listener that records the init outcome, read the messages Robolectric captured for a log tag,
 * and provide an activity listener that records each callback in order.
 */
package com.kwai.sdk;

import android.app.Activity;

import com.kwai.sdk.combus.KwaiActivityLifecycleListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the SDK's tests share: a host config for the test app, and the log lines under a tag.
 */
public final class TestSdk {

  /**
   * A config for the test app with channel "kwai"; the init listener adds "onSuccess:…" or
   * "onError:…" to initResults.
   */
  public static KwaiSdkInitConfig config(String appId, String appName, final List<String> initResults) {
    KwaiSdkInitConfig config = new KwaiSdkInitConfig();
    // Robolectric's application, so AppContextHolder.getContext returns a usable context once this
    // config is stored through setInitConfig.
    config.setApplication(RuntimeEnvironment.getApplication());
    config.setAppInfo(new KwaiSdkInitConfig.AppInfo(appId, appName, "kwai"));
    // The listener appends to the list the caller passed, so a test can check the init outcome by
    // reading that list.
    config.setInitListener(new KwaiSdkInitConfig.InitListener() {
      @Override
      public void onSuccess(String result) {
        initResults.add("onSuccess:" + result);
      }

      @Override
      public void onError(String message) {
        initResults.add("onError:" + message);
      }
    });
    return config;
  }

  public static List<String> logs(String tag) {
    List<String> messages = new ArrayList<>();
    // Reads only the messages Robolectric captured under this tag. Each entry keeps the text and
    // drops the level and any throwable.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      messages.add(item.msg);
    }
    return messages;
  }

  /**
   * Records each callback as "onCreate " + activity, and so on.
   */
  public static class RecordingActivityListener implements KwaiActivityLifecycleListener {
    /**
     * Public and unsynchronized. Tests read it on the test thread after driving the activities
     * there.
     */
    public final List<String> events = new ArrayList<>();

    @Override
    public void onCreate(Activity activity) {
      events.add("onCreate " + activity);
    }

    @Override
    public void onStart(Activity activity) {
      events.add("onStart " + activity);
    }

    @Override
    public void onResume(Activity activity) {
      events.add("onResume " + activity);
    }

    @Override
    public void onPause(Activity activity) {
      events.add("onPause " + activity);
    }

    @Override
    public void onStop(Activity activity) {
      events.add("onStop " + activity);
    }

    @Override
    public void onDestroy(Activity activity) {
      events.add("onDestroy " + activity);
    }
  }
}
