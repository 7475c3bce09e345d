/*
 * Tests SimpleEventBus's queueing, its per-subscriber executors and unsubscribing. Events go in
 * through a Publisher taken from ConstantComponentFactory. A shared log records the order of
 * executor runs and handler calls.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleEventBusTest {

    // Events wait until drained, then reach each subscriber of their type on its executor; unsubscribe stops delivery.
    @Test
    public void queuesUntilDrainedThenDeliversOnEachExecutor() {
        List<String> log = new ArrayList<>();
        // Holds the tasks of the second subscriber's executor so the test runs them by hand.
        List<Runnable> later = new ArrayList<>();
        // The default executor logs "default" and then runs the task at once.
        SimpleEventBus bus = new SimpleEventBus(r -> {
            log.add("default");
            r.run();
        });
        Publisher publisher = ConstantComponentFactory.<Publisher>of(bus).create(null);
        EventHandler<String> a = e -> log.add("a:" + e.getPayload());
        bus.subscribe(String.class, a);
        bus.subscribe(String.class, later::add, e -> log.add("b:" + e.getPayload()));
        bus.subscribe(Integer.class, e -> log.add("int"));
        publisher.publish(new Event<>(String.class, "1"));
        publisher.publish(new Event<>(String.class, "2"));
        // Publishing before a drain only queues the events.
        assertEquals(0, log.size() + later.size());

        // Each String event reaches a through the default executor, and b's task is queued. The
        // Integer subscriber gets nothing.
        bus.drainPendingEvents();
        assertEquals(Arrays.asList("default", "a:1", "default", "a:2"), log);
        assertEquals(2, later.size());
        later.forEach(Runnable::run);
        // b runs only when its deferred tasks run, in publish order.
        assertEquals(Arrays.asList("b:1", "b:2"), log.subList(4, 6));

        log.clear();
        later.clear();
        bus.unsubscribe(String.class, a);
        // After the drain, a new event is delivered at once, and only to b, since a is
        // unsubscribed.
        publisher.publish(new Event<>(String.class, "3"));
        later.forEach(Runnable::run);
        assertEquals(Arrays.asList("b:3"), log);
    }
}
