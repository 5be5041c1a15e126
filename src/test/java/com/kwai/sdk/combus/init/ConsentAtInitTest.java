package com.kwai.sdk.combus.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/** Consent given before init. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAtInitTest {

  /**
   * Checks that when consent comes before init, the upgrade check is scheduled on the main looper
   * five seconds after the global id step (initForLogin), and not earlier.
   */
  @Test
  public void upgradeCheckRunsFiveSecondsAfterTheGid() {
    AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
    InnerSdk.agreePrivacy(true);

    SdkInitHelper.init2(TestSdk.config("app_1", "Game", new ArrayList<String>()));
    SecurityInitHelper.initForLogin();

    // At 4999 ms of looper time nothing is logged, and one more millisecond makes 5000 ms and
    // fires the check, so the delay is exactly five seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
    assertTrue(TestSdk.logs("UpgradeManager").isEmpty());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertEquals(1, TestSdk.logs("UpgradeManager").size());
    assertTrue(TestSdk.logs("UpgradeManager").get(0).startsWith("checkUpgrade auto=true"));
  }
}
