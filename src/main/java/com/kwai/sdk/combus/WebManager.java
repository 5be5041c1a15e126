/*
 * Holds one shared WebViewClient and the interceptor that client consults. setup builds the client
 * once, and WebPreloader attaches it to its WebView.
 */
package com.kwai.sdk.combus;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.combus.web.UrlInterceptor;

/**
 * SDK 内 WebView 的配置：URL 拦截。
 */
public class WebManager {

  private static UrlInterceptor urlInterceptor;
  private static WebViewClient webViewClient;

  public static void setUrlInterceptor(UrlInterceptor interceptor) {
    urlInterceptor = interceptor;
  }

  /**
   * Creates, once, the client that the SDK's WebViews use. It asks the interceptor set at the
   * time of each URL, and loads the URL normally without one.
   */
  public static synchronized void setup(KwaiSdkInitConfig config) {
    // Later calls return at once, so a second config never replaces the client already built.
    if (webViewClient != null) {
      return;
    }
    webViewClient = new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return urlInterceptor != null && urlInterceptor.shouldIntercept(view, url);
      }
    };
  }

  /**
   * Null until setup runs, so a WebView that takes the client before then gets no client from
   * here.
   */
  public static WebViewClient getWebViewClient() {
    return webViewClient;
  }
}
