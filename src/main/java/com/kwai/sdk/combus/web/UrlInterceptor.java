/*
 * The hook that WebManager's client consults for each URL that an SDK WebView navigates to.
 */
package com.kwai.sdk.combus.web;

import android.webkit.WebView;

/**
 * SDK WebView 的 URL 拦截：返回 true 表示已处理，不再加载。
 */
public interface UrlInterceptor {
  boolean shouldIntercept(WebView webView, String url);
}
