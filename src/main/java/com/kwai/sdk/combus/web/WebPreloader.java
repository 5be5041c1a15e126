/*
 * Keeps one WebView built ahead of use, with WebManager's shared client attached, in a
 * process-wide singleton.
 */
package com.kwai.sdk.combus.web;

import android.app.Application;
import android.webkit.WebView;

import com.kwai.sdk.combus.WebManager;
import com.kwai.sdk.combus.log.KwaiLogger;

/**
 * 预先创建一个 WebView，减少 SDK 首个页面的打开耗时。
 */
public class WebPreloader {

  private static final WebPreloader INSTANCE = new WebPreloader();
  /**
   * Holds the WebView for the life of the process, since nothing here releases it.
   */
  private WebView preloadedWebView;

  public static WebPreloader getInstance() {
    return INSTANCE;
  }

  public void preload(Application application) {
    // Only the first call builds a WebView. A WebView must be built on the main thread, so call
    // this method there.
    if (preloadedWebView != null) {
      return;
    }
    preloadedWebView = new WebView(application);
    // Takes whatever client WebManager holds now, which is null if WebManager.setup has not run.
    preloadedWebView.setWebViewClient(WebManager.getWebViewClient());
    KwaiLogger.info("WebPreloader", "WebView preloaded");
  }
}
