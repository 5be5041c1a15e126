/*
 * Instantiates a fixed list of module classes by name and files each instance under the interface
 * named by its ModuleProvider annotation, so other code asks for a module by interface. Instances
 * are created only in init. Until then, and for any class that is absent, unannotated or fails to
 * construct, getPlugin returns null.
 */
package com.kwai.sdk.combus;

import com.kwai.sdk.combus.log.KwaiLogger;
import com.kwai.sdk.init.annotation.ModuleProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 创建 SDK 的业务模块，并按 {@link ModuleProvider#interfaceClass()} 注册。
 */
public class PluginManager {

  private static final String TAG = "PluginManager";
  private static final PluginManager INSTANCE = new PluginManager();
  private static final String[] MODULE_PROVIDERS = {
      "com.kwai.sdk.monitor.KwaiMonitor",
      "com.kwai.sdk.subbus.upgrade.UpgradeManager",
  };
  private static final Map<Class<?>, Object> plugins = new ConcurrentHashMap<>();

  public static PluginManager getInstance() {
    return INSTANCE;
  }

  /**
   * Each module is created once. It runs after AppContextHolder.setInitConfig, so a module's
   * constructor can read the app info.
   */
  public void init() {
    for (String className : MODULE_PROVIDERS) {
      try {
        Class<?> moduleClass = Class.forName(className);
        ModuleProvider provider = moduleClass.getAnnotation(ModuleProvider.class);
        // The first instance for an interface wins. A later class naming the same interface, or a
        // repeated init, creates nothing new.
        if (provider != null && !plugins.containsKey(provider.interfaceClass())) {
          // newInstance needs an accessible no-arg constructor. A constructor that throws is only
          // logged, and that module is skipped.
          plugins.put(provider.interfaceClass(), moduleClass.newInstance());
        }
      } catch (Exception e) {
        KwaiLogger.error(TAG, "create module " + className + " failed: " + e);
      }
    }
  }

  public static <T> T getPlugin(Class<T> interfaceClass) {
    // cast lets null through, so a missing module gives null, which PostInitTasks checks for.
    return interfaceClass.cast(plugins.get(interfaceClass));
  }
}
