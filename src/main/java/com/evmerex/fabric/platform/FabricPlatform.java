/*
 * Carries out the engine's platform operations against a server read lazily from a supplier; each
 * world operation does nothing while it is null. Mob operations walk every entity in every world
 * and switch AI off only through disableAi, which records each affected UUID so restoreMobAi turns
 * back on just those mobs. unloadChunksInEmptyWorlds records when each world last had players and,
 * once a world has been empty long enough, scans a ring of chunks around its spawn.
 * startRepeatingTask runs a daemon thread that sleeps and queues the task on the server; stopTask
 * ends it by clearing the shared thread field.
 */
package com.evmerex.fabric.platform;

import com.evmerex.core.OptimizerPlatform;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1429;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1542;
import net.minecraft.class_1550;
import net.minecraft.class_1570;
import net.minecraft.class_1588;
import net.minecraft.class_1923;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric implementation of {@link OptimizerPlatform}.
 *
 * <p>The repeating task is timed on a worker thread but each run is handed to
 * the server thread via {@code execute}, so world and entity access happens there.
 */
public final class FabricPlatform implements OptimizerPlatform {

    private static final Logger LOGGER = LoggerFactory.getLogger("SmartOptimizer");

    /**
     * Together these make a 129 by 129 chunk square around spawn whose inner 33 by 33 core is
     * skipped, so 16641 - 1089 = 15552 positions are checked per world.
     */
    private static final int SPAWN_PROTECTION_CHUNKS = 16;
    private static final int UNLOAD_TICKET_RADIUS = 33;
    private static final int CHUNK_SCAN_RADIUS = 64;

    private final Supplier<MinecraftServer> serverSupplier;
    private final Supplier<Boolean> debugSupplier;

    /** Mobs whose AI we disabled, so they can be restored safely. */
    private final Set<UUID> aiDisabledMobIds = ConcurrentHashMap.newKeySet();
    /** Last time (ms) a player was seen in each world, keyed by the world's stable dimension id. */
    private final Map<UUID, Long> lastPlayerPresence = new ConcurrentHashMap<>();

    /**
     * The identity of this field is the worker's run token: a loop keeps going only while the
     * field still points to its own thread.
     */
    private volatile Thread taskThread;

    public FabricPlatform(Supplier<MinecraftServer> serverSupplier, Supplier<Boolean> debugSupplier) {
        this.serverSupplier = serverSupplier;
        this.debugSupplier = debugSupplier;
    }

    @Override
    public String getPlatformName() {
        return "Fabric";
    }

