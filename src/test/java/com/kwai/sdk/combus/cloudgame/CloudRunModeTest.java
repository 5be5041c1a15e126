/*
 * Checks that launching an activity with the cloud-run extras switches cloud mode on, notifies the
 * config's listener, and replaces the global id with the cloud device id. A plain launch first
 * shows that nothing changes without the extras. The device id stays empty until identifier access
 * is opened for a business.
 */
package com.kwai.sdk.combus.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.init.SdkInitHelper;
import com.kwai.sdk.combus.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** An activity launched with the cloud-run extras turns cloud mode on. */
@RunWith(RobolectricTestRunner.class)
public class CloudRunModeTest {

  @Test
  public void cloudLaunchTurnsTheModeOnOnce() {
    // Counts listener calls, so the test can show that two cloud launches notify only once.
    final AtomicInteger told = new AtomicInteger();
    KwaiSdkInitConfig config = TestSdk.config("app_1", "Game", new ArrayList<String>());
    config.setKwaiCloudRunModeListener(new KwaiSdkInitConfig.KwaiCloudRunModeListener() {
      @Override
      public void onCloudRunModeOn() {
        told.incrementAndGet();
      }
    });
    SdkInitHelper.init2(config);
    DeviceUtil.setGlobalId("gid_1");

    // A launch with no extras must leave the mode off and keep the global id set just above.
    Robolectric.buildActivity(Activity.class).setup();
    assertFalse(CloudRunMode.isOn());
    assertEquals("gid_1", DeviceUtil.getGlobalId());

    Intent cloudLaunch = new Intent()
        .putExtra(CloudRunMode.EXTRA_CLOUD_RUN_MODE, true)
        .putExtra(CloudRunMode.EXTRA_CLOUD_DEVICE_ID, "cloud_did");
    Robolectric.buildActivity(Activity.class, cloudLaunch).setup();
    // The same cloud intent is launched a second time to show that turning the mode on is not
    // repeated.
    Robolectric.buildActivity(Activity.class, cloudLaunch).setup();

    assertTrue(CloudRunMode.isOn());
    assertEquals(1, told.get());
    assertEquals("cloud_did", DeviceUtil.getGlobalId());
    // Even in cloud mode, getDeviceId gives "" until identifier access is enabled on the next
    // line.
    assertEquals("", DeviceUtil.getDeviceId(config.getApplication()));
    DeviceUtil.enableDeviceIdentifierAccessForBusiness("test");
    assertEquals("cloud_did", DeviceUtil.getDeviceId(config.getApplication()));
  }
}
