/*
 * Stand-in for the ad-attribution SDK, whose servers cannot be had here. Each call is written to
 * the log under the tag "TurboAgent" with its value, so a run shows what reached the SDK. The OAID
 * listener gets the device's OAID from the identifier service.
 */
package com.kwai.monitor.log;

import android.content.Context;
import android.util.Log;

import com.kwai.component.KSecurityHelper;

public class TurboAgent {

  private static final String TAG = "TurboAgent";

  private static void log(String call) {
    Log.i(TAG, call);
  }

  public static void init(b_2 config) {
    log("init appId=" + config.appId + " appName=" + config.appName + " channel=" + config.channel
        + " debug=" + config.debug);
  }

  public static void registerOAIDListener(Context context, a_2 listener) {
    log("registerOAIDListener");
    listener.a(KSecurityHelper.getOaId(context));
  }

  public static void onAppActive() {
    log("onAppActive");
  }

  public static void onRegister() {
    log("onRegister");
  }

  public static void onNextDayStay() {
    log("onNextDayStay");
  }

  public static void onWeekStay() {
    log("onWeekStay");
  }

  public static void onFormSubmit() {
    log("onFormSubmit");
  }

  public static void onAffairFinish() {
    log("onAffairFinish");
  }

  public static void onCreditGrant() {
    log("onCreditGrant");
  }

  public static void onPay(double amount) {
    log("onPay " + amount);
  }

  public static void onGoodsView(double amount) {
    log("onGoodsView " + amount);
  }

  public static void onAddShoppingCart(double amount) {
    log("onAddShoppingCart " + amount);
  }

  public static void onOrderSubmit(double amount) {
    log("onOrderSubmit " + amount);
  }

  public static void onOrderPayed(double amount) {
    log("onOrderPayed " + amount);
  }

  public static void onGameConsumption(double amount) {
    log("onGameConsumption " + amount);
  }

  public static void onGameCreateRole(String roleName) {
    log("onGameCreateRole " + roleName);
  }

  public static void onGameUpgradeRole(int level) {
    log("onGameUpgradeRole " + level);
  }

  public static void onGameWatchRewardVideo() {
    log("onGameWatchRewardVideo");
  }

  public static void onWatchAppAd() {
    log("onWatchAppAd");
  }

  public static void onPageResume() {
    log("onPageResume");
  }

  public static void onPagePause() {
    log("onPagePause");
  }
}
