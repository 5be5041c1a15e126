package com.kwai.sdk.subbus.pay.model;

/**
 * 支付信息。
 */
public class KwaiPayInfo {
  /**
   * 金额（元）
   */
  public double dPrice;
  /**
   * 金额（分）
   */
  public int price;
}
