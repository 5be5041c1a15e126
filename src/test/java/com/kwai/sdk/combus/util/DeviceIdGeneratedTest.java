/*
 * Checks that with no stored id, getDeviceId gives "" until identifier access is opened and then
 * generates an id. The id has the form ANDROID_ followed by 16 lowercase hex digits and _NA. It is
 * saved to SharedPreferences and to the .deviceid file, and the same value comes back from the
 * application context.
 */
package com.kwai.sdk.combus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.combus.AppContextHolder;
import com.kwai.sdk.combus.init.SdkInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** On fresh storage the device id is generated and saved. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdGeneratedTest {

  @Test
  public void generatedIdIsSavedToPreferencesAndFile() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    // Write permission is granted as well so the generated id can be saved to the file.
    shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    SdkInitHelper.initLegacy(application);
    InnerSdk.agreePrivacy(true);
    // Consent alone is not enough; the identifier gate is still closed here.
    assertEquals("", DeviceUtil.getDeviceId(application));

    DeviceUtil.enableDeviceIdentifierAccessForBusiness("test");
    String deviceId = DeviceUtil.getDeviceId(application);

    assertTrue(deviceId, deviceId.matches("ANDROID_[0-9a-f]{16}_NA"));
    assertEquals(deviceId, DeviceUtil.getDeviceIdFromSp(application));
    byte[] saved = Files.readAllBytes(new File(MiscUtils.externalDir, ".deviceid").toPath());
    // The file holds exactly the id bytes, with no newline.
    assertEquals(deviceId, new String(saved, StandardCharsets.UTF_8));
    assertEquals(deviceId, DeviceUtil.getDeviceId(AppContextHolder.getContext()));
  }
}
