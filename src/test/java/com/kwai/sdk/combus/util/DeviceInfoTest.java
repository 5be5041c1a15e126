/*
 * Checks that device model, ROM and manufacturer give fixed placeholders before consent and the
 * Build values after it, and that the package version comes from PackageInfo. A second test checks
 * how the accept-language string is formed from the default locale.
 */
package com.kwai.sdk.combus.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.combus.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Device info, with placeholders before consent. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

  @Test
  public void deviceInfoNeedsConsent() {
    Application application = RuntimeEnvironment.getApplication();
    AppContextHolder.setApplication(application);
    // The package info is changed in place so getPackageVersion reads these two values.
    PackageInfo packageInfo =
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
    packageInfo.versionName = "2.3.4";
    packageInfo.versionCode = 234;

    assertEquals("Null", DeviceUtil.getDeviceModel());
    assertEquals("Null", DeviceUtil.getDeviceRom());
    // The manufacturer placeholder keeps the manufacturer(model) shape, with both parts replaced.
    assertEquals("NULL(  NULL )", DeviceUtil.getManufacturer());

    InnerSdk.agreePrivacy(true);
    assertEquals(Build.MODEL, DeviceUtil.getDeviceModel());
    assertEquals(Build.DISPLAY, DeviceUtil.getDeviceRom());
    assertEquals(Build.MANUFACTURER + "(" + Build.MODEL + ")", DeviceUtil.getManufacturer());
    // The version code comes back as a string next to the name.
    assertArrayEquals(new String[]{"2.3.4", "234"}, DeviceUtil.getPackageVersion());
  }

  @Test
  public void acceptLanguageLowercasesOnlyTheCountry() {
    Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
    assertEquals("zh-cn", DeviceUtil.getAcceptLanguage());
    // Locale lowercases the language to en, and with no country nothing follows; zh_CN above gives
    // zh-cn because the country is lowercased and joined by a hyphen.
    Locale.setDefault(new Locale("EN"));
    assertEquals("en", DeviceUtil.getAcceptLanguage());
  }
}
