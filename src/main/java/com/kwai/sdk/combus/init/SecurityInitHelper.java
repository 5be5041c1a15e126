package com.kwai.sdk.combus.init;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.component.KSecurityHelper;
import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.log.KwaiLogger;
import com.kwai.sdk.combus.stat.StatReporter;
import com.kwai.sdk.combus.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * KSecurity 相关初始化（OAID 缓存）与 GID 回调调度。
 * GID 通过 {@link #whenGlobalIdReady} 以回调方式获取。
 */
public class SecurityInitHelper {

  /**
   * Only 0 and 2 are used. The switch from 0 to 2 happens once.
   */
  private static final AtomicInteger initState = new AtomicInteger(0); // 0=未初始化, 2=已完成
  /**
   * Guarded by its own lock, not the class lock used by initForLogin.
   */
  private static final List<GlobalIdCallback> pendingCallbacks = new ArrayList<>();

  interface GlobalIdCallback {
    void onGlobalIdReady(String gid);
  }

  /**
   * 在隐私协议同意后执行安全 SDK 初始化，只负责一次性收口与回调调度。
   */
  public static synchronized void initForLogin() {
    // Before privacy agreement, nothing runs. initState stays 0 and queued callbacks wait, so a
    // later call can still proceed.
    if (!InnerSdk.isAgreePrivacy()) {
      KwaiLogger.info("KSecurity", "skip login init before privacy agreement");
      return;
    }
    DeviceUtil.enableDeviceIdentifierAccessForBusiness("login");
    Log.i("PrivacyTrace", "ksecurity_dfp_skipped reason=immutable_identifier_policy");
    cacheOaid();
    // OAID caching above runs on every call. Only the first call gets past here to dispatch
    // callbacks and start StatReporter.
    if (!initState.compareAndSet(0, 2)) {
      return;
    }
    notifyCallbacks("");
    StatReporter.start();
  }

  public static boolean isInitialized() {
    return initState.get() == 2;
  }

  private static void cacheOaid() {
    Context context = AppContextHolder.getContext();
    if (context == null) {
      return;
    }
    if (!TextUtils.isEmpty(DeviceUtil.getOAID())) {
      KwaiLogger.debug("KSecurity", "OAID already cached");
      return;
    }
    String oaid = KSecurityHelper.getOaId(context);
    KwaiLogger.debug("KSecurity", "KSecurityHelper.getOaId hasValue=" + !TextUtils.isEmpty(oaid));
    if (!TextUtils.isEmpty(oaid)) {
      DeviceUtil.setOAID(oaid);
    }
  }

  /**
   * 获取 GID 准备就绪的回调。
   * 如果已经初始化完成，会立即回调；
   * 否则会在 {@link #initForLogin} 执行后通过回调分发。
   */
  public static void whenGlobalIdReady(GlobalIdCallback callback) {
    // After initialization the callback runs at once on the caller's thread. Before that, it is
    // queued until initForLogin. The check and the add share the queue's lock, so a callback is
    // never queued after the queue was drained.
    synchronized (pendingCallbacks) {
      if (!isInitialized()) {
        pendingCallbacks.add(callback);
        return;
      }
    }
    // 已经获取过 GID，直接返回当前值
    callback.onGlobalIdReady(DeviceUtil.getGlobalId());
  }

  private static void notifyCallbacks(String gid) {
    synchronized (pendingCallbacks) {
      Iterator<GlobalIdCallback> iterator = pendingCallbacks.iterator();
      while (iterator.hasNext()) {
        // Each callback is removed after it runs, so it fires once. All callbacks run while the
        // lock is held.
        iterator.next().onGlobalIdReady(gid);
        iterator.remove();
      }
    }
  }
}
