package com.kwai.sdk.combus;

/**
 * 应用前后台切换回调。
 */
public interface AppForegroundChangeListener {
  /**
   * @param durationMillis 0 on entering the foreground, the time spent there on leaving it
   */
  void onForegroundChanged(boolean isForeground, long durationMillis);
}
