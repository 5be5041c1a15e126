/*
 * Requests read and write access to external storage from the current activity, asking only for
 * the permissions that are still missing. The caller receives the outcome under
 * REQUEST_CODE_STORAGE.
 */
package com.kwai.sdk.combus.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.kwai.sdk.combus.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请 SDK 需要的存储权限（设备 id 的外部存储备份）。
 */
public class PermissionManager {

  public static final int REQUEST_CODE_STORAGE = 1001;
  private static final String[] STORAGE_PERMISSIONS = {
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
  };

  /**
   * Asks only when the context is an activity, and only for the permissions not yet granted.
   */
  public static void checkPermissions(Context context) {
    // AppContextHolder.getPermissionContext gives the Application when no activity is current, and
    // that case returns here without asking.
    if (!(context instanceof Activity)) {
      return;
    }
    Activity activity = (Activity) context;
    List<String> missing = new ArrayList<>();
    for (String permission : STORAGE_PERMISSIONS) {
      // PermissionUtil checks against the application context from AppContextHolder, so that
      // context must already be set.
      if (!PermissionUtil.checkPermission(permission)) {
        missing.add(permission);
      }
    }
    if (!missing.isEmpty()) {
      // Results arrive in this activity's onRequestPermissionsResult with request code 1001.
      // Activity.requestPermissions needs API 23.
      activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE_STORAGE);
    }
  }
}
