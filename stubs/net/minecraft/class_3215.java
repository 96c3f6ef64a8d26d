package net.minecraft;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Minecraft's server chunk manager (class_3215): which chunks are loaded, and their tickets. */
public class class_3215 {

    private final Set<class_1923> loaded = ConcurrentHashMap.newKeySet();
    private final Map<class_1923, String> tickets = new ConcurrentHashMap<>();

    public void loadChunk(int x, int z) {
        loaded.add(new class_1923(x, z));
    }

    /** Whether the chunk is loaded. */
    public boolean method_12123(int x, int z) {
        return loaded.contains(new class_1923(x, z));
    }

    /** Adds a ticket to the chunk. */
    public <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) {
        String ticket = type + " ticket at level " + radius;
        if (!ticket.equals(tickets.put(pos, ticket))) {
            System.out.println("[server] chunk " + pos + ": " + ticket + " added");
        }
    }

    /** The tickets added, by chunk. */
    public Map<class_1923, String> tickets() {
        return tickets;
    }
}
