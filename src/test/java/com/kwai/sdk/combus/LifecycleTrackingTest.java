/*
 * Drives real activity lifecycles through Robolectric after init2. It checks the tracker's current
 * activity, the foreground callbacks with their durations, and the order in which listeners hear
 * the activity callbacks. The test also covers duplicate, null and removed listeners.
 */
package com.kwai.sdk.combus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.init.SdkInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Foreground, current activity and activity listeners through the registered tracker. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTrackingTest {

  @Test
  public void trackerFollowsActivitiesAndTellsListeners() throws InterruptedException {
    // Resumed before the tracker is registered: only the fallback knows it.
    Activity untracked = Robolectric.buildActivity(Activity.class).setup().get();
    SdkInitHelper.init2(TestSdk.config("app_1", "Game", new ArrayList<String>()));
    ActivityLifecycleTracker tracker = ActivityLifecycleTracker.getInstance();
    // No tracked activity exists yet, so the activity resumed earlier must come from the fallback
    // lookup.
    assertSame(untracked, tracker.getCurrentActivity());

    final List<Boolean> foreground = new ArrayList<>();
    final List<Long> durations = new ArrayList<>();
    AppForegroundChangeListener foregroundListener = new AppForegroundChangeListener() {
      @Override
      public void onForegroundChanged(boolean isForeground, long durationMillis) {
        foreground.add(isForeground);
        durations.add(durationMillis);
      }
    };
    tracker.addForegroundListener(foregroundListener);
    // Added twice on purpose; the single true/false pair asserted below shows that a duplicate is
    // not called twice.
    tracker.addForegroundListener(foregroundListener);
    TestSdk.RecordingActivityListener listener = new TestSdk.RecordingActivityListener();
    TestSdk.RecordingActivityListener removed = new TestSdk.RecordingActivityListener();
    // A null listener must be accepted without breaking the callbacks to the other listeners.
    tracker.addActivityListener(null);
    tracker.addActivityListener(listener);
    tracker.addActivityListener(listener);
    tracker.addActivityListener(removed);
    // Removed before any activity runs, so it must record nothing.
    tracker.removeActivityListener(removed);

    long start = System.currentTimeMillis();
    ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
    ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
    // The activity resumed last is the current one.
    assertSame(second.get(), tracker.getCurrentActivity());
    // Sleeps so that the time reported on leaving the foreground is at least 50 ms.
    Thread.sleep(50);
    first.pause().stop();
    // Stopping an activity that is not current must leave the current activity unchanged.
    assertSame(second.get(), tracker.getCurrentActivity());
    second.pause().stop().destroy();
    first.destroy();
    long elapsed = System.currentTimeMillis() - start;

    // One entry when the first activity starts and one exit when the last stops. The second
    // activity starting while the first is visible fires nothing.
    assertEquals(Arrays.asList(true, false), foreground);
    assertEquals(0L, (long) durations.get(0));
    // The exit duration must cover the sleep and cannot exceed the whole span measured around the
    // lifecycles.
    assertTrue(durations.get(1) >= 50 && durations.get(1) <= elapsed);
    Activity a = first.get();
    Activity b = second.get();
    // Each callback must arrive once and in the order Robolectric drove the lifecycles, even
    // though this listener was added twice.
    assertEquals(Arrays.asList("onCreate " + a, "onStart " + a, "onResume " + a,
        "onCreate " + b, "onStart " + b, "onResume " + b, "onPause " + a, "onStop " + a,
        "onPause " + b, "onStop " + b, "onDestroy " + b, "onDestroy " + a), listener.events);
    assertEquals(0, removed.events.size());
    // With every tracked activity destroyed, the current activity must fall back to the untracked
    // one again.
    assertSame(untracked, tracker.getCurrentActivity());
  }
}
