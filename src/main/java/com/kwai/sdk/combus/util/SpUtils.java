/*
 * Static reads and writes to named private SharedPreferences files. The boolean methods build
 * their key from a prefix and a user id, so one file can hold one flag for each user.
 */
package com.kwai.sdk.combus.util;

import android.content.Context;

/**
 * SharedPreferences 读写。
 */
public class SpUtils {

  public static void putString(Context context, String file, String key, String value) {
    // apply writes to disk in the background, but getString sees the new value at once.
    context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
  }

  public static String getString(Context context, String file, String key, String defaultValue) {
    return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
  }

  /**
   * The key is keyPrefix + userId, one flag for each user.
   */
  public static void putBoolean(Context context, String file, String keyPrefix, String userId,
                                boolean value) {
    // For example, prefix "agree_privacy" and user "42" give the key "agree_privacy42". A put and
    // a get with different user ids touch different keys, so the get returns its default.
    context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
        .putBoolean(keyPrefix + userId, value).apply();
  }

  public static boolean getBoolean(Context context, String file, String keyPrefix, String userId,
                                   boolean defaultValue) {
    return context.getSharedPreferences(file, Context.MODE_PRIVATE)
        .getBoolean(keyPrefix + userId, defaultValue);
  }
}
