/*
 * Stand-in for the security SDK's device identifier service, which cannot be had here. It returns
 * the OAID that the device keeps in its secure settings, "" when there is none.
 */
package com.kwai.component;

import android.content.Context;
import android.provider.Settings;

public class KSecurityHelper {

  public static final String SETTING_OAID = "oaid";

  public static String getOaId(Context context) {
    String oaid = Settings.Secure.getString(context.getContentResolver(), SETTING_OAID);
    return oaid == null ? "" : oaid;
  }
}
