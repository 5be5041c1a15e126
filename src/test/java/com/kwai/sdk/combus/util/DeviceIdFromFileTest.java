/*
 * Checks that an id already in the .deviceid file under the external dir is returned by
 * getDeviceId and copied into SharedPreferences. Read permission and consent come first, and the
 * file is written before identifier access is opened.
 */
package com.kwai.sdk.combus.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.combus.init.SdkInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An id already in the .deviceid file is taken and copied to SharedPreferences. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdFromFileTest {

  @Test
  public void idInTheFileIsTaken() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    SdkInitHelper.initLegacy(application);
    InnerSdk.agreePrivacy(true);
    // The dir comes from initLegacy, so initLegacy must run before this.
    File dir = new File(MiscUtils.externalDir);
    dir.mkdirs();
    // The trailing newline is written on purpose; the expected id has no newline.
    Files.write(new File(dir, ".deviceid").toPath(), "file_did\n".getBytes(StandardCharsets.UTF_8));
    DeviceUtil.enableDeviceIdentifierAccessForBusiness("test");

    assertEquals("file_did", DeviceUtil.getDeviceId(application));
    // The SharedPreferences copy shows that the file value was saved there as well.
    assertEquals("file_did", DeviceUtil.getDeviceIdFromSp(application));
  }
}
