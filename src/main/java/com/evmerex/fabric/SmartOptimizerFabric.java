/*
 * Server-side entrypoint that connects the shared OptimizationEngine to the server and adds an
 * operator command. Initialization loads the config first, because the engine is built from it,
 * then builds a FabricPlatform that reads the live server and debug flag through suppliers. Server
 * start and stop events set or clear the shared server field and start or stop the engine around
 * it. The /smartoptimizer command reloads the config, reports status or prints help, and uses the
 * same manager and engine as the lifecycle hooks.
 */
package com.evmerex.fabric;

import com.evmerex.core.OptimizationEngine;
import com.evmerex.core.OptimizationLevel;
import com.evmerex.fabric.config.FabricConfigManager;
import com.evmerex.fabric.platform.FabricPlatform;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric entrypoint. Wires the version-agnostic
 * {@link OptimizationEngine} to the server via {@link FabricPlatform}.
 */
public final class SmartOptimizerFabric implements DedicatedServerModInitializer {

    public static final String MOD_ID = "smartoptimizer";
    private static final Logger LOGGER = LoggerFactory.getLogger("SmartOptimizer");
    private static final int COMMAND_PERMISSION_LEVEL = 2; // OP-level

    private final FabricConfigManager configManager = new FabricConfigManager();
    /**
     * Assigned only in onInitializeServer; the lifecycle hooks and command handlers dereference
     * it, so they rely on initialization having run first.
     */
    private OptimizationEngine engine;
    /** The running server, set while it is started and cleared when it stops. */
    private MinecraftServer server;

    @Override
    public void onInitializeServer() {
        configManager.load();

        // Both suppliers are read on each call, so the platform sees the server only while it is
        // running and picks up a reloaded debug flag with no need to rebuild the platform.
        FabricPlatform platform = new FabricPlatform(
                () -> server,
                () -> configManager.getConfig().isDebug());
        engine = new OptimizationEngine(platform, configManager.getConfig());

        ServerLifecycleEvents.SERVER_STARTED.register(minecraftServer -> {
            // The server is stored before the engine starts, so any platform call made during
            // start already finds a non-null server.
            server = minecraftServer;
            engine.start();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(minecraftServer -> {
            // The engine is stopped while the server field is still set, so platform calls made
            // while stopping can still reach the server.
            engine.stop();
            server = null;
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                registerCommands(dispatcher));

        LOGGER.info("Smart Optimizer (Fabric) initialized.");
    }

    private void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // The permission check sits on the root literal, so reload and status inherit it, and
        // running the bare command falls through to sendHelp.
        dispatcher.register(class_2170.method_9247("smartoptimizer")
                .requires(source -> source.method_9259(COMMAND_PERMISSION_LEVEL))
                .then(class_2170.method_9247("reload").executes(this::reloadConfig))
                .then(class_2170.method_9247("status").executes(this::showStatus))
                .executes(this::sendHelp));
    }

    private int reloadConfig(CommandContext<class_2168> context) {
        // The old interval is read before reload replaces the config object, because afterwards
        // only the new value is reachable.
        int oldInterval = configManager.getConfig().getCheckIntervalTicks();
        configManager.reload();
        engine.reloadConfig(configManager.getConfig());
        // Only an interval change restarts the engine's repeating task, for example 100 to 200
        // ticks; threshold or debug changes are applied by reloadConfig alone.
        if (configManager.getConfig().getCheckIntervalTicks() != oldInterval) {
            engine.restart();
        }
        context.getSource().method_9226(
                () -> class_2561.method_43470("Smart Optimizer configuration reloaded successfully!"), false);
        // Brigadier treats the returned int as the command result, with 1 reporting one successful
        // run.
        return 1;
    }

    private int showStatus(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        // With the engine stopped, the message goes through method_9213 and the command returns 0
        // instead of 1.
        if (!engine.isRunning()) {
            source.method_9213(class_2561.method_43470("Optimization task is not running!"));
            return 0;
        }
        OptimizationLevel level = engine.getCurrentLevel();
        source.method_9226(() -> class_2561.method_43470("=== Smart Optimizer Status ==="), false);
        source.method_9226(() -> class_2561.method_43470("Current Optimization Level: " + level.name()), false);
        source.method_9226(() -> class_2561.method_43470("Debug Mode: " + (configManager.getConfig().isDebug() ? "ON" : "OFF")), false);
        // Integer division truncates the seconds, so 100 ticks shows as 5 seconds and 30 ticks as
        // 1 second.
        source.method_9226(() -> class_2561.method_43470("Check Interval: " + configManager.getConfig().getCheckIntervalTicks() + " ticks (" + (configManager.getConfig().getCheckIntervalTicks() / 20) + " seconds)"), false);
        source.method_9226(() -> class_2561.method_43470("Current Metrics: " + engine.getCurrentMetrics()), false);
        source.method_9226(() -> class_2561.method_43470("RAM Thresholds: Moderate=" + configManager.getConfig().getRamThresholdModerate() + "%, Critical=" + configManager.getConfig().getRamThresholdCritical() + "%"), false);
        source.method_9226(() -> class_2561.method_43470("TPS Thresholds: Moderate=" + configManager.getConfig().getTpsThresholdModerate() + ", Critical=" + configManager.getConfig().getTpsThresholdCritical()), false);
        return 1;
    }

    private int sendHelp(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        source.method_9226(() -> class_2561.method_43470("=== Smart Optimizer Commands ==="), false);
        source.method_9226(() -> class_2561.method_43470("/smartoptimizer reload - Reload configuration"), false);
        source.method_9226(() -> class_2561.method_43470("/smartoptimizer status - Show current status"), false);
        return 1;
    }
}
