/*
 * A process-wide publish bus that also remembers the latest event of each concrete class, so it
 * can hand that event to a late subscriber. post stores the event and then emits it. toObservable
 * filters by type and can prepend the stored event.
 */
package com.kwai.sdk.combus.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * SDK 内部事件总线，事件在发送线程上分发。
 */
public class EventCenter {

  public static final EventCenter INSTANCE = new EventCenter();

  /**
   * Serialized, so posts from several threads reach subscribers one at a time.
   */
  private final Subject<Object> bus = PublishSubject.create().toSerialized();
  private final Map<Class<?>, Object> lastEvents = new ConcurrentHashMap<>();

  public void post(Object event) {
    // Keyed by the exact runtime class, so asking toObservable for a supertype finds no stored
    // event to replay.
    lastEvents.put(event.getClass(), event);
    bus.onNext(event);
  }

  /**
   * replayLast 1: a new subscriber first gets the last event of this type posted before it
   * subscribed (0: none); maxEvents: it gets at most this many events in all.
   */
  public <T> Observable<T> toObservable(Class<T> eventType, int replayLast, int maxEvents) {
    Observable<T> events = bus.ofType(eventType);
    // The stored event is read when this method is called, not when the returned observable is
    // subscribed.
    Object lastEvent = lastEvents.get(eventType);
    if (replayLast > 0 && lastEvent != null) {
      events = events.startWith(eventType.cast(lastEvent));
    }
    // A replayed event counts toward maxEvents. For example, with replayLast 1, maxEvents 1 and a
    // stored event, the subscriber gets only that event and completes.
    return events.take(maxEvents);
  }
}
