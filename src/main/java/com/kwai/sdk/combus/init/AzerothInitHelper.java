/*
 * Sets up KwaiLogger once. A later or concurrent call does nothing, so the first application
 * decides whether debug lines print.
 */
package com.kwai.sdk.combus.init;

import android.app.Application;

import com.kwai.sdk.combus.log.KwaiLogger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK 基础组件（日志）的初始化，只执行一次。
 */
public class AzerothInitHelper {

  private static final AtomicBoolean initialized = new AtomicBoolean(false);

  public static void init(Application application) {
    if (initialized.compareAndSet(false, true)) {
      KwaiLogger.init(application);
    }
  }
}
