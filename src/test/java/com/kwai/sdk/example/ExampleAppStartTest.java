/*
 * Boots ExampleApp as the test Application, launches one activity and checks that the init result
 * it logged includes a success. The logged messages are also printed.
 */
package com.kwai.sdk.example;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Boots the example host app, starts one activity and prints what init reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleAppStartTest {

  @Test
  public void hostAppStartsTheSdk() {
    // The @Config application makes Robolectric run ExampleApp.onCreate, and so init2, before this
    // launch.
    Robolectric.buildActivity(Activity.class).setup();
    StringBuilder reported = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleApp.TAG)) {
      System.out.println("init reported: " + item.msg);
      reported.append(item.msg);
    }
    // Expects the KwaiLogger output from the listener to appear in ShadowLog under ExampleApp.TAG.
    assertTrue(reported.toString().contains("init onSuccess: ks"));
  }
}
