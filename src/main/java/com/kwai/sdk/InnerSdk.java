/*
 * Keeps the user's privacy consent as one flag in the "all_in_sdk" preferences file and posts a
 * new consent on the event bus. It also hands tasks to the SDK's single background executor, which
 * SdkServices.init must have created first.
 */
package com.kwai.sdk;

import android.content.Context;

import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.SdkServices;
import com.kwai.sdk.combus.bus.EventCenter;
import com.kwai.sdk.combus.event.PrivacyAgreeEvent;
import com.kwai.sdk.combus.util.SpUtils;

/**
 * 隐私同意状态与 SDK 后台任务的入口。
 */
public class InnerSdk {

  private static final String SP_FILE = "all_in_sdk";
  private static final String KEY_AGREE_PRIVACY = "agree_privacy";

  /**
   * Consent is kept in SharedPreferences, so it still holds on later starts of the app.
   */
  public static boolean isAgreePrivacy() {
    Context context = AppContextHolder.getContext();
    // Reads false before any Application is set, because the flag cannot be looked up without a
    // context. The same user id is used here and in agreePrivacy, so both touch one key.
    return context != null && SpUtils.getBoolean(context, SP_FILE, KEY_AGREE_PRIVACY, "", false);
  }

  /**
   * 宿主在用户同意隐私协议后调用：记录同意并发出 {@link PrivacyAgreeEvent}。
   */
  public static void agreePrivacy(boolean userClick) {
    // The flag is written before the event is posted, so a subscriber that reacts to the event
    // already reads isAgreePrivacy() as true.
    SpUtils.putBoolean(AppContextHolder.getContext(), SP_FILE, KEY_AGREE_PRIVACY, "", true);
    EventCenter.INSTANCE.post(new PrivacyAgreeEvent(userClick));
  }

  public static void execute(Runnable task) {
    SdkServices.getInstance().execute(task);
  }
}
