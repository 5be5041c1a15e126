/*
 * Carries whether the consent came from a user click; InnerSdk.agreePrivacy posts it.
 */
package com.kwai.sdk.combus.event;

/**
 * 用户同意隐私协议。
 */
public class PrivacyAgreeEvent {

  public final boolean userClick;

  public PrivacyAgreeEvent(boolean userClick) {
    this.userClick = userClick;
  }
}
