/*
 * Stand-in for the ad-attribution SDK's init config and its builder, which cannot be had here.
 * Builder: a(Context), b(appId), c(appName), a(channel), a(debug), a() builds.
 */
package com.kwai.monitor.log;

import android.content.Context;

public class b_2 {

  final Context context;
  final String appId;
  final String appName;
  final String channel;
  final boolean debug;

  private b_2(a_2 builder) {
    context = builder.context;
    appId = builder.appId;
    appName = builder.appName;
    channel = builder.channel;
    debug = builder.debug;
  }

  public static class a_2 {
    private final Context context;
    private String appId;
    private String appName;
    private String channel;
    private boolean debug;

    private a_2(Context context) {
      this.context = context;
    }

    public static a_2 a(Context context) {
      return new a_2(context);
    }

    public a_2 b(String appId) {
      this.appId = appId;
      return this;
    }

    public a_2 c(String appName) {
      this.appName = appName;
      return this;
    }

    public a_2 a(String channel) {
      this.channel = channel;
      return this;
    }

    public a_2 a(boolean debug) {
      this.debug = debug;
      return this;
    }

    public b_2 a() {
      return new b_2(this);
    }
  }
}
