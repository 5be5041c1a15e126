/*
 * Checks that when the other app's package is installed, its content provider's did column
 * supplies the device id, which is also copied into SharedPreferences. With the provider
 * registered but the package not installed, the provider is not asked.
 */
package com.kwai.sdk.combus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.kwai.sdk.InnerSdk;
import com.kwai.sdk.combus.init.SdkInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With the other app installed, its provider's id is taken. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdFromKwaiAppTest {

  /** The other app's provider, answering a did column. */
  public static class DidProvider extends ContentProvider {
    /**
     * Returning true lets the provider be set up as created.
     */
    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // Answers every query with one row holding a single did column, whatever the uri or
      // selection.
      MatrixCursor cursor = new MatrixCursor(new String[]{"did"});
      cursor.addRow(new Object[]{"kwai_did"});
      return cursor;
    }

    @Override
    public String getType(Uri uri) {
      // The remaining overrides are empty stubs; the test only queries the provider.
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void idFromTheOtherAppsProviderIsTaken() {
    Application application = RuntimeEnvironment.getApplication();
    SdkInitHelper.initLegacy(application);
    InnerSdk.agreePrivacy(true);
    // The provider is registered under the authority the SDK queries, before the package exists.
    Robolectric.setupContentProvider(DidProvider.class, "com.yxcorp.gifshow.authorization.authProvider");
    // Not installed: the provider is not asked.
    assertNull(DeviceUtil.getKwaiShowDeviceId());

    PackageInfo kwaiApp = new PackageInfo();
    kwaiApp.packageName = "com.smile.gifmaker";
    kwaiApp.versionCode = 1;
    // Installing the package is what lets getDeviceId ask the provider; versionCode 1 is enough
    // for the installed check to succeed.
    shadowOf(application.getPackageManager()).installPackage(kwaiApp);
    DeviceUtil.enableDeviceIdentifierAccessForBusiness("test");

    // With access opened and the package installed, the provider's value wins and is then stored
    // in SharedPreferences.
    assertEquals("kwai_did", DeviceUtil.getDeviceId(application));
    assertEquals("kwai_did", DeviceUtil.getDeviceIdFromSp(application));
  }
}
