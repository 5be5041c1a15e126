/*
 * Tests that register reaches the attribution agent once per signed-in user id, however many times
 * or from however many monitor instances it is called. A register asked for before consent must be
 * held until init, and only then marked in shared preferences. Because isReported reads that mark
 * per user id, a new id is reported again while a repeat is not.
 */
package com.kwai.sdk.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.SdkServices;
import com.kwai.sdk.combus.util.SpUtils;
import com.kwai.sdk.subbus.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** Register is reported once for each signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MonitorRegisterTest {

  @Before
  public void setUp() {
    AppContextHolder.setInitConfig(TestSdk.config("app_1", "Game", new ArrayList<String>()));
    SdkServices.getInstance().init();
  }

  @Test
  public void registerIsReportedOncePerUser() {
    // Consent is given before the monitor exists, so onRegister reports at once instead of waiting
    // for init.
    InnerSdk.agreePrivacy(true);
    AccountManager.getInstance().signIn("user_1");
    KwaiMonitor monitor = new KwaiMonitor();

    // Three calls across two instances for the same user are expected to give exactly one
    // onRegister.
    monitor.onRegister();
    monitor.onRegister();
    new KwaiMonitor().onRegister();
    assertEquals(1, Collections.frequency(TestSdk.logs("TurboAgent"), "onRegister"));

    // A new user id on the same monitor is reported again, bringing the count to 2.
    AccountManager.getInstance().signIn("user_2");
    monitor.onRegister();
    assertEquals(2, Collections.frequency(TestSdk.logs("TurboAgent"), "onRegister"));
  }

  @Test
  public void registerBeforeConsentWaitsForInit() {
    AccountManager.getInstance().signIn("user_3");
    KwaiMonitor monitor = new KwaiMonitor();

    // Without consent, neither the agent call nor the stored mark may appear.
    monitor.onRegister();
    assertFalse(TestSdk.logs("TurboAgent").contains("onRegister"));
    assertFalse(isReported("user_3"));

    InnerSdk.agreePrivacy(true);
    // init() after consent sends the held register and only then stores the mark for user_3.
    monitor.init();
    assertTrue(TestSdk.logs("TurboAgent").contains("onRegister"));
    assertTrue(isReported("user_3"));
  }

  private static boolean isReported(String userId) {
    // Reads the mark from the "ks_open_sdk_store" preferences under "key_monitor_gameid_" and the
    // user id, giving false when none is stored.
    return SpUtils.getBoolean(AppContextHolder.getContext(), "ks_open_sdk_store", "key_monitor_gameid_", userId, false);
  }
}
