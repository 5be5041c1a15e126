package com.kwai.sdk.combus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.WebManager;
import com.kwai.sdk.combus.init.SdkInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** Pay URLs in a WebView with the SDK's client. */
@RunWith(RobolectricTestRunner.class)
public class PayUrlInterceptionTest {

  /**
   * Checks the SDK WebView client: a URL of the first pay scheme starts an activity for result
   * with request code 100010, a URL of the second pay scheme starts a plain activity, and an
   * ordinary https URL is left to the WebView. The client exists only after consent and init2.
   */
  @Test
  public void payUrlsStartActivitiesAndOthersLoad() {
    AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
    // The WebView client is created only after consent, so consent must come before init2.
    InnerSdk.agreePrivacy(true);
    SdkInitHelper.init2(TestSdk.config("app_1", "Game", new ArrayList<String>()));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    WebView webView = new WebView(activity);
    WebViewClient client = WebManager.getWebViewClient();
    webView.setWebViewClient(client);
    ShadowActivity shadowActivity = shadowOf(activity);

    assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?x=1"));
    ShadowActivity.IntentForResult weixin = shadowActivity.getNextStartedActivityForResult();
    assertEquals(100010, weixin.requestCode);
    assertEquals("weixin://wap/pay?x=1", weixin.intent.getDataString());
    // Clears the started activities so the next check sees only what the second URL starts.
    shadowActivity.clearNextStartedActivities();

    assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?x=1"));
    assertEquals("alipays://platformapi/startapp?x=1",
        shadowActivity.getNextStartedActivity().getDataString());

    assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
    // Returning false means the WebView loads the page, and no activity is started.
    assertNull(shadowActivity.getNextStartedActivity());
  }
}
