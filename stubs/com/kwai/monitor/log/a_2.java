/*
 * Stand-in for the ad-attribution SDK's OAID listener, which cannot be had here.
 */
package com.kwai.monitor.log;

public interface a_2 {
  void a(String oaid);
}
