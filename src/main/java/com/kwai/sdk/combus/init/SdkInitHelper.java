/*
 * Runs SDK startup in two stages. init2 validates the config, stores it, and wires up logging,
 * cloud mode, lifecycle tracking and a WebView URL interceptor for payment-scheme URLs before
 * initializing the services. initAfterPrivacyCheck either runs the privacy-dependent stage at once
 * or subscribes to PrivacyAgreeEvent and runs it later. In both cases scheduleAgreedInit puts that
 * stage on the main thread. Work that needs the global id goes through
 * SecurityInitHelper.whenGlobalIdReady, which queues callbacks until
 * SecurityInitHelper.initForLogin finishes.
 */
package com.kwai.sdk.combus.init;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.combus.ActivityLifecycleTracker;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.combus.PostInitTasks;
import com.kwai.sdk.combus.SdkServices;
import com.kwai.sdk.combus.WebManager;
import com.kwai.sdk.combus.bus.EventCenter;
import com.kwai.sdk.combus.cloudgame.CloudRunMode;
import com.kwai.sdk.combus.event.PrivacyAgreeEvent;
import com.kwai.sdk.combus.log.KwaiLogger;
import com.kwai.sdk.combus.permission.PermissionManager;
import com.kwai.sdk.combus.stat.StatManager;
import com.kwai.sdk.combus.stat.StatReporter;
import com.kwai.sdk.combus.util.DeviceUtil;
import com.kwai.sdk.combus.util.MiscUtils;
import com.kwai.sdk.combus.web.UrlInterceptor;
import com.kwai.sdk.combus.web.WebPreloader;
import com.kwai.sdk.subbus.antiaddiction.AntiAddictionManager;
import com.kwai.sdk.subbus.upgrade.IUpgrade;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK 的初始化入口。
 * <p>
 * {@link #init2} 在启动时执行基础初始化；隐私协议已同意或收到 {@link PrivacyAgreeEvent} 后，
 * 再执行依赖隐私同意的初始化。
 */
public class SdkInitHelper {

  /**
   * Non-null while waiting for privacy agreement, so repeated init2 calls do not subscribe twice.
   */
  private static Disposable privacySubscription;
  /**
   * Set only at the end of init2, so code run by the success listener or PostInitTasks still sees
   * false.
   */
  private static final AtomicBoolean initialized = new AtomicBoolean(false);

  public static boolean isInitialized() {
    return initialized.get();
  }

  /**
   * 完成 SDK 基本初始化。
   */
  public static void init2(KwaiSdkInitConfig kwaiInitConfig) {
    KwaiLogger.debug("KwaiSdkInitHelper", "init()");
    // Returns silently here, since there is no config to reach an init listener through.
    if (kwaiInitConfig == null
            || kwaiInitConfig.getApplication() == null) {
      KwaiLogger.info("KwaiSdkInitHelper", "init() Application is null.");
      return;
    }
    Application application = kwaiInitConfig.getApplication();

    if (kwaiInitConfig.getAppInfo() == null
            || TextUtils.isEmpty(kwaiInitConfig.getAppInfo().getAppId())){
      // Reports the missing app id through the init listener and returns before any config is
      // stored.
      kwaiInitConfig.getInitListener().onError("请设置appid");
      KwaiLogger.info("KwaiSdkInitHelper", "init() AppId is empty.");
      return;
    }

    AppContextHolder.setInitConfig(kwaiInitConfig);

    KwaiLogger.init(application);

    CloudRunMode.setCloudRunModeListener(kwaiInitConfig.getKwaiCloudRunModeListener());

    ActivityLifecycleTracker.getInstance().register(application);

    WebManager.setUrlInterceptor(new UrlInterceptor() {
      @Override
      public boolean shouldIntercept(WebView webView, String url) {
        // Launches the URL with request code 100010 when the WebView's context is an activity, and
        // returns true either way so the WebView does not load it.
        if (url.startsWith("weixin://wap/pay?")) {
          if (webView.getContext() instanceof Activity) {
            ((Activity) webView.getContext()).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 100010);
          }

          return true;

        } else if (url.startsWith("alipay")) {

          // The install check is only logged. The launch is tried regardless, and any exception,
          // such as no matching handler, makes the interceptor return false.
          boolean appInstalled = MiscUtils.isAppInstalled(webView.getContext(), "com.eg.android.AlipayGphone");

          KwaiLogger.info("KwaiSdkInitHelper", "appInstalled : " + appInstalled);

          try {
            ((Activity) webView.getContext()).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
          } catch (Exception e) {
            KwaiLogger.debug("KwaiSdkInitHelper", "ali pay exception : " + e.getMessage(), e);
            return false;
          }

        }

        return false;
      }
    });

    AzerothInitHelper.init(application);

    AntiAddictionManager.getInstance().init();

    SdkServices.getInstance().init();

    // Called before onSuccess. When privacy is already agreed on the main thread, the agreed stage
    // finishes synchronously here first.
    initAfterPrivacyCheck();

    PluginManager.getInstance().init();
    StatReporter.report("allin_sdk_launch");
    StatReporter.report("allin_sdk_init");

    kwaiInitConfig.getInitListener().onSuccess("ks");

    PostInitTasks.run();

    initialized.compareAndSet(false, true);

    EventCenter.INSTANCE.post(new InitCompleteEvent());
  }

  /**
   * 为兼容老接入保留的初始化
   */
  @Deprecated
  public static void initLegacy(Application application){
    // Unlike init2, this needs no config or app id and runs ApplicationInitHelper immediately, not
    // behind the privacy check.
    AppContextHolder.setApplication(application);
    AzerothInitHelper.init(application);
    ApplicationInitHelper.init(application);
    ActivityLifecycleTracker.getInstance().register(application);

  }

  /**
   * 已同意隐私协议时直接执行后续初始化，否则等待 {@link PrivacyAgreeEvent}。
   */
  private static void initAfterPrivacyCheck() {

    // Already agreed: an upgrade check is queued behind the global id, then the agreed stage runs
    // and the method returns, skipping the permission check.
    if (InnerSdk.isAgreePrivacy()) {

      SecurityInitHelper.whenGlobalIdReady(new SecurityInitHelper.GlobalIdCallback() {
        @Override
        public void onGlobalIdReady(String globalId) {
          // 检查版本，延迟执行
          KwaiLogger.debug("KwaiSdkInitHelper", " onGidGet");
          // Waits 5 × 1000 = 5000 ms after the global id is ready before checking for upgrades.
          MiscUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
              IUpgrade iUpgrade = PluginManager.getPlugin(IUpgrade.class);
              iUpgrade.checkUpgrade(true);
            }
          }, 5*1000);
        }
      });
      scheduleAgreedInit();
      return;
    }

    if (privacySubscription == null) {
      privacySubscription = EventCenter.INSTANCE.toObservable(PrivacyAgreeEvent.class, 1, 1).subscribe(new Consumer<PrivacyAgreeEvent>() {
        @Override
        public void accept(PrivacyAgreeEvent privacyAgreeEvent) throws Exception {
          KwaiLogger.info("KwaiSdkInitHelper", " PrivacyAgreeEvent userClick:" + privacyAgreeEvent.userClick);

          // The subscription disposes itself on the first event, so later PrivacyAgreeEvents do
          // not rerun the stage, and nulling the field lets a later call subscribe again.
          if (privacySubscription != null && !privacySubscription.isDisposed()) {
            privacySubscription.dispose();
          }
          privacySubscription = null;
          scheduleAgreedInit();
        }
      });
    }

    // Reached only when privacy is not yet agreed.
    PermissionManager.checkPermissions(AppContextHolder.getPermissionContext());
  }

  private static void scheduleAgreedInit() {
    // Already on the main thread, the stage runs inline; otherwise it is posted, and the flag only
    // feeds the cost log.
    if (AppContextHolder.isMainThread()) {
      runAgreedInit(true);
      return;
    }
    MiscUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        runAgreedInit(false);
      }
    });
  }

  private static void runAgreedInit(boolean dispatchOnMainThread) {
    long startTime = SystemClock.elapsedRealtime();

    Log.i("PrivacyTrace", "privacy_agreed identifierAccess=" + DeviceUtil.isDeviceIdentifierAccessEnabled());

    // Stats collection and upload wait for the global id; if security init is not done, the
    // callback stays queued until initForLogin.
    SecurityInitHelper.whenGlobalIdReady(new SecurityInitHelper.GlobalIdCallback() {
      @Override
      public void onGlobalIdReady(String globalId) {
        StatManager.getInstance().startCollect();
        StatManager.getInstance().startUpload();
      }
    });

    ApplicationInitHelper.init(AppContextHolder.getApplication());

    WebManager.setup(AppContextHolder.getInitConfig());

    // Posted even when already on the UI thread, so preloading runs after the current work and is
    // left out of the measured cost.
    MiscUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        WebPreloader.getInstance().preload(AppContextHolder.getApplication());
      }
    });

    // The logged cost covers only the synchronous steps above, not queued callbacks or the posted
    // preload.
    long endTime = SystemClock.elapsedRealtime();
    KwaiLogger.debug("KwaiSdkInitHelper", " privacyAgreeInit cost:" + (endTime - startTime) + "ms " +
        dispatchOnMainThread);
  }

}
