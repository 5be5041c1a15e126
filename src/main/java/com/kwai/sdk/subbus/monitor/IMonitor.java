/*
 * The interface under which PluginManager files a monitor module. PostInitTasks looks the module
 * up by this interface and calls init after startup.
 */
package com.kwai.sdk.subbus.monitor;

import com.kwai.sdk.subbus.pay.model.KwaiPayInfo;

import org.json.JSONObject;

/**
 * 广告归因监测模块。
 */
public interface IMonitor {
  void init();

  void onAppActive();

  void onRegister();

  void reportCreateRole(String roleName);

  void reportUpdateLevel(int level);

  void reportRewardVideoShow();

  void reportGamePurchase(int price);

  void reportRetention(int dayCount);

  void onPaySuccess(KwaiPayInfo kwaiPayInfo);

  void onMonitorEvent(String action, JSONObject jsonObject);
}
