/*
 * Front door for stat events. Before start, copies of the events queue here. start hands the queue
 * to StatManager in report order, and after that each event passes straight through. The class
 * lock orders report calls and start against each other.
 */
package com.kwai.sdk.combus.stat;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计上报入口。{@link #start()} 之前的事件先暂存，start 时按顺序交给 {@link StatManager}。
 */
public class StatReporter {

  private static final List<Map.Entry<String, Map<String, String>>> pendingEvents = new ArrayList<>();
  /**
   * Once true, this flag is never reset, and events skip the queue.
   */
  private static boolean started;

  public static void report(String eventName) {
    reportEvent(eventName, Collections.<String, String>emptyMap());
  }

  /**
   * The params are copied, so a caller may change its map after reporting.
   */
  public static synchronized void reportEvent(String eventName, Map<String, String> params) {
    // params must not be null, because copying a null map throws. report passes an empty map.
    Map<String, String> copy = new HashMap<>(params);
    if (!started) {
      pendingEvents.add(new AbstractMap.SimpleEntry<>(eventName, copy));
      return;
    }
    StatManager.getInstance().collect(eventName, copy);
  }

  public static synchronized void start() {
    started = true;
    for (Map.Entry<String, Map<String, String>> event : pendingEvents) {
      // StatManager still drops these events unless its startCollect ran before this start.
      StatManager.getInstance().collect(event.getKey(), event.getValue());
    }
    // Cleared, so a second start replays nothing.
    pendingEvents.clear();
  }
}
