/*
 * A sample host Application that builds an init config with an app id, name and channel, logs init
 * success or error under its TAG, and calls init2 from onCreate.
 */
package com.kwai.sdk.example;

import android.app.Application;

import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.combus.init.SdkInitHelper;
import com.kwai.sdk.combus.log.KwaiLogger;

/**
 * The host app's part: fills the init config and starts the SDK when the app is created.
 */
public class ExampleApp extends Application {

  /**
   * Shared with the start test, which reads the log entries under this tag.
   */
  static final String TAG = "ExampleApp";

  @Override
  public void onCreate() {
    // super.onCreate runs first, so the Application is ready before the config holds it.
    super.onCreate();
    KwaiSdkInitConfig config = new KwaiSdkInitConfig();
    config.setApplication(this);
    config.setAppInfo(new KwaiSdkInitConfig.AppInfo("example_app_id", "Example Game", "example_channel"));
    config.setInitListener(new KwaiSdkInitConfig.InitListener() {
      @Override
      public void onSuccess(String result) {
        KwaiLogger.info(TAG, "init onSuccess: " + result);
      }

      @Override
      public void onError(String message) {
        KwaiLogger.info(TAG, "init onError: " + message);
      }
    });
    // init2 runs here from onCreate; the listener above reports its outcome.
    SdkInitHelper.init2(config);
  }
}
