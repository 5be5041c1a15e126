/*
 * Stand-in for the SDK's anti-addiction module, which needs the maker's servers that cannot be
 * had here. init() only logs that it ran.
 */
package com.kwai.sdk.subbus.antiaddiction;

import com.kwai.sdk.combus.log.KwaiLogger;

public class AntiAddictionManager {

  private static final AntiAddictionManager INSTANCE = new AntiAddictionManager();

  public static AntiAddictionManager getInstance() {
    return INSTANCE;
  }

  public void init() {
    KwaiLogger.info("AntiAddictionManager", "init");
  }
}
