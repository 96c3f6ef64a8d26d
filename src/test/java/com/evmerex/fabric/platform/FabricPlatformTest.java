/*
 * Calls FabricPlatform's actions on a server of two worlds, one holding the test's entities and
 * one left without players, and checks which mobs lose their AI, which ground items go and which
 * chunks stay loaded.
 */
package com.evmerex.fabric.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1429;
import net.minecraft.class_1528;
import net.minecraft.class_1542;
import net.minecraft.class_1588;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class FabricPlatformTest {

    /**
     * Spawn at block x 160 is chunk 10 in both worlds.
     */
    private final class_3218 world = new class_3218("minecraft:overworld", new class_2338(160, 64, 0));
    private final class_3218 empty = new class_3218("minecraft:the_end", new class_2338(160, 64, 0));
    private final MinecraftServer server = new MinecraftServer(List.of(world, empty));
    private final FabricPlatform platform = new FabricPlatform(() -> server, () -> false);

    @Test
    void distantAiIsTurnedOffOnlyForHostileMobsAndAnimalsBeyondTheDistance() {
        // From this player at the origin the zombie is 64 blocks away, the cow 65 and the villager
        // 200.
        add(new class_3222("player", 0, 64, 0));
        class_1588 near = add(new class_1588("zombie", 64, 64, 0));
        class_1429 far = add(new class_1429("cow", 65, 64, 0));
        class_1308 other = add(new class_1308("villager", 200, 64, 0));
        platform.disableDistantMobAi(64);
        // Exactly 64 blocks is not beyond 64, so the zombie keeps its AI while the cow at 65 loses
        // it.
        assertFalse(near.method_5987());
        assertTrue(far.method_5987());
        // A mob that is neither hostile nor an animal keeps its AI even at 200 blocks.
        assertFalse(other.method_5987());
    }

    @Test
    void pausingSkipsTamedMobsAndBossesAndRestoringTurnsOnOnlyWhatItTurnedOff() {
        class_1588 zombie = add(new class_1588("zombie", 0, 64, 0));
        class_1321 wolf = add(new class_1321("wolf", 0, 64, 0));
        class_1528 wither = add(new class_1528("wither", 0, 64, 0));
        class_1588 idle = add(new class_1588("idle skeleton", 0, 64, 0));
        // Its AI is off before the pause, so the pause is not what turned it off.
        idle.method_5977(true);

        platform.pauseNonEssentialMobAi();
        assertTrue(zombie.method_5987());
        assertFalse(wolf.method_5987());
        // The tamed wolf and the boss wither are skipped.
        assertFalse(wither.method_5987());

        platform.restoreMobAi();
        assertFalse(zombie.method_5987());
        // Restore leaves the idle skeleton off, since the pause never turned it off.
        assertTrue(idle.method_5987());
    }

    @Test
    void onlyItemsOlderThanTheLimitAreRemoved() {
        add(new class_1542(new class_1799(new class_1792("dirt")), 101, 0, 64, 0));
        class_1542 kept = add(new class_1542(new class_1799(new class_1792("sand")), 100, 0, 64, 0));
        // An age of exactly 100 stays; only 101 is older than the limit.
        platform.clearOldGroundItems(100);
        assertEquals(List.of(kept), world.method_27909());
    }

    @Test
    void chunksAreReleasedOnlyBeyond16ChunksOfSpawnInWorldsEmptyForTheDelay() {
        class_3222 player = add(new class_3222("player", 0, 64, 0));
        for (class_3218 each : List.of(world, empty)) {
            each.method_14178().loadChunk(26, 0); // spawn chunk 10: 16 away
            each.method_14178().loadChunk(27, 0);
        }
        platform.unloadChunksInEmptyWorlds(60_000);
        // The end world has no player: chunk 26, 16 from spawn, stays and chunk 27 goes, even with
        // a one-minute delay.
        assertTrue(empty.method_14178().method_12123(26, 0));
        assertFalse(empty.method_14178().method_12123(27, 0));
        // The overworld holds a player, so nothing is released there.
        assertTrue(world.method_14178().method_12123(27, 0));

        player.method_31472();
        platform.unloadChunksInEmptyWorlds(60_000);
        // Just emptied, the overworld keeps chunk 27 under the one-minute delay and releases it
        // only with delay 0.
        assertTrue(world.method_14178().method_12123(27, 0));
        platform.unloadChunksInEmptyWorlds(0);
        assertFalse(world.method_14178().method_12123(27, 0));
    }

    private <T extends class_1297> T add(T entity) {
        world.addEntity(entity);
        return entity;
    }
}
