/*
 * Tests how the monitor forwards purchases, pay results, game events and ad events to the
 * attribution agent, and the stat uploads tied to them, by reading back the agent's and stat
 * manager's log lines. Prices arrive in cents and are expected in yuan, so 1999 becomes "onPay
 * 19.99". Some events must be held until consent and init, unless the config lacks app info. The
 * ad event is gated on its name, its channel and the app's install day.
 */
package com.kwai.sdk.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.SdkServices;
import com.kwai.sdk.combus.stat.StatManager;
import com.kwai.sdk.combus.stat.StatReporter;
import com.kwai.sdk.subbus.account.AccountManager;
import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Purchases and game events reach the attribution SDK. */
@RunWith(RobolectricTestRunner.class)
public class MonitorPurchaseTest {

  /**
   * Every test starts from this config with an app id and name, and with stat collection, upload,
   * reporting and the SDK services running, which the purchase and register uploads below rely on.
   */
  @Before
  public void setUp() {
    AppContextHolder.setInitConfig(TestSdk.config("app_1", "Game", new ArrayList<String>()));
    StatManager.getInstance().startCollect();
    StatManager.getInstance().startUpload();
    StatReporter.start();
    SdkServices.getInstance().init();
  }

  @Test
  public void purchaseWaitsForInitAndIsReportedInYuan() {
    KwaiMonitor monitor = new KwaiMonitor();
    // Without consent or init, the test expects the purchase to be held, so no onPay appears yet.
    monitor.reportGamePurchase(1999);
    assertFalse(TestSdk.logs("TurboAgent").contains("onPay 19.99"));

    InnerSdk.agreePrivacy(true);
    // After consent, init() sends the held purchase: 1999 cents / 100 gives 19.99.
    monitor.init();
    assertTrue(TestSdk.logs("TurboAgent").contains("onPay 19.99"));
    // onRegister needs a signed-in user id, and the register upload is expected alongside the
    // purchase upload, which carries the price in yuan.
    AccountManager.getInstance().signIn("user_1");
    monitor.onRegister();
    List<String> uploaded = TestSdk.logs("StatManager");
    assertTrue(uploaded.contains("upload purchase {monitor_price=19.99}"));
    assertTrue(uploaded.contains("upload register {channel=1}"));
  }

  @Test
  public void purchaseWithoutAppInfoGoesAtOnce() {
    // With an empty app id and name, the purchase is expected at once without consent or init. 500
    // cents gives 5.0, printed as a double, and it is the only agent entry.
    AppContextHolder.setInitConfig(TestSdk.config("", "", new ArrayList<String>()));
    new KwaiMonitor().reportGamePurchase(500);
    assertEquals(Arrays.asList("onPay 5.0"), TestSdk.logs("TurboAgent"));
  }

  @Test
  public void paySuccessPrefersThePriceInCents() {
    KwaiMonitor monitor = new KwaiMonitor();
    // A null pay info is expected to produce no agent call.
    monitor.onPaySuccess(null);
    KwaiPayInfo payInfo = new KwaiPayInfo();
    payInfo.dPrice = 1.5;
    payInfo.price = 600;
    // With price 600 and dPrice 1.5, the cents value wins: 600 / 100 gives 6.0.
    monitor.onPaySuccess(payInfo);
    payInfo.price = 0;
    // Once price is 0, dPrice 1.5 is used as it is, giving "onPay 1.5".
    monitor.onPaySuccess(payInfo);
    assertEquals(Arrays.asList("onPay 6.0", "onPay 1.5"), TestSdk.logs("TurboAgent"));
  }

  @Test
  public void gameEventsAreForwarded() {
    KwaiMonitor monitor = new KwaiMonitor();
    monitor.reportRewardVideoShow();
    monitor.reportCreateRole("hero");
    monitor.reportUpdateLevel(7);
    // No entry is expected for reportRetention(2): the list holds only the three calls before it,
    // in call order.
    monitor.reportRetention(2);
    assertEquals(Arrays.asList("onGameWatchRewardVideo", "onGameCreateRole hero", "onGameUpgradeRole 7"),
        TestSdk.logs("TurboAgent"));
  }

  @Test
  public void adEventIsReportedOnlyOnTheInstallDayForKwai() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    JSONObject kwai = new JSONObject().put("channel", "kwai");
    // Setting the install time to now makes today the install day.
    setFirstInstallTime(application, System.currentTimeMillis());
    KwaiMonitor monitor = new KwaiMonitor();
    // Each of these three calls misses one condition: the wrong channel, an empty event name, or
    // null params. None of them may reach the agent.
    monitor.onMonitorEvent("ad_event", new JSONObject().put("channel", "other"));
    monitor.onMonitorEvent("", kwai);
    monitor.onMonitorEvent("ad_event", null);
    assertTrue(TestSdk.logs("TurboAgent").isEmpty());
    monitor.onMonitorEvent("ad_event", kwai);
    assertEquals(Arrays.asList("onWatchAppAd"), TestSdk.logs("TurboAgent"));

    // Moving the install time back 3 days leaves the log at its single entry, even with a fresh
    // monitor.
    setFirstInstallTime(application, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3));
    new KwaiMonitor().onMonitorEvent("ad_event", kwai);
    assertEquals(1, TestSdk.logs("TurboAgent").size());
  }

  /**
   * Writes firstInstallTime into the package info that Robolectric keeps for this app, which the
   * package manager then hands out. This is how the test moves the install day.
   */
  private static void setFirstInstallTime(Application application, long time) {
    shadowOf(application.getPackageManager())
        .getInternalMutablePackageInfo(application.getPackageName()).firstInstallTime = time;
  }
}
