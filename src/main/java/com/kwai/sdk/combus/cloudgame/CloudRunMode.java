/*
 * Latches a process-wide cloud-run flag and device id from the first activity whose launch intent
 * carries the run-mode extra. Activities created after that change nothing. The listener, if one
 * is set, hears about it once, on the thread that created that activity.
 */
package com.kwai.sdk.combus.cloudgame;

import android.app.Activity;
import android.content.Intent;

import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.combus.log.KwaiLogger;

/**
 * 云游戏运行模式：由启动 Activity 的 Intent 参数开启，开启后设备 id 取云端下发的值。
 */
public class CloudRunMode {

  public static final String EXTRA_CLOUD_RUN_MODE = "kwai_cloud_run_mode";
  public static final String EXTRA_CLOUD_DEVICE_ID = "kwai_cloud_device_id";

  /**
   * Both fields are volatile, so isOn and getDeviceId called on other threads see the values
   * written under the lock.
   */
  private static volatile boolean on;
  private static volatile String deviceId;
  /**
   * Read when the mode turns on, so set it before that activity is created, or the callback never
   * comes.
   */
  private static KwaiSdkInitConfig.KwaiCloudRunModeListener listener;

  public static void setCloudRunModeListener(KwaiSdkInitConfig.KwaiCloudRunModeListener cloudRunModeListener) {
    listener = cloudRunModeListener;
  }

  /**
   * Turns the mode on, once, for an activity launched with the cloud-run extras.
   */
  public static synchronized void onActivityCreated(Activity activity) {
    Intent intent = activity.getIntent();
    // on is checked first, so once the mode is on, later intents are ignored even when they carry
    // a different device id. A missing or false extra leaves the mode off.
    if (on || intent == null || !intent.getBooleanExtra(EXTRA_CLOUD_RUN_MODE, false)) {
      return;
    }
    // Written before on, so a thread that sees isOn() as true also sees this id. The id is null
    // when the intent lacks that extra.
    deviceId = intent.getStringExtra(EXTRA_CLOUD_DEVICE_ID);
    on = true;
    KwaiLogger.info("CloudRunMode", "cloud run mode on");
    if (listener != null) {
      listener.onCloudRunModeOn();
    }
  }

  public static boolean isOn() {
    return on;
  }

  public static String getDeviceId() {
    return deviceId;
  }
}
