// Stand-in for firebase-common's internal zzi: the Runnable that hands one event to one subscriber.
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;
import java.util.concurrent.Executor;

final class zzi {
    private zzi() {
    }

    @SuppressWarnings("unchecked")
    static Runnable zza(final Map.Entry<EventHandler<Object>, Executor> entry, final Event<?> event) {
        return () -> entry.getKey().handle((Event<Object>) event);
    }
}
