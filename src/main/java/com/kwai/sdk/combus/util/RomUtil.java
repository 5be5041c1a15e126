/*
 * Returns Build.DISPLAY, a string the system build provides.
 */
package com.kwai.sdk.combus.util;

import android.os.Build;

/**
 * 设备 ROM 信息。
 */
public class RomUtil {

  /**
   * @return the ROM's build display id
   */
  public static String getRom() {
    return Build.DISPLAY;
  }
}
