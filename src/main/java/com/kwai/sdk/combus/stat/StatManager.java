/*
 * Buffers stat events as "name params" strings and writes them out once uploading is on.
 * startCollect lets collect keep events. startUpload flushes the buffer and then makes each later
 * event go out at once. All methods share the instance lock.
 */
package com.kwai.sdk.combus.stat;

import com.kwai.sdk.combus.log.KwaiLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统计事件的收集与上传。
 * <p>
 * The stat server cannot be had here: the upload writes each event, its name and params, to the
 * log, and that stands in for the server.
 */
public class StatManager {

  private static final String TAG = "StatManager";
  private static final StatManager INSTANCE = new StatManager();

  private final List<String> collectedEvents = new ArrayList<>();
  /**
   * Neither flag is ever reset to false.
   */
  private boolean collecting;
  private boolean uploading;

  public static StatManager getInstance() {
    return INSTANCE;
  }

  public synchronized void startCollect() {
    collecting = true;
  }

  public synchronized void startUpload() {
    uploading = true;
    // Flushes whatever was collected before this call; if collecting never started, the buffer is
    // empty.
    upload();
  }

  /**
   * Events handed over before collecting has started are dropped.
   */
  synchronized void collect(String eventName, Map<String, String> params) {
    if (!collecting) {
      return;
    }
    // params is printed through Map.toString, so an event "login" with {k=v} is stored as "login
    // {k=v}".
    collectedEvents.add(eventName + " " + params);
    if (uploading) {
      // While uploading is on, the buffer holds only the event just added before it is cleared.
      upload();
    }
  }

  private void upload() {
    for (String event : collectedEvents) {
      KwaiLogger.info(TAG, "upload " + event);
    }
    // Cleared after logging, so each event goes out once.
    collectedEvents.clear();
  }
}
