package net.minecraft;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Minecraft's server chunk manager (class_3215): which chunks are loaded. */
public class class_3215 {

    private final Set<class_1923> loaded = ConcurrentHashMap.newKeySet();

    public void loadChunk(int x, int z) {
        loaded.add(new class_1923(x, z));
    }

    /** Whether the chunk is loaded. */
    public boolean method_12123(int x, int z) {
        return loaded.contains(new class_1923(x, z));
    }

    /** Removes the ticket from the chunk; no other ticket holds a chunk here, so the chunk is dropped. */
    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
        // Ignores type, radius and argument and drops the chunk at once; Minecraft matches the
        // ticket and unloads later.
        if (loaded.remove(pos)) {
            System.out.println("[server] chunk " + pos + ": " + type + " ticket removed, chunk unloaded");
        }
    }
}
