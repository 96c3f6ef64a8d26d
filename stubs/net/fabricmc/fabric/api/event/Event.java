package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Fabric API's Event: holds the listeners that the host calls when the event happens. */
public final class Event<T> {

    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The listeners in the order they were registered, for the host to call. */
    public List<T> listeners() {
        // Fabric API's Event exposes invoker(), not a list.
        return listeners;
    }
}
