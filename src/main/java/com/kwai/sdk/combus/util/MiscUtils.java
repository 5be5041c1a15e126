/*
 * Static helpers for package lookups, main-thread posting and the host's app info. The app-info
 * getters read through AppContextHolder at each call, so they reflect whatever config is stored at
 * that moment.
 */
package com.kwai.sdk.combus.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.combus.AppContextHolder;

/**
 * 杂项工具。
 */
public class MiscUtils {

  /**
   * 共享外部存储上存放 .deviceid 文件的目录，由 ApplicationInitHelper 设置。
   */
  public static String externalDir;

  public static boolean isAppInstalled(Context context, String packageName) {
    // Any version code of 0 or more counts as installed; -1 is returned only when the package is
    // not found.
    return getVersionCode(context, packageName) >= 0;
  }

  /**
   * @return the installed package's version code, -1 when it is absent
   */
  public static int getVersionCode(Context context, String packageName) {
    try {
      // versionCode is the int field that PackageInfo exposes. Flags 0 asks for no extra package
      // data.
      return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return -1;
    }
  }

  public static boolean isContentProviderReady(Context context) {
    // Checks only that both are non-null; a null context gives false.
    return context != null && context.getContentResolver() != null;
  }

  public static void postDelayed(Runnable runnable, long delayMillis) {
    // Creates a new main-looper Handler on each call; the delay counts from now.
    new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
  }

  /**
   * Always posts to the main thread, even when called on it.
   */
  public static void runOnUiThread(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  public static String getAppId() {
    KwaiSdkInitConfig.AppInfo appInfo = getAppInfo();
    // Gives an empty string when the config or its AppInfo is missing. A null id stored in AppInfo
    // comes back as null.
    return appInfo == null ? "" : appInfo.getAppId();
  }

  public static String getAppName() {
    KwaiSdkInitConfig.AppInfo appInfo = getAppInfo();
    return appInfo == null ? "" : appInfo.getAppName();
  }

  public static String getPublishAppMarket() {
    KwaiSdkInitConfig.AppInfo appInfo = getAppInfo();
    return appInfo == null ? "" : appInfo.getPublishAppMarket();
  }

  private static KwaiSdkInitConfig.AppInfo getAppInfo() {
    // Returns whatever AppContextHolder holds now, so these values change if setInitConfig is
    // called again.
    KwaiSdkInitConfig config = AppContextHolder.getInitConfig();
    return config == null ? null : config.getAppInfo();
  }
}
