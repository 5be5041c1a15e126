/*
 * Checks the order when init runs before consent: init2 twice asks for storage permissions and
 * builds no WebView client, and the later consent runs the agreed init once. After consent the
 * external dir and WebView client are set, a WebView preload waits on the main looper, and stats
 * stay held until initForLogin supplies the global id.
 */
package com.kwai.sdk.combus.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.WebManager;
import com.kwai.sdk.combus.bus.EventCenter;
import com.kwai.sdk.combus.event.PrivacyAgreeEvent;
import com.kwai.sdk.combus.util.MiscUtils;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** Init before consent, then the consent call. */
@RunWith(RobolectricTestRunner.class)
public class ConsentLaterTest {

  @Test
  public void consentAfterInitRunsTheAgreedInitOnce() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // Calling init2 twice before consent lets the later single-run check show that the agreed-init
    // work is not duplicated.
    SdkInitHelper.init2(TestSdk.config("app_1", "Game", new ArrayList<String>()));
    SdkInitHelper.init2(TestSdk.config("app_1", "Game", new ArrayList<String>()));

    // The permission request goes to the activity built above, so that activity must exist before
    // init2.
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    assertNull(WebManager.getWebViewClient());

    TestObserver<PrivacyAgreeEvent> agreed =
        EventCenter.INSTANCE.toObservable(PrivacyAgreeEvent.class, 0, 2).test();
    // Consent comes through agreePrivacy and then as a directly posted event with userClick false;
    // the first value seen must be the user's click.
    InnerSdk.agreePrivacy(true);
    EventCenter.INSTANCE.post(new PrivacyAgreeEvent(false));

    assertTrue(agreed.values().get(0).userClick);
    // One "privacy_agreed" trace, despite two init2 calls and two agree events, shows that the
    // agreed init ran only once.
    assertEquals(1, countStartingWith(TestSdk.logs("PrivacyTrace"), "privacy_agreed"));
    assertNotNull(MiscUtils.externalDir);
    assertNotNull(WebManager.getWebViewClient());
    // The preload is posted to the main looper, so it is absent until the idle call runs the
    // queued work.
    assertFalse(TestSdk.logs("WebPreloader").contains("WebView preloaded"));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(TestSdk.logs("WebPreloader").contains("WebView preloaded"));

    // Stat collection waits for the GID.
    assertTrue(TestSdk.logs("StatManager").isEmpty());
    SecurityInitHelper.initForLogin();
    assertTrue(TestSdk.logs("StatManager").contains("upload allin_sdk_launch {}"));
  }

  /**
   * Counts lines that begin with prefix; an empty iterable gives 0.
   */
  private static int countStartingWith(Iterable<String> lines, String prefix) {
    int count = 0;
    for (String line : lines) {
      if (line.startsWith(prefix)) {
        count++;
      }
    }
    return count;
  }
}
