/*
 * Stores the root of shared external storage in MiscUtils.externalDir the first time init runs.
 * compareAndSet makes any later or concurrent call a no-op.
 */
package com.kwai.sdk.combus.init;

import android.app.Application;
import android.os.Environment;

import com.kwai.sdk.combus.util.MiscUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 应用级初始化，只执行一次。
 */
public class ApplicationInitHelper {

  private static final AtomicBoolean initialized = new AtomicBoolean(false);

  public static void init(Application application) {
    if (initialized.compareAndSet(false, true)) {
      // MiscUtils.externalDir stays null until this line runs.
      MiscUtils.externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
  }
}