    @Override
    public double getTps() {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            // Without a server, or with a non-positive value, 20.0 is reported instead of dividing
            // by zero.
            return 20.0;
        }
        float tickTimeMillis = server.method_3830();
        if (tickTimeMillis <= 0.0f) {
            return 20.0;
        }
        // The value is treated as milliseconds per tick, so 50 gives 20, 100 gives 10, and 25
        // gives 40, which is clamped to 20.
        double tps = 1000.0 / tickTimeMillis;
        return Math.max(0.0, Math.min(20.0, tps));
    }

    @Override
    public void applyDistances(int viewDistance, int simulationDistance) {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        try {
            // Each setting is written only when it differs, and each has its own try, so a failure
            // on view distance does not skip simulation distance.
            if (server.method_3760().method_14568() != viewDistance) {
                server.method_3760().method_14608(viewDistance);
            }
        } catch (Exception e) {
            debug("Failed to set view distance: " + e.getMessage());
        }
        try {
            if (server.method_3760().method_38651() != simulationDistance) {
                server.method_3760().method_38650(simulationDistance);
            }
        } catch (Exception e) {
            debug("Failed to set simulation distance: " + e.getMessage());
        }
    }

    @Override
    public void disableDistantMobAi(int distance) {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        // The distance is squared once so it can be compared with method_5858 without a square
        // root, and the cast to double keeps a large distance such as 50000 from overflowing int.
        double distanceSquared = (double) distance * distance;
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (!(entity instanceof class_1308 mob)) {
                    continue;
                }
                // Only instances of class_1588 or class_1429 are considered; every other
                // class_1308 is left alone.
                if (!(mob instanceof class_1588) && !(mob instanceof class_1429)) {
                    continue;
                }
                // A mob is switched off when no player in its own world is within range, so in a
                // world with no players every matching mob is switched off; mobs near players are
                // not switched back on here.
                if (!isPlayerNearby(world, mob, distanceSquared)) {
                    disableAi(mob);
                }
            }
        }
    }

    @Override
    public void pauseNonEssentialMobAi() {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (!(entity instanceof class_1308 mob)) {
                    continue;
                }
                if (!(mob instanceof class_1588) && !(mob instanceof class_1429)) {
                    continue;
                }
                // Unlike disableDistantMobAi, this skips class_1321 instances and those matched by
                // isBossEntity, and it ignores player distance.
                if (mob instanceof class_1321 || isBossEntity(mob)) {
                    continue;
                }
                disableAi(mob);
            }
        }
    }

    @Override
    public void restoreMobAi() {
        // An empty set means nothing was switched off, so the entity scan is skipped.
        if (aiDisabledMobIds.isEmpty()) {
            return;
        }
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            // Without a server the record is dropped, and those mobs are no longer tracked for
            // restoring.
            aiDisabledMobIds.clear();
            return;
        }
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (!(entity instanceof class_1308 mob)) {
                    continue;
                }
                // Tracked mobs that are not loaded in any world stay in the set and are tried
                // again on a later call.
                if (!aiDisabledMobIds.contains(mob.method_5667())) {
                    continue;
                }
                try {
                    mob.method_5977(false); // re-enable AI
                } catch (Exception e) {
                    debug("Failed to restore AI for entity " + mob.method_5667() + ": " + e.getMessage());
                }
                // The UUID is removed even when restoring threw, so a failed mob is not retried.
                aiDisabledMobIds.remove(mob.method_5667());
            }
        }
    }

    private void disableAi(class_1308 mob) {
        try {
            // Only track mobs whose AI we turn off ourselves, so mobs that were
            // already AI-less are never re-enabled later.
            if (!mob.method_5987()) {
                mob.method_5977(true);
                aiDisabledMobIds.add(mob.method_5667());
            }
        } catch (Exception e) {
            debug("Failed to disable AI for entity " + mob.method_5667() + ": " + e.getMessage());
        }
    }

    private boolean isPlayerNearby(class_3218 world, class_1308 mob, double distanceSquared) {
        for (class_3222 player : world.method_18456()) {
            // Only players in the mob's own world are checked.
            if (mob.method_5858(player) <= distanceSquared) {
                return true;
            }
        }
        return false;
    }

    private boolean isBossEntity(class_1308 mob) {
        return mob instanceof class_1510
                || mob instanceof class_1528
                || mob instanceof class_1570
                || mob instanceof class_1550;
    }

    @Override
    public void clearOldGroundItems(int maxAgeTicks) {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        for (class_3218 world : server.method_3738()) {
            for (class_1297 entity : world.method_27909()) {
                if (!(entity instanceof class_1542 item)) {
                    continue;
                }
                // The comparison is strict, so an item whose method_6985 value equals maxAgeTicks
                // stays.
                if (item.method_6985() > maxAgeTicks) {
                    try {
                        debug("Cleared old ground item: " + item.method_6983().method_7909());
                        item.method_31472();
                    } catch (Exception e) {
                        debug("Failed to remove ground item: " + e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void unloadChunksInEmptyWorlds(long emptyForMillis) {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        // Wall-clock time, so presence timestamps and emptyForMillis are in milliseconds.
        long now = System.currentTimeMillis();
        for (class_3218 world : server.method_3738()) {
            UUID worldId = worldId(world);
            if (!world.method_18456().isEmpty()) {
                // A world with players only refreshes its timestamp and is never unloaded in the
                // same pass.
                lastPlayerPresence.put(worldId, now);
                continue;
            }

            // A world never seen with players since this object was created defaults to 0, so its
            // first empty check already passes; while it stays empty, every later call scans it
            // again.
            long lastPresence = lastPlayerPresence.getOrDefault(worldId, 0L);
            if (now - lastPresence < emptyForMillis) {
                continue;
            }

            unloadChunksInWorld(world);
        }
    }

    private void unloadChunksInWorld(class_3218 world) {
        // Shifting right by 4 floor-divides block coordinates by 16, including negatives: block -1
        // is chunk -1 and block -17 is chunk -2.
        int spawnChunkX = world.method_43126().method_10263() >> 4;
        int spawnChunkZ = world.method_43126().method_10260() >> 4;

        int unloaded = 0;
        for (int dx = -CHUNK_SCAN_RADIUS; dx <= CHUNK_SCAN_RADIUS; dx++) {
            for (int dz = -CHUNK_SCAN_RADIUS; dz <= CHUNK_SCAN_RADIUS; dz++) {
                // Chebyshev distance makes both the protected core and the scanned area squares.
                int distance = Math.max(Math.abs(dx), Math.abs(dz));
                if (distance > SPAWN_PROTECTION_CHUNKS) {
                    int cx = spawnChunkX + dx;
                    int cz = spawnChunkZ + dz;
                    try {
                        // Only positions for which method_12123 returns true are changed and
                        // counted.
                        if (world.method_14178().method_12123(cx, cz)) {
                            class_1923 pos = new class_1923(cx, cz);
                            // Release the ticket at the unload radius so the chunk manager can drop the chunk.
                            world.method_14178().method_17297(class_3230.field_14032, pos, UNLOAD_TICKET_RADIUS, pos);
                            // The count is the number of ticket calls made, not confirmed unloads.
                            unloaded++;
                        }
                    } catch (Exception e) {
                        debug("Failed to unload chunk at " + cx + "," + cz + ": " + e.getMessage());
                    }
                }
            }
        }
        if (unloaded > 0) {
            debug("Marked " + unloaded + " chunks for unload in world " + worldId(world));
        }
    }

    /** Derives a stable per-world UUID from the dimension id. */
    private static UUID worldId(class_3218 world) {
        // A name-based UUID of the dimension id is the same each time it is computed, so map keys
        // stay stable across calls.
        String name = world.method_27983().method_29177().toString();
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void startRepeatingTask(Runnable task, long intervalTicks) {
        // Stopping first replaces the previous worker's run token, so that worker exits and only
        // the new one keeps submitting.
        stopTask();
        // 20 ticks gives 1000 ms, and 0 or negative intervals are raised to 50 ms.
        long intervalMillis = Math.max(50L, intervalTicks * 50L);
        Thread thread = new Thread(() -> runLoop(task, intervalMillis), "SmartOptimizer-Worker");
        // As a daemon, the worker does not keep the JVM alive on shutdown.
        thread.setDaemon(true);
        taskThread = thread;
        thread.start();
    }

    private void runLoop(Runnable task, long intervalMillis) {
        Thread current = Thread.currentThread();
        while (taskThread == current) {
            try {
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                // An interrupt during sleep ends the loop at once instead of waiting for the next
                // condition check.
                return;
            }
            MinecraftServer server = serverSupplier.get();
            if (server == null) {
                // A missing server skips only this run; the loop keeps sleeping until the server
                // appears or the task is stopped.
                continue;
            }
            // execute queues the task on the server's thread, and the worker does not wait for it
            // to finish.
            server.execute(task);
        }
    }

    @Override
    public void stopTask() {
        Thread thread = taskThread;
        // The field is cleared before the interrupt, so the loop condition fails even if the
        // worker is awake when the interrupt arrives.
        taskThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void logInfo(String message) {
        LOGGER.info(message);
    }

    @Override
    public void logWarning(String message) {
        LOGGER.warn(message);
    }

    @Override
    public void logSevere(String message) {
        LOGGER.error(message);
    }

    @Override
    public void logSevere(String message, Throwable throwable) {
        LOGGER.error(message, throwable);
    }

    private void debug(String message) {
        // The supplier is read on every call, so a reloaded debug setting takes effect on the next
        // message.
        if (debugSupplier.get()) {
            // Logged at info level, gated by the debug setting.
            LOGGER.info("[debug] " + message);
        }
    }
}
