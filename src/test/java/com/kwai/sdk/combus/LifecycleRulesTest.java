/*
 * Checks that a stray stop, one with no start before it, does not drive the tracker's started
 * count negative. If it did, the next start would bring the count only to 0, and the app would
 * never be reported as entering the foreground.
 */
package com.kwai.sdk.combus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tracker's count: a stop without a start never takes it below zero. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleRulesTest {

  @Test
  public void strayStopDoesNotHideTheNextForeground() {
    ActivityLifecycleTracker tracker = ActivityLifecycleTracker.getInstance();
    final List<Boolean> foreground = new ArrayList<>();
    tracker.addForegroundListener(new AppForegroundChangeListener() {
      @Override
      public void onForegroundChanged(boolean isForeground, long durationMillis) {
        foreground.add(isForeground);
      }
    });
    Activity activity = Robolectric.buildActivity(Activity.class).get();

    // A stop with no matching start. Had this stop taken the count to -1, the start below would
    // raise it only to 0 and fire nothing.
    tracker.onActivityStopped(activity);
    // Drops anything the stray stop reported, so only the pair below is checked.
    foreground.clear();
    tracker.onActivityStarted(activity);
    tracker.onActivityStopped(activity);

    // Expects exactly one entry into the foreground and one exit from it.
    assertEquals(Arrays.asList(true, false), foreground);
  }
}
