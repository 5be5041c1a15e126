/*
 * Checks the full init2 path with a valid app id. It stores the config, registers KwaiMonitor as
 * the IMonitor plugin, marks the SDK initialized and posts one InitCompleteEvent. Repeated init2
 * calls and a following initLegacy still report success each time but register lifecycle tracking
 * only once. The launch stat is queued before the init stat.
 */
package com.kwai.sdk.combus.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.ActivityLifecycleTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.combus.bus.EventCenter;
import com.kwai.sdk.combus.stat.StatManager;
import com.kwai.sdk.combus.stat.StatReporter;
import com.kwai.sdk.monitor.KwaiMonitor;
import com.kwai.sdk.subbus.monitor.IMonitor;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** init2 with an app id. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

  @Test
  public void init2SetsUpTheSdkAndReportsSuccess() {
    List<String> results = new ArrayList<>();
    KwaiSdkInitConfig config = TestSdk.config("app_1", "Game", results);
    TestObserver<InitCompleteEvent> completed =
        EventCenter.INSTANCE.toObservable(InitCompleteEvent.class, 0, 1).test();

    // Two init2 calls and one initLegacy test that repeated setup is tolerated.
    SdkInitHelper.init2(config);
    SdkInitHelper.init2(config);
    SdkInitHelper.initLegacy(RuntimeEnvironment.getApplication());

    assertSame(config, AppContextHolder.getInitConfig());
    assertTrue(PluginManager.getPlugin(IMonitor.class) instanceof KwaiMonitor);
    // Each init2 call reports onSuccess, so two calls give two entries even though setup runs
    // once.
    assertEquals(Arrays.asList("onSuccess:ks", "onSuccess:ks"), results);
    assertTrue(SdkInitHelper.isInitialized());
    // A second completion event would mean the init work ran twice.
    completed.assertValueCount(1);

    // Registered once: one activity creation reaches a listener once.
    TestSdk.RecordingActivityListener listener = new TestSdk.RecordingActivityListener();
    ActivityLifecycleTracker.getInstance().addActivityListener(listener);
    Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    // One onCreate entry shows the tracker callbacks were registered only once across the three
    // init calls.
    assertEquals(Arrays.asList("onCreate " + activity), listener.events);

    // Collecting and uploading are started, and then StatReporter is started, to flush what init
    // queued; the launch event must come before the init event.
    StatManager.getInstance().startCollect();
    StatManager.getInstance().startUpload();
    StatReporter.start();
    List<String> uploaded = TestSdk.logs("StatManager");
    assertEquals("upload allin_sdk_launch {}", uploaded.get(0));
    assertEquals("upload allin_sdk_init {}", uploaded.get(1));
  }
}
