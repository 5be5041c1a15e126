/*
 * Checks one permission against the application context from AppContextHolder. The context must
 * already be set, since a null context makes the call throw.
 */
package com.kwai.sdk.combus.util;

import android.content.pm.PackageManager;

import com.kwai.sdk.combus.AppContextHolder;

/**
 * 权限检查。
 */
public class PermissionUtil {

  public static boolean checkPermission(String permission) {
    return AppContextHolder.getContext().checkCallingOrSelfPermission(permission)
        == PackageManager.PERMISSION_GRANTED;
  }
}
