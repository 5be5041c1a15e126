/*
 * Static store for the init config and the Application that the rest of the SDK takes its context
 * from, plus helpers for the calling thread and the front activity. Until setInitConfig or
 * setApplication runs, getContext returns null, and the MiscUtils app-info getters fall back to
 * empty strings. The top-activity lookup reads framework fields by reflection and returns null on
 * any failure.
 */
package com.kwai.sdk.combus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.combus.log.KwaiLogger;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 持有 SDK 的初始化配置与 Application。
 */
public class AppContextHolder {

  private static KwaiSdkInitConfig initConfig;
  private static Application application;

  public static void setInitConfig(KwaiSdkInitConfig config) {
    initConfig = config;
    // The application is also taken from the config, and a null config throws here. setApplication
    // can later replace the application without touching the stored config.
    application = config.getApplication();
  }

  public static KwaiSdkInitConfig getInitConfig() {
    return initConfig;
  }

  public static void setApplication(Application app) {
    application = app;
  }

  public static Application getApplication() {
    return application;
  }

  public static Context getContext() {
    // Null before any application is set; callers such as InnerSdk.isAgreePrivacy check for that.
    return application == null ? null : application.getApplicationContext();
  }

  public static boolean isMainThread() {
    // True only on the main thread, because only that thread's looper is the main looper.
    return Looper.myLooper() == Looper.getMainLooper();
  }

  /**
   * 申请权限用的上下文：当前 Activity，没有时为 Application。
   */
  public static Context getPermissionContext() {
    Activity activity = ActivityLifecycleTracker.getInstance().getCurrentActivity();
    // Falling back to the Application means PermissionManager.checkPermissions sees a non-Activity
    // and asks for nothing, so no permission request is made while no activity is current.
    return activity != null ? activity : application;
  }

  /**
   * The resumed activity among the running ActivityThread's records, read by reflection because
   * those members are hidden. Null when there is none.
   */
  public static Activity getTopActivity() {
    try {
      Class<?> threadClass = Class.forName("android.app.ActivityThread");
      Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
      Field activitiesField = threadClass.getDeclaredField("mActivities");
      activitiesField.setAccessible(true);
      // Returns the first record that is not paused. When more than one is unpaused, the map's
      // iteration order decides which one is returned.
      for (Object record : ((Map<?, ?>) activitiesField.get(thread)).values()) {
        Field pausedField = record.getClass().getDeclaredField("paused");
        pausedField.setAccessible(true);
        if (!pausedField.getBoolean(record)) {
          Field activityField = record.getClass().getDeclaredField("activity");
          activityField.setAccessible(true);
          return (Activity) activityField.get(record);
        }
      }
    } catch (Exception e) {
      // Any reflection failure is logged only when debug logging is on, and control falls through
      // to null.
      KwaiLogger.debug("AppContextHolder", "getTopActivity failed", e);
    }
    return null;
  }
}
