/*
 * Runs the mod end to end on a server built from one world: each test writes or removes the shared
 * config file, calls the mod's entrypoint, then takes the listeners it registered on the static
 * Fabric API events and fires them itself to build the command, start the server and stop it.
 * Passes run on the mod's own schedule, so results that depend on a pass are polled with await.
 * Commands go through a Brigadier dispatcher with an operator source that keeps feedback and
 * errors apart.
 */
package com.evmerex.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1542;
import net.minecraft.class_1588;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs, through the mod as the host joins it: its entrypoint, the Fabric API events and the command. */
class SmartOptimizerFabricTest {

    /**
     * The same file the mod reads, under FabricLoader's config directory; setUp deletes it so each
     * test starts without one.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("smartoptimizer.json");
    /**
     * Only the check interval is set, to 20 ticks, so passes come well within await's five seconds
     * and all else stays default.
     */
    private static final String FAST = "{\"optimization\": {\"check_interval_ticks\": 20}}";

    private final List<String> feedback = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Permission level 2 passes the command's requirement; a level 1 source is refused in the last
     * test.
     */
    private final class_2168 operator = new class_2168(2, feedback::add, errors::add);
    private final class_3218 world = new class_3218("minecraft:overworld", new class_2338(0, 64, 0));
    private final MinecraftServer server = new MinecraftServer(List.of(world));
    private final class_1588 zombie = new class_1588("zombie", 100, 64, 0);
    /**
     * Aged 3 * 60 * 20 = 3600 ticks, three minutes, past the default two-minute clearing age.
     */
    private final class_1542 oldItem = new class_1542(new class_1799(new class_1792("dirt")), 3 * 60 * 20, 0, 64, 0);
    private CommandDispatcher<class_2168> dispatcher;

    @BeforeEach
    void setUp() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.deleteIfExists(CONFIG);
        world.addEntity(zombie);
        world.addEntity(oldItem);
    }

    @AfterEach
    void stopServer() {
        // Fires this test's stopping listener even when the server was never started, so stopping
        // must cope with that.
        latest(ServerLifecycleEvents.SERVER_STOPPING).onServerStopping(server);
    }

    @Test
    void loadWritesTheDefaultsWhenAbsentAndUsesAnExistingFile() throws Exception {
        load(null);
        // Parsed trees are compared, so key order and spacing in the written file do not matter.
        assertEquals(JsonParser.parseString("""
                {"thresholds": {"ram": {"moderate": 80.0, "critical": 92.0}, "tps": {"moderate": 18.0, "critical": 15.0}},
                 "distances": {"view": {"min": 4, "max": 16}, "simulation": {"min": 4, "max": 12}},
                 "optimization": {"check_interval_ticks": 200, "chunk_unload_delay_minutes": 5,
                                  "ground_item_clear_minutes": 2},
                 "settings": {"debug": false}}"""), JsonParser.parseString(Files.readString(CONFIG)));

        // A second load in the same test; latest() now picks this instance's listeners.
        load(FAST);
        start();
        dispatcher.execute("smartoptimizer status", operator);
        // 20 ticks shows as 1 second; feedback::toString prints every line if the check fails.
        assertTrue(feedback.contains("Check Interval: 20 ticks (1 seconds)"), feedback::toString);
    }

    @Test
    void runStartsThePassWithTheServerAndStoppingTurnsAiBackOn() throws Exception {
        load(FAST);
        server.setTickTime(100);
        start();
        // The hostile zombie's AI going off shows a critical pass has run.
        await(zombie::method_5987);
        latest(ServerLifecycleEvents.SERVER_STOPPING).onServerStopping(server);
        // Checked right after stopping, with no wait, so stopping turns the AI back on at once.
        assertFalse(zombie.method_5987());
    }

    @Test
    void criticalPassShortensDistancesTurnsAiOffAndClearsOldItems() throws Exception {
        load(FAST);
        server.setTickTime(100); // 10 TPS, below the critical 15
        start();
        // Waits until the three-minute item is cleared, then checks the distances and AI left by
        // the same pass.
        await(() -> !((List<?>) world.method_27909()).contains(oldItem));
        // 5 and 4 are the critical distances from the default ranges.
        assertEquals(5, server.method_3760().method_14568());
        assertEquals(4, server.method_3760().method_38651());
        assertTrue(zombie.method_5987());
    }

    @Test
    void helpListsTheCommands() throws Exception {
        load(null);
        // The bare command prints the help and returns 1.
        assertEquals(1, dispatcher.execute("smartoptimizer", operator));
        assertEquals(List.of("=== Smart Optimizer Commands ===",
                "/smartoptimizer reload - Reload configuration",
                "/smartoptimizer status - Show current status"), feedback);
    }

    @Test
    void statusReportsTheRunningEngineAndAnErrorWhenItIsNot() throws Exception {
        load(null);
        // Before start, status returns 0 and sends its one line as an error, not feedback.
        assertEquals(0, dispatcher.execute("smartoptimizer status", operator));
        assertEquals(List.of("Optimization task is not running!"), errors);

        start();
        assertEquals(1, dispatcher.execute("smartoptimizer status", operator));
        // 200 ticks shows as 10 seconds; containsAll leaves room for other status lines.
        assertTrue(feedback.containsAll(List.of("Current Optimization Level: HEALTHY",
                "Check Interval: 200 ticks (10 seconds)",
                "RAM Thresholds: Moderate=80.0%, Critical=92.0%",
                "TPS Thresholds: Moderate=18.0, Critical=15.0")), feedback::toString);
    }

    @Test
    void reloadTakesTheChangedFileOnTheNextPassAndRestartsOnANewInterval() throws Exception {
        load(null); // 200 ticks: without a restart no pass comes within the wait
        start();
        // RAM thresholds this low make any pass critical whatever the TPS, so the zombie's AI
        // going off proves the reloaded values are in use.
        Files.writeString(CONFIG, "{\"thresholds\": {\"ram\": {\"moderate\": 0.001, \"critical\": 0.002}},"
                + " \"optimization\": {\"check_interval_ticks\": 20}}");
        assertEquals(1, dispatcher.execute("smartoptimizer reload", operator));
        assertEquals(List.of("Smart Optimizer configuration reloaded successfully!"), feedback);
        await(zombie::method_5987);
    }

    @Test
    void commandIsRefusedBelowOperatorLevel() throws Exception {
        load(null);
        assertThrows(CommandSyntaxException.class,
                () -> dispatcher.execute("smartoptimizer", new class_2168(1, feedback::add, errors::add)));
    }

    /** Loads the mod as the host does, over the given config file (none if null), and builds its command. */
    private void load(String configJson) throws Exception {
        if (configJson != null) {
            Files.writeString(CONFIG, configJson);
        }
        new SmartOptimizerFabric().onInitializeServer();
        dispatcher = new CommandDispatcher<>();
        // Registers into a fresh dispatcher, so commands built by earlier loads are not in it.
        latest(CommandRegistrationCallback.EVENT).register(dispatcher, new class_7157(), class_2170.class_5364.DEDICATED);
    }

    private void start() {
        latest(ServerLifecycleEvents.SERVER_STARTED).onServerStarted(server);
    }

    /** Fabric API's events are static: the listener of the mod loaded last is the last one. */
    private static <T> T latest(Event<T> event) {
        // With no listener registered the index is -1 and get throws IndexOutOfBoundsException.
        return event.listeners().get(event.listeners().size() - 1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so one already true returns at once; otherwise it is
        // polled every 50 ms for up to 5 seconds before failing with timed out.
        long deadline = System.currentTimeMillis() + 5_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out");
            Thread.sleep(50);
        }
    }
}
