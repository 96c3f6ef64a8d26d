/*
 * Writes the config file, loads it with a new FabricConfigManager and compares the result with
 * built configs: a malformed file gives the defaults, and a file with only some sections keeps the
 * defaults for the rest.
 */
package com.evmerex.fabric.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evmerex.config.OptimizerConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class FabricConfigManagerTest {

    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("smartoptimizer.json");

    @Test
    void malformedFileGivesTheDefaults() throws Exception {
        // The JSON stops mid-object, yet load() returns normally and gives the defaults.
        assertEquals(OptimizerConfig.defaults(), load("{ \"thresholds\": "));
    }

    @Test
    void readsEveryKeyAndKeepsTheDefaultsForMissingSections() throws Exception {
        // Every key is set to a value other than its default, so a key that is not read shows up
        // as a difference.
        assertEquals(OptimizerConfig.builder()
                        .ramThresholdModerate(70).ramThresholdCritical(85).tpsThresholdModerate(17).tpsThresholdCritical(12)
                        .minViewDistance(3).maxViewDistance(12).minSimulationDistance(5).maxSimulationDistance(9)
                        .checkIntervalTicks(100).chunkUnloadDelayMinutes(3).groundItemClearMinutes(4).debug(true).build(),
                load("""
                        {"thresholds": {"ram": {"moderate": 70, "critical": 85}, "tps": {"moderate": 17, "critical": 12}},
                         "distances": {"view": {"min": 3, "max": 12}, "simulation": {"min": 5, "max": 9}},
                         "optimization": {"check_interval_ticks": 100, "chunk_unload_delay_minutes": 3,
                                          "ground_item_clear_minutes": 4},
                         "settings": {"debug": true}}"""));
        assertEquals(OptimizerConfig.builder().debug(true).build(), load("{\"settings\": {\"debug\": true}}"));
    }

    private static OptimizerConfig load(String json) throws Exception {
        // The config directory may not exist yet when this test runs first.
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, json);
        FabricConfigManager manager = new FabricConfigManager();
        manager.load();
        return manager.getConfig();
    }
}
