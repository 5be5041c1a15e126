package com.kwai.sdk.combus.init;

/**
 * init2 完成后发出。
 */
public class InitCompleteEvent {
}
