/*
 * Tracks every activity's lifecycle for the whole application and works out whether the app is in
 * the foreground. register hooks the singleton into the Application once. Each callback then
 * updates shared state: a count of started activities, the time the app came to the front, a weak
 * reference to the last resumed activity, and the orientation each pay web view activity was
 * created with. It then passes the event on to the registered activity listeners. Foreground
 * listeners hear only transitions, when the started count goes from 0 to 1 and back to 0.
 */
package com.kwai.sdk.combus;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.kwai.sdk.combus.cloudgame.CloudRunMode;
import com.kwai.sdk.combus.log.KwaiLogger;
import com.kwai.sdk.combus.util.ActivityUtils;
import com.kwai.sdk.launch.intent.IntentTracker;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 统计Activity生命周期，以及app是否处于前台状态
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
  /**
   * Eager singleton. register passes this same instance to the Application, so the callbacks and
   * the public getters share one set of state.
   */
  private static final ActivityLifecycleTracker INSTANCE = new ActivityLifecycleTracker();

  public static ActivityLifecycleTracker getInstance() {
    return INSTANCE;
  }

  /**
   * 前后台切换回调
   */
  private final CopyOnWriteArrayList<AppForegroundChangeListener> foregroundListeners =
          new CopyOnWriteArrayList<>();

  /**
   * Copy-on-write lists let a listener add or remove listeners from inside a callback, because
   * each loop iterates over a snapshot.
   */
  private final CopyOnWriteArrayList<KwaiActivityLifecycleListener> activityListeners =
          new CopyOnWriteArrayList<>();

  /**
   * Held weakly so the tracker never keeps a finished activity alive; it is set on resume and
   * cleared when that same activity stops.
   */
  private WeakReference<Activity> currentActivityRef;

  /**
   * Number of activities started but not yet stopped; zero means the app is in the background.
   */
  private int foregroundCount = 0;
  private long foregroundStartMillis;
  /**
   * Weak keys drop an entry once its activity is collected, even if onActivityDestroyed never
   * arrives; the value is the Configuration orientation seen at creation.
   */
  private final WeakHashMap<Activity, Integer> payActivityOrientations = new WeakHashMap<>();
  private final AtomicBoolean registered = new AtomicBoolean(false);

  public void register(Application application) {
    // compareAndSet lets init2 and initLegacy both call this while the callbacks are registered
    // once; a second registration would count every start and stop twice.
    if (registered.compareAndSet(false, true)) {
        application.registerActivityLifecycleCallbacks(getInstance());
    }
  }


  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    KwaiLogger.debug("KwaiALCMgr", " onActivityCreated " + " activity : " + activity);

    // The pay activity is matched by its fully qualified class name string rather than by type.
    if ("com.yxcorp.gateway.pay.activity.PayWebViewActivity".equals(activity.getClass().getName())) {

      KwaiLogger.debug("KwaiALCMgr", " onActivityCreated " + " activity : " + activity + " , ori :" + activity.getResources().getConfiguration().orientation);

      ActivityUtils.preparePayActivity(activity);
      // Stored after preparePayActivity runs and read back in onActivityResumed to restore this
      // orientation.
      payActivityOrientations.put(activity, activity.getResources().getConfiguration().orientation);
      KwaiLogger.debug("KwaiALCMgr", "onActivityCreated payActivityMap.size :  " + payActivityOrientations.size());
    }

    CloudRunMode.onActivityCreated(activity);
    IntentTracker.getInstance().track(activity.getIntent());
    for (KwaiActivityLifecycleListener listener : activityListeners) {
      if (listener != null) {
        listener.onCreate(activity);
      }
    }
  }


  private void enterForeground(Activity activity) {
    // The post-increment compares the old value, so only the first start fires. For example, a
    // count going from 0 to 1 notifies listeners with duration 0, while 1 to 2 does not.
    if (foregroundCount++ == 0) {
      foregroundStartMillis = System.currentTimeMillis();
      KwaiLogger.debug("KwaiALCMgr", "app is foreground. ");

      for (AppForegroundChangeListener listener : foregroundListeners) {
        listener.onForegroundChanged(true, 0L);
      }
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    enterForeground(activity);
    for (KwaiActivityLifecycleListener listener : activityListeners) {
      if (listener != null) {
        listener.onStart(activity);
      }
    }
  }

  private void exitForeground() {
    // A stop with no matching start is ignored: the count stays at zero and no listener fires.
    if (foregroundCount > 0) {
      foregroundCount--;
    } else {
      return;
    }

    // Reports time since the first start, e.g. in at 10000 ms and last stop at 25000 ms gives
    // 15000.
    if (foregroundCount == 0) {
      long duration = System.currentTimeMillis() - foregroundStartMillis;
      KwaiLogger.debug("KwaiALCMgr", "app is background. foregroundDurationInMills=" + duration);
      for (AppForegroundChangeListener listener : foregroundListeners) {
        listener.onForegroundChanged(false, duration);
      }
    }
  }


  @Override
  public void onActivityResumed(@NonNull Activity activity) {

    // Each resume overwrites the reference, so the most recently resumed activity wins even if an
    // earlier one has not stopped yet.
    currentActivityRef = new WeakReference<>(activity);

    if ("com.yxcorp.gateway.pay.activity.PayWebViewActivity".equals(activity.getClass().getName())) {
      if (payActivityOrientations.size() != 0 && payActivityOrientations.containsKey(activity) && payActivityOrientations.get(activity) != null) {
        int activityOri = activity.getResources().getConfiguration().orientation;

        int payOri;

        Integer val = payActivityOrientations.get(activity);
        if (val == null) {
          payOri = activityOri;
        } else {
          payOri = val;
        }

        KwaiLogger.debug("KwaiALCMgr", "" +
                " onActivityResumed " +
                " activity : " + activity +
                " , ori :" + activity.getResources().getConfiguration().orientation +
                ", payOrientation" +
                " : " + payOri);


        // 恢复支付页创建时的屏幕方向
        if (payOri != activityOri) {
          // Any stored orientation other than landscape maps to portrait. For example, a page
          // created in landscape and resumed in portrait requests SCREEN_ORIENTATION_LANDSCAPE.
          activity.setRequestedOrientation(payOri == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
      }

    }

    for (KwaiActivityLifecycleListener listener : activityListeners) {
      if (listener != null) {
        listener.onResume(activity);
      }
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {

    for (KwaiActivityLifecycleListener listener : activityListeners) {
      if (listener != null) {
        listener.onPause(activity);
      }
    }

  }


  @Override
  public void onActivityStopped(Activity activity) {
    // The count is updated before listeners' onStop runs, so they already see the new foreground
    // state.
    exitForeground();
    // Clears the reference only when the stopping activity is the one last resumed; stopping an
    // older activity after a newer resume keeps the newer one.
    if (activity == getCurrentActivity()) {
      KwaiLogger.debug("KwaiALCMgr", " onActivityStopped " + "remove mCurrentForegroundActivity: ");
      currentActivityRef = null;
    }

    for (KwaiActivityLifecycleListener listener : activityListeners) {
      if (listener != null) {
        listener.onStop(activity);
      }
    }
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }


  @Override
  public void onActivityDestroyed(Activity activity) {

    if ("com.yxcorp.gateway.pay.activity.PayWebViewActivity".equals(activity.getClass().getName())) {
      // Explicit removal keeps the map small without waiting for garbage collection.
      payActivityOrientations.remove(activity);
      KwaiLogger.debug("KwaiALCMgr", "onActivityDestroyed payActivityMap.size :  " + payActivityOrientations.size());
    }

    for (KwaiActivityLifecycleListener listener : activityListeners) {
      if (listener != null) {
        listener.onDestroy(activity);
      }
    }
  }

  /**
   * Falls back to AppContextHolder only when the reference is null. If the reference exists but
   * its activity was collected, this returns null.
   */
  public Activity getCurrentActivity() {

    if (currentActivityRef != null) {
      return currentActivityRef.get();
    }
    return AppContextHolder.getTopActivity();
  }

  /**
   * Duplicates are ignored, so a listener is notified once per transition.
   */
  public void addForegroundListener(AppForegroundChangeListener listener) {
    if (foregroundListeners.contains(listener)) {
      return;
    }
    foregroundListeners.add(listener);
  }

  public void removeForegroundListener(AppForegroundChangeListener listener) {
    foregroundListeners.remove(listener);
  }

  /**
   * Null and duplicate listeners are ignored here; the dispatch loops still check for null.
   */
  public void addActivityListener(KwaiActivityLifecycleListener listener) {
    if (listener != null
            && !activityListeners.contains(listener)) {
      activityListeners.add(listener);
    }
  }

  public void removeActivityListener(KwaiActivityLifecycleListener listener) {
    activityListeners.remove(listener);
  }
}
