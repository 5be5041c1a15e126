/*
 * Checks that KwaiMonitor.init does nothing without consent or without both an app id and a name.
 * Calling init again on an instance whose earlier call was blocked completes it once the
 * conditions hold.
 */
package com.kwai.sdk.monitor;

import static org.junit.Assert.assertTrue;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.SdkServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The monitor sets up nothing without consent or without app id and name, and can init later. */
@RunWith(RobolectricTestRunner.class)
public class MonitorInitRulesTest {

  @Test
  public void initWaitsForConsentAndAppInfo() {
    // SdkServices is started first so the monitor has its services when init runs.
    SdkServices.getInstance().init();
    AppContextHolder.setInitConfig(TestSdk.config("app_1", "Game", new ArrayList<String>()));
    KwaiMonitor monitor = new KwaiMonitor();
    monitor.init();
    // No consent yet, so no TurboAgent init is logged even with full app info.
    assertTrue(TestSdk.logs("TurboAgent").isEmpty());

    InnerSdk.agreePrivacy(true);
    AppContextHolder.setInitConfig(TestSdk.config("app_1", "", new ArrayList<String>()));
    // Now there is consent, but this new monitor sees an empty name and logs nothing.
    new KwaiMonitor().init();
    assertTrue(TestSdk.logs("TurboAgent").isEmpty());

    monitor.init();
    // The retry logs appName=Game although the current config's name is empty, so it uses the app
    // info this instance saw during its first call.
    assertTrue(TestSdk.logs("TurboAgent").get(0).startsWith("init appId=app_1 appName=Game"));
  }
}
