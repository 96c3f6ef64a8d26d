package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Minecraft's server world (class_3218): its entities, spawn, chunks and dimension id. */
public class class_3218 {

    private final class_5321 key;
    private final class_2338 spawnPos;
    private final class_3215 chunkManager = new class_3215();
    /** Iterating takes a snapshot, so an entity may be discarded meanwhile. */
    private final List<class_1297> entities = new CopyOnWriteArrayList<>();

    public class_3218(String dimensionId, class_2338 spawnPos) {
        this.key = new class_5321(new class_2960(dimensionId));
        this.spawnPos = spawnPos;
    }

    public void addEntity(class_1297 entity) {
        entities.add(entity);
        entity.world = this;
    }

    void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    /** Its entities. */
    public Iterable<class_1297> method_27909() {
        return entities;
    }

    /** Its players. */
    public List<class_3222> method_18456() {
        return entities.stream().filter(class_3222.class::isInstance).map(class_3222.class::cast).toList();
    }

    /** Its spawn position. */
    public class_2338 method_43126() {
        // Fixed at construction; Minecraft reads it from the world properties.
        return spawnPos;
    }

    /** Its chunk manager. */
    public class_3215 method_14178() {
        return chunkManager;
    }

    /** Its registry key. */
    public class_5321 method_27983() {
        return key;
    }
}
