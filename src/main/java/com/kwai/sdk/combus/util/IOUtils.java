/*
 * Closes a resource and swallows any IOException. A null argument is allowed, and a runtime
 * exception from close still propagates.
 */
package com.kwai.sdk.combus.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException ignored) {
      // 关闭失败不影响结果
    }
  }
}
