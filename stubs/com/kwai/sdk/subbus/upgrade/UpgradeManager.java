/*
 * Stand-in for the SDK's upgrade module, which asks the maker's servers for a newer version and
 * cannot be had here. checkUpgrade only logs the check with the app's version.
 */
package com.kwai.sdk.subbus.upgrade;

import com.kwai.sdk.combus.log.KwaiLogger;
import com.kwai.sdk.combus.util.DeviceUtil;
import com.kwai.sdk.init.annotation.ModuleProvider;

@ModuleProvider(interfaceClass = IUpgrade.class)
public class UpgradeManager implements IUpgrade {

  @Override
  public void checkUpgrade(boolean auto) {
    String[] version = DeviceUtil.getPackageVersion();
    KwaiLogger.info("UpgradeManager", "checkUpgrade auto=" + auto + " versionName=" + version[0]
        + " versionCode=" + version[1]);
  }
}
