/*
 * Checks the SDK's second init stage with privacy consent given and an OAID stored on the device.
 * The attribution agent must be set up and activated in order. The OAID must reach the SDK's
 * device info by way of the SDK thread. Activity resumes and pauses must be tracked, and the
 * login-time init must upload the install stats. Each step is checked through the log lines that
 * the agent and the stat manager write, which TestSdk.logs reads back.
 */
package com.kwai.sdk.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.kwai.component.KSecurityHelper;
import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.init.SdkInitHelper;
import com.kwai.sdk.combus.init.SecurityInitHelper;
import com.kwai.sdk.combus.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The monitor plugin as init2 creates and starts it. */
@RunWith(RobolectricTestRunner.class)
public class MonitorInitTest {

  @Test
  public void monitorInitSetsUpTheAttributionSdk() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    AppContextHolder.setApplication(application);
    InnerSdk.agreePrivacy(true);
    // The OAID is stored under the key that the identifier helper reads, so registerOAIDListener
    // during init passes "monitor_oaid" on.
    Settings.Secure.putString(application.getContentResolver(), KSecurityHelper.SETTING_OAID, "monitor_oaid");

    SdkInitHelper.init2(TestSdk.config("app_1", "Game", new ArrayList<String>()));

    List<String> turbo = TestSdk.logs("TurboAgent");
    // The id and name come from the config above but the channel does not, so init supplies it.
    // startsWith leaves the debug flag unchecked, and the line itself is the failure message.
    assertTrue(turbo.get(0), turbo.get(0).startsWith("init appId=app_1 appName=Game channel=kwai"));
    assertEquals(Arrays.asList("registerOAIDListener", "onAppActive"), turbo.subList(1, 3));
    // A countdown is queued on the SDK thread and awaited for up to 5 s, so OAID work that init
    // queued earlier has had its turn before the value is read. The bound keeps a stuck thread
    // from hanging the test.
    CountDownLatch sdkThreadRan = new CountDownLatch(1);
    InnerSdk.execute(sdkThreadRan::countDown);
    assertTrue(sdkThreadRan.await(5, TimeUnit.SECONDS));
    assertEquals("monitor_oaid", DeviceUtil.getMonitorOAID());

    // setup() runs create, start and resume, and then pause and stop follow. The expected entries
    // sit at indexes 3 and 4, after the three entries that init wrote.
    Robolectric.buildActivity(Activity.class).setup().pause().stop();
    turbo = TestSdk.logs("TurboAgent");
    assertEquals(Arrays.asList("onPageResume", "onPagePause"), turbo.subList(3, 5));

    // Upload lines are matched with contains, so their order and any other uploads in the log do
    // not matter.
    SecurityInitHelper.initForLogin();
    List<String> uploaded = TestSdk.logs("StatManager");
    assertTrue(uploaded.contains("upload SDK_int {}"));
    assertTrue(uploaded.contains("upload activation {}"));
  }
}
