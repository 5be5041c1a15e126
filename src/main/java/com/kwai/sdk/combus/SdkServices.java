/*
 * Owns one single-thread executor, so the tasks passed to execute run one at a time, in the order
 * they were submitted.
 */
package com.kwai.sdk.combus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 唯一的后台线程。
 */
public class SdkServices {

  private static final SdkServices INSTANCE = new SdkServices();
  private ExecutorService executor;

  public static SdkServices getInstance() {
    return INSTANCE;
  }

  /**
   * init must run before execute, because the executor does not exist until then. Repeated calls
   * keep the first executor.
   */
  public synchronized void init() {
    if (executor == null) {
      executor = Executors.newSingleThreadExecutor();
    }
  }

  public void execute(Runnable task) {
    executor.execute(task);
  }
}
