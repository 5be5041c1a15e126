/*
 * Checks that initLegacy stores the Application, sets MiscUtils.externalDir to the external
 * storage path and registers the activity lifecycle tracker. A listener added after init must see
 * the creation of a new activity.
 */
package com.kwai.sdk.combus.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.ActivityLifecycleTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.util.MiscUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The legacy init. */
@RunWith(RobolectricTestRunner.class)
public class InitLegacyTest {

  @Test
  public void initLegacySetsUpTheAppAndTracker() {
    Application application = RuntimeEnvironment.getApplication();

    SdkInitHelper.initLegacy(application);

    assertSame(application, AppContextHolder.getApplication());
    assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), MiscUtils.externalDir);
    TestSdk.RecordingActivityListener listener = new TestSdk.RecordingActivityListener();
    ActivityLifecycleTracker.getInstance().addActivityListener(listener);
    // Only create() is driven, so the listener records a single onCreate event.
    Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    assertEquals(Collections.singletonList("onCreate " + activity), listener.events);
  }
}
