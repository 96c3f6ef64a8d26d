/*
 * Stores OptimizerConfig as nested JSON (thresholds, distances, optimization, settings) in the
 * loader's config directory. load starts from a fresh builder, overlays whatever values the file
 * holds, sanitizes the result and publishes it. A file is written only when none existed. toJson
 * writes the same nesting and key names that applyJson reads, so a seeded file reads back to the
 * same values.
 */
package com.evmerex.fabric.config;

import com.evmerex.config.OptimizerConfig;
import com.evmerex.config.OptimizerConfig.Builder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads and writes {@code config/smartoptimizer.json}. The shape is nearly flat,
 * so it is handled with Gson's JsonObject tree model.
 */
public final class FabricConfigManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "smartoptimizer.json";

    private final Path configPath;
    /**
     * Starts as the defaults so getConfig never returns null before load runs; volatile so a
     * reload on one thread is seen by readers on others.
     */
    private volatile OptimizerConfig config = OptimizerConfig.defaults();

    public FabricConfigManager() {
        this.configPath = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /** Loads the file, seeding defaults if it is absent or unreadable. */
    public void load() {
        // A new builder on each load means a key removed from the file falls back to a default
        // rather than keeping its previous value.
        OptimizerConfig.Builder b = OptimizerConfig.builder();
        boolean existed = Files.exists(configPath);
        if (existed) {
            try (Reader reader = Files.newBufferedReader(configPath)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                applyJson(root, b);
            } catch (Exception e) {
                System.err.println("[SmartOptimizer] Failed to read " + FILE_NAME + ", using defaults: " + e.getMessage());
            }
        }
        // The built config passes through sanitized() before it replaces the published one.
        config = b.build().sanitized();
        // Only a missing file is seeded; a file that exists but fails to parse is left untouched
        // on disk.
        if (!existed) {
            save();
        }
    }

    public void reload() {
        load();
    }

    public OptimizerConfig getConfig() {
        return config;
    }

    /**
     * Writes the current config field, so it must run after load has assigned it; an IOException
     * is only printed, and load still completes.
     */
    private void save() {
        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(toJson(config), writer);
            }
        } catch (IOException e) {
            System.err.println("[SmartOptimizer] Failed to write " + FILE_NAME + ": " + e.getMessage());
        }
    }

    /**
     * A missing section leaves the builder's own values, while a present section with a missing or
     * non-primitive key uses the matching Builder.DEFAULT_* constant, and debug defaults to false.
     */
    private static void applyJson(JsonObject root, OptimizerConfig.Builder b) {
        JsonObject thresholds = object(root, "thresholds");
        if (thresholds != null) {
            JsonObject ram = object(thresholds, "ram");
            if (ram != null) {
                b.ramThresholdModerate(getDouble(ram, "moderate", Builder.DEFAULT_RAM_MODERATE));
                b.ramThresholdCritical(getDouble(ram, "critical", Builder.DEFAULT_RAM_CRITICAL));
            }
            JsonObject tps = object(thresholds, "tps");
            if (tps != null) {
                b.tpsThresholdModerate(getDouble(tps, "moderate", Builder.DEFAULT_TPS_MODERATE));
                b.tpsThresholdCritical(getDouble(tps, "critical", Builder.DEFAULT_TPS_CRITICAL));
            }
        }

        JsonObject distances = object(root, "distances");
        if (distances != null) {
            JsonObject view = object(distances, "view");
            if (view != null) {
                b.minViewDistance(getInt(view, "min", Builder.DEFAULT_MIN_VIEW));
                b.maxViewDistance(getInt(view, "max", Builder.DEFAULT_MAX_VIEW));
            }
            JsonObject sim = object(distances, "simulation");
            if (sim != null) {
                b.minSimulationDistance(getInt(sim, "min", Builder.DEFAULT_MIN_SIM));
                b.maxSimulationDistance(getInt(sim, "max", Builder.DEFAULT_MAX_SIM));
            }
        }

        JsonObject optimization = object(root, "optimization");
        if (optimization != null) {
            b.checkIntervalTicks(getInt(optimization, "check_interval_ticks", Builder.DEFAULT_CHECK_INTERVAL));
            b.chunkUnloadDelayMinutes(getInt(optimization, "chunk_unload_delay_minutes", Builder.DEFAULT_CHUNK_UNLOAD_DELAY));
            b.groundItemClearMinutes(getInt(optimization, "ground_item_clear_minutes", Builder.DEFAULT_GROUND_ITEM_CLEAR));
        }

        JsonObject settings = object(root, "settings");
        if (settings != null) {
            b.debug(getBoolean(settings, "debug", false));
        }
    }

    private static JsonObject toJson(OptimizerConfig c) {
        JsonObject root = new JsonObject();
        JsonObject ram = new JsonObject();
        ram.addProperty("moderate", c.getRamThresholdModerate());
        ram.addProperty("critical", c.getRamThresholdCritical());
        JsonObject tps = new JsonObject();
        tps.addProperty("moderate", c.getTpsThresholdModerate());
        tps.addProperty("critical", c.getTpsThresholdCritical());
        JsonObject thresholds = new JsonObject();
        thresholds.add("ram", ram);
        thresholds.add("tps", tps);
        root.add("thresholds", thresholds);

        JsonObject view = new JsonObject();
        view.addProperty("min", c.getMinViewDistance());
        view.addProperty("max", c.getMaxViewDistance());
        JsonObject sim = new JsonObject();
        sim.addProperty("min", c.getMinSimulationDistance());
        sim.addProperty("max", c.getMaxSimulationDistance());
        JsonObject distances = new JsonObject();
        distances.add("view", view);
        distances.add("simulation", sim);
        root.add("distances", distances);

        JsonObject optimization = new JsonObject();
        optimization.addProperty("check_interval_ticks", c.getCheckIntervalTicks());
        optimization.addProperty("chunk_unload_delay_minutes", c.getChunkUnloadDelayMinutes());
        optimization.addProperty("ground_item_clear_minutes", c.getGroundItemClearMinutes());
        root.add("optimization", optimization);

        JsonObject settings = new JsonObject();
        settings.addProperty("debug", c.isDebug());
        root.add("settings", settings);
        return root;
    }

    private static JsonObject object(JsonObject parent, String key) {
        // A key that is absent or holds a non-object, for example "thresholds": 5, is treated like
        // a missing section.
        return parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : null;
    }

    private static double getDouble(JsonObject obj, String key, double def) {
        // Strings are primitives too, so "0.8" parses as 0.8, while "abc" throws
        // NumberFormatException, which load catches.
        return obj.has(key) && obj.get(key).isJsonPrimitive() ? obj.get(key).getAsDouble() : def;
    }

    private static int getInt(JsonObject obj, String key, int def) {
        return obj.has(key) && obj.get(key).isJsonPrimitive() ? obj.get(key).getAsInt() : def;
    }

    private static boolean getBoolean(JsonObject obj, String key, boolean def) {
        // Gson parses non-boolean primitives as strings with Boolean.parseBoolean, so "true" gives
        // true but 1 or "yes" gives false.
        return obj.has(key) && obj.get(key).isJsonPrimitive() ? obj.get(key).getAsBoolean() : def;
    }
}
