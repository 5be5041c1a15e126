/*
 * Checks that the tracker pins a pay page to the orientation it had when it was created. Each page
 * is created under one orientation qualifier and resumed under the other, and the requested
 * orientation must then match the creation orientation. After destroy, the saved orientation must
 * be forgotten. The test also expects keep-screen-on on a freshly created pay page.
 */
package com.kwai.sdk.combus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.init.SdkInitHelper;
import com.yxcorp.gateway.pay.activity.PayWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** A pay page resumed in another orientation is set back. */
@RunWith(RobolectricTestRunner.class)
public class PayPageOrientationTest {

  @Test
  public void payPageKeepsItsCreationOrientation() {
    SdkInitHelper.init2(TestSdk.config("app_1", "Game", new ArrayList<String>()));

    // The first page is created under portrait qualifiers, and the qualifiers flip before it
    // resumes, as if the device had been rotated.
    RuntimeEnvironment.setQualifiers("port");
    ActivityController<PayWebViewActivity> portrait = Robolectric.buildActivity(PayWebViewActivity.class).create();
    // The keep-screen-on flag must already be set after create alone.
    assertNotEquals(0, portrait.get().getWindow().getAttributes().flags
        & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    RuntimeEnvironment.setQualifiers("land");
    ActivityController<PayWebViewActivity> landscape = Robolectric.buildActivity(PayWebViewActivity.class).create();
    portrait.start().resume();
    // Resumed while the device is landscape, the page must be set back to portrait, the
    // orientation it was created in.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.get().getRequestedOrientation());

    RuntimeEnvironment.setQualifiers("port");
    landscape.start().resume();
    // The mirror case: created in landscape and resumed in portrait, the page must be set back to
    // landscape.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.get().getRequestedOrientation());

    // Once destroyed, its saved orientation is gone.
    Activity destroyed = landscape.pause().stop().destroy().get();
    // Reset first, so any set-back applied by the resume below would show up.
    destroyed.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    ActivityLifecycleTracker.getInstance().onActivityResumed(destroyed);
    // The record was dropped on destroy, so the resume call must leave the orientation
    // UNSPECIFIED.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, destroyed.getRequestedOrientation());
  }
}
