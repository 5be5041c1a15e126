/*
 * A mutable holder that the host fills before init, with the Application, an immutable AppInfo and
 * two callbacks. AppContextHolder keeps the whole object. MiscUtils reads AppInfo from it and
 * returns empty strings when the config or the info is missing.
 */
package com.kwai.sdk;

import android.app.Application;

/**
 * 宿主填写的初始化配置。
 */
public class KwaiSdkInitConfig {

  /**
   * AppContextHolder.setInitConfig copies this into its own static field, so setting another
   * application here afterwards does not change what getContext returns.
   */
  private Application application;
  private AppInfo appInfo;
  private InitListener initListener;
  /**
   * May stay null; CloudRunMode skips the callback when the listener it holds is null.
   */
  private KwaiCloudRunModeListener kwaiCloudRunModeListener;

  public Application getApplication() {
    return application;
  }

  public void setApplication(Application application) {
    this.application = application;
  }

  public AppInfo getAppInfo() {
    return appInfo;
  }

  public void setAppInfo(AppInfo appInfo) {
    this.appInfo = appInfo;
  }

  public InitListener getInitListener() {
    return initListener;
  }

  public void setInitListener(InitListener initListener) {
    this.initListener = initListener;
  }

  public KwaiCloudRunModeListener getKwaiCloudRunModeListener() {
    return kwaiCloudRunModeListener;
  }

  public void setKwaiCloudRunModeListener(KwaiCloudRunModeListener kwaiCloudRunModeListener) {
    this.kwaiCloudRunModeListener = kwaiCloudRunModeListener;
  }

  /**
   * 游戏的应用信息：appId、应用名与发行渠道。
   */
  public static class AppInfo {
    private final String appId;
    private final String appName;
    private final String publishAppMarket;

    /**
     * No checks are made. A null value passes through, and the MiscUtils getters then return null
     * rather than their empty-string fallback.
     */
    public AppInfo(String appId, String appName, String publishAppMarket) {
      this.appId = appId;
      this.appName = appName;
      this.publishAppMarket = publishAppMarket;
    }

    public String getAppId() {
      return appId;
    }

    public String getAppName() {
      return appName;
    }

    public String getPublishAppMarket() {
      return publishAppMarket;
    }
  }

  public interface InitListener {
    /**
     * TestSdk's config records this as "onSuccess:" plus the result, and records onError the same
     * way with its own prefix.
     */
    void onSuccess(String result);

    void onError(String message);
  }

  /**
   * Told once, when an activity launched in cloud-run mode turns the mode on.
   */
  public interface KwaiCloudRunModeListener {
    void onCloudRunModeOn();
  }
}
