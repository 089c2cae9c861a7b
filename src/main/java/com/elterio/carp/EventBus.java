/*
 * Routes AdEvents by integer type to sets of listeners, with the single enum constant as the
 * process-wide bus. Each type keeps a copy-on-write set in a concurrent map, so a listener can
 * register while another thread posts, and a post iterates a snapshot. Delivery is synchronous. An
 * event whose type has no listener is dropped, not queued.
 */
package com.elterio.carp;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Delivers each posted event, on the posting thread, to the listeners registered for its type,
 * until one of them returns true.
 */
public enum EventBus {
    instance;

    public interface Listener {
        boolean onEvent(int eventType, String eventName, Object payload);
    }

    /** What a player event carries: the ad, whether its video was cached or completed, progress. */
    public static class Payload {
        public Object data;
        public boolean cached;
        public boolean completed;
        public float progress;
    }

    private final Map<Integer, Set<Listener>> listeners = new ConcurrentHashMap<>();

    public void register(int eventType, Listener listener) {
        Set<Listener> set = listeners.get(eventType);
        if (set == null) {
            // putIfAbsent followed by get means that two threads registering the same type at once
            // both add to the one set that won.
            listeners.putIfAbsent(eventType, new CopyOnWriteArraySet<Listener>());
            set = listeners.get(eventType);
        }
        // A set, so registering the same listener twice for a type keeps one entry.
        set.add(listener);
    }

    public void post(AdEvent event) {
        Set<Listener> set = listeners.get(event.type);
        if (set != null) {
            for (Listener listener : set) {
                // Listeners run in registration order. Returning true consumes the event, and the
                // listeners after it don't see it.
                if (listener.onEvent(event.type, event.tag, event.payload)) {
                    return;
                }
            }
        }
    }
}
