/*
 * Checks that initForLogin is gated by consent and runs once. Before consent it leaves identifier
 * access closed and runs no global id callbacks. After consent it opens the gate, reads the OAID
 * from secure settings, runs the queued callbacks and releases held stats. Later calls change
 * nothing, and callbacks registered after the global id is ready run at once with its current
 * value.
 */
package com.kwai.sdk.combus.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.kwai.component.KSecurityHelper;
import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.stat.StatManager;
import com.kwai.sdk.combus.stat.StatReporter;
import com.kwai.sdk.combus.util.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Security init for login, gated by consent, once. */
@RunWith(RobolectricTestRunner.class)
public class SecurityInitTest {

  @Test
  public void initForLoginOpensTheGateAndRunsCallbacksOnce() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    AppContextHolder.setApplication(application);
    // The OAID is placed in secure settings so the opened gate has a value to read.
    Settings.Secure.putString(application.getContentResolver(), KSecurityHelper.SETTING_OAID, "oaid_1");
    final List<String> gids = new ArrayList<>();
    SecurityInitHelper.GlobalIdCallback callback = new SecurityInitHelper.GlobalIdCallback() {
      @Override
      public void onGlobalIdReady(String gid) {
        gids.add(gid);
      }
    };
    // Registered before any init, so the callback waits in the pending queue.
    SecurityInitHelper.whenGlobalIdReady(callback);
    // The report is held until the gate opens and upload starts.
    StatReporter.report("held");

    SecurityInitHelper.initForLogin();
    // Without consent, initForLogin leaves access closed and runs no callbacks.
    assertFalse(DeviceUtil.isDeviceIdentifierAccessEnabled());
    assertTrue(gids.isEmpty());

    InnerSdk.agreePrivacy(true);
    StatManager.getInstance().startCollect();
    StatManager.getInstance().startUpload();
    // A callback registered on another thread while initForLogin drains the queue still runs.
    Thread late = new Thread(new Runnable() {
      @Override
      public void run() {
        SecurityInitHelper.whenGlobalIdReady(callback);
      }
    });
    // The private pendingCallbacks monitor is taken through reflection so the test can hold it
    // while a second thread registers.
    Field queue = SecurityInitHelper.class.getDeclaredField("pendingCallbacks");
    queue.setAccessible(true);
    synchronized (queue.get(null)) {
      late.start();
      // Spins until the other thread is blocked on the same monitor, so its registration must wait
      // until initForLogin has drained the queue under that lock; initForLogin can take the lock
      // again on this thread.
      while (late.getState() != Thread.State.BLOCKED) {
        Thread.yield();
      }
      SecurityInitHelper.initForLogin();
    }
    late.join();
    assertTrue(DeviceUtil.isDeviceIdentifierAccessEnabled());
    assertEquals("oaid_1", DeviceUtil.getOAID());
    // No global id was set, so both the queued callback and the late one receive "".
    assertEquals(Arrays.asList("", ""), gids);
    assertEquals(Collections.singletonList("upload held {}"), TestSdk.logs("StatManager"));

    Settings.Secure.putString(application.getContentResolver(), KSecurityHelper.SETTING_OAID, "oaid_2");
    // A second initForLogin must not read the new OAID or call the callbacks again.
    SecurityInitHelper.initForLogin();
    assertEquals("oaid_1", DeviceUtil.getOAID());
    assertEquals(2, gids.size());

    DeviceUtil.setGlobalId("gid_9");
    // Once the global id is ready, registering runs the callback at once with the current value
    // gid_9.
    SecurityInitHelper.whenGlobalIdReady(callback);
    assertEquals(Arrays.asList("", "", "gid_9"), gids);
  }
}
