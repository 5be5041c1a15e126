/*
 * Checks that init2 stops early on bad input. A null config and a config with no Application never
 * call the listener, while an empty app id reports one error through onError. No path stores the
 * config, registers the monitor plugin or marks the SDK initialized.
 */
package com.kwai.sdk.combus.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kwai.sdk.KwaiSdkInitConfig;
import com.kwai.sdk.TestSdk;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.PluginManager;
import com.kwai.sdk.subbus.monitor.IMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** init2's error paths: no config, no Application, no app id. */
@RunWith(RobolectricTestRunner.class)
public class InitErrorsTest {

  @Test
  public void init2WithoutConfigApplicationOrAppIdDoesNothingElse() {
    SdkInitHelper.init2(null);

    List<String> results = new ArrayList<>();
    KwaiSdkInitConfig noApplication = TestSdk.config("app_1", "Game", results);
    // Without an Application init2 returns before touching the listener, so results stays empty.
    noApplication.setApplication(null);
    SdkInitHelper.init2(noApplication);
    assertTrue(results.isEmpty());

    SdkInitHelper.init2(TestSdk.config("", "Game", results));
    // Only the empty-app-id case reports back, with exactly one onError entry.
    assertEquals(Collections.singletonList("onError:请设置appid"), results);

    assertNull(AppContextHolder.getInitConfig());
    assertNull(PluginManager.getPlugin(IMonitor.class));
    assertFalse(SdkInitHelper.isInitialized());
  }
}
