/*
 * Dispatches each event to the handlers registered for its type, running every handler on the
 * executor given when it subscribed, or on the default one. Until drainPendingEvents first runs,
 * publish only queues events. Draining takes the queue under the lock, sets it to null and
 * republishes the queued events in order, so from then on publish dispatches at once. Lookup uses
 * the exact type the event reports, not its supertypes.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class SimpleEventBus implements Publisher, Subscriber {

  /**
   * Keyed by event class; each value maps a handler to its executor, so subscribing the same
   * handler again replaces its executor.
   */
  @GuardedBy("this")
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers =
      new HashMap<>();

  /**
   * Non-null only before the first drain; null means events go straight to handlers.
   */
  @GuardedBy("this")
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

  private final Executor defaultExecutor;

  SimpleEventBus(Executor defaultExecutor) {
    this.defaultExecutor = defaultExecutor;
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }

    // Each subscriber's executor receives the Runnable that zzi.zza returns for that entry and
    // event.
    for (final Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
      entry.getValue().execute(zzi.zza(entry, event));
    }
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    if (!subscribers.containsKey(type)) {
      subscribers.put(type, new ConcurrentHashMap<>());
    }
    // Safe since subscribes type is restricted to pairs of class/subclasses.
    @SuppressWarnings("unchecked")
    EventHandler<Object> cast = (EventHandler<Object>) handler;

    subscribers.get(type).put(cast, executor);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if (!subscribers.containsKey(type)) {
      return;
    }

    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = subscribers.get(type);
    handlers.remove(handler);
    // Drops the type key once its last handler leaves, so getSubscribers returns the empty set for
    // that type.
    if (handlers.isEmpty()) {
      subscribers.remove(type);
    }
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {

    Map<EventHandler<Object>, Executor> allHandlers = subscribers.get(event.getType());
    if (allHandlers == null) {
      return Collections.emptySet();
    }

    // The live entry set is returned and iterated by publish after the lock is released; the
    // concurrent map lets handlers change meanwhile without the iteration throwing.
    return allHandlers.entrySet();
  }

  final void drainPendingEvents() {
    Queue<Event<?>> events = null;
    synchronized (this) {
      if (pendingEvents != null) {
        events = pendingEvents;
        pendingEvents = null;
      }
    }
    // Exit early if there weren't any events.
    if (events == null) {
      return;
    }
    for (Event<?> event : events) {
      publish(event);
    }
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, defaultExecutor, handler);
  }
}
