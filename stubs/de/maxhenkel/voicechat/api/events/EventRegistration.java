// Stand-in for the voice chat mod's event registration: it keeps the listeners and hands events to them.
package de.maxhenkel.voicechat.api.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventRegistration {
    private final Map<Class<?>, List<Consumer<?>>> listeners = new ConcurrentHashMap<>();

    public <T> void registerEvent(Class<T> type, Consumer<T> listener) {
        listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Hands the event to each listener of its type, in the order registered. */
    @SuppressWarnings("unchecked")
    public <T> T post(Class<T> type, T event) {
        for (Consumer<?> listener : listeners.getOrDefault(type, List.of())) {
            ((Consumer<T>) listener).accept(event);
        }
        return event;
    }
}
