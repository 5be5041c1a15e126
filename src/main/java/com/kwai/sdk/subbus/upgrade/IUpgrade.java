/*
 * An interface with one check method that takes a boolean; modules are reached by interface
 * through PluginManager.getPlugin.
 */
package com.kwai.sdk.subbus.upgrade;

/**
 * 版本升级模块。
 */
public interface IUpgrade {
  void checkUpgrade(boolean auto);
}
