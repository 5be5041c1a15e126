/*
 * Checks that OAID and monitor OAID setters store nothing while identifier access is closed.
 * Values set early are not kept for later, so after the gate opens they must be set again.
 */
package com.kwai.sdk.combus.util;

import static org.junit.Assert.assertEquals;

import com.kwai.sdk.combus.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** OAIDs are stored only once the identifier gate is open. */
@RunWith(RobolectricTestRunner.class)
public class OaidStorageTest {

  @Test
  public void oaidsAreDroppedBeforeTheGateAndKeptAfter() {
    AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
    DeviceUtil.setOAID("early");
    DeviceUtil.setMonitorOAID("early_monitor");
    assertEquals("", DeviceUtil.getOAID());
    assertEquals("", DeviceUtil.getMonitorOAID());

    // Opening the gate does not bring back the values dropped above.
    DeviceUtil.enableDeviceIdentifierAccessForBusiness("test");
    assertEquals("", DeviceUtil.getOAID());
    assertEquals("", DeviceUtil.getMonitorOAID());
    DeviceUtil.setOAID("oaid");
    DeviceUtil.setMonitorOAID("monitor_oaid");
    assertEquals("oaid", DeviceUtil.getOAID());
    assertEquals("monitor_oaid", DeviceUtil.getMonitorOAID());
  }
}
