/*
 * Starts the monitor module once init has succeeded, and does nothing when PluginManager holds no
 * monitor.
 */
package com.kwai.sdk.combus;

import com.kwai.sdk.subbus.monitor.IMonitor;

/**
 * 初始化成功后执行的任务。
 */
public class PostInitTasks {

  public static void run() {
    IMonitor monitor = PluginManager.getPlugin(IMonitor.class);
    if (monitor != null) {
      monitor.init();
    }
  }
}
