package com.evmerex.core;

import com.evmerex.config.OptimizerConfig;

/**
 * The platform-agnostic Smart Optimizer engine.
 *
 * <p>It samples {@link ServerMetrics}, decides an {@link OptimizationLevel} from the
 * configured thresholds, and applies the corresponding actions through the
 * {@link OptimizerPlatform} adapter.</p>
 */
public final class OptimizationEngine {

    private final OptimizerPlatform platform;
    /**
     * Volatile so that a config swapped in by reloadConfig from another thread is seen by the next
     * pass.
     */
    private volatile OptimizerConfig config;

    private volatile OptimizationLevel currentLevel = OptimizationLevel.HEALTHY;
    private volatile boolean running = false;

    public OptimizationEngine(OptimizerPlatform platform, OptimizerConfig config) {
        this.platform = platform;
        // Sanitizing on entry means the engine only ever holds range-checked, ordered thresholds
        // and distances.
        this.config = config.sanitized();
    }

    /** Starts the repeating optimization cycle. Idempotent. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        platform.startRepeatingTask(this::optimizeSafely, config.getCheckIntervalTicks());
        platform.logInfo("Smart Optimizer engine started on " + platform.getPlatformName()
                + " (check interval: " + config.getCheckIntervalTicks() + " ticks).");
    }

    /** Stops the repeating cycle and restores mob AI. Does nothing if not running. */
    public void stop() {
        if (!running) {
            return;
        }
        // Cleared before the task is cancelled; mob AI is restored after the task stops.
        running = false;
        platform.stopTask();
        // A failure to restore AI is logged rather than thrown, so stop() still completes and
        // running stays false.
        try {
            platform.restoreMobAi();
        } catch (Exception e) {
            platform.logSevere("Failed to restore mob AI while shutting down", e);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public OptimizationLevel getCurrentLevel() {
        return currentLevel;
    }

    public OptimizerConfig getConfig() {
        return config;
    }

    /**
     * Applies a new configuration. The change is picked up on the next optimization pass.
     * Does not alter the repeating task's interval until {@link #restart()} is called.
     */
    public void reloadConfig(OptimizerConfig newConfig) {
        this.config = newConfig.sanitized();
    }

    /**
     * Stops the repeating task and, if the engine is running, starts it again so a
     * changed {@code checkIntervalTicks} takes effect.
     */
    public void restart() {
        // Cancels the task even when the engine is not running; a new task is started only if it
        // is.
        platform.stopTask();
        if (running) {
            platform.startRepeatingTask(this::optimizeSafely, config.getCheckIntervalTicks());
        }
    }

    // ------------------------------------------------------------------
    // Core tick logic
    // ------------------------------------------------------------------

    private void optimizeSafely() {
        try {
            optimize();
        } catch (Throwable t) {
            // A crash in one pass must never kill the repeating task.
            platform.logSevere("Error during optimization pass: " + t.getMessage(), t);
        }
    }

    private void optimize() {
        // Read once so that a reload during this pass cannot mix values from two configs.
        OptimizerConfig cfg = this.config;
        ServerMetrics metrics = ServerMetrics.collectMemoryOnly().withTps(platform.getTps());

        if (cfg.isDebug()) {
            platform.logInfo("=== Smart Optimizer Check ===");
            platform.logInfo("Metrics: " + metrics);
            platform.logInfo("Current level: " + currentLevel);
        }

        OptimizationLevel newLevel = determineLevel(cfg, metrics);

        // Level actions run only when the level changes, so distances and AI changes are not
        // reapplied on every pass.
        if (newLevel != currentLevel) {
            applyLevel(cfg, newLevel);
            // Set only after applyLevel returns. If applyLevel throws, the level stays unchanged
            // and the next pass tries again.
            currentLevel = newLevel;
            platform.logWarning("OPTIMIZATION LEVEL CHANGED TO: " + newLevel);
            platform.logWarning(String.format(
                    "RAM: %.1f%%, TPS: %.1f",
                    metrics.getRamUsagePercent(),
                    metrics.getTps()));
        }

        // Restore mob AI on every pass while the server is healthy.
        if (currentLevel == OptimizationLevel.HEALTHY) {
            // Unlike the level actions, this runs on every healthy pass, not just on the change.
            platform.restoreMobAi();
        }

        // Delay converted from minutes to milliseconds.
        platform.unloadChunksInEmptyWorlds(cfg.getChunkUnloadDelayMinutes() * 60_000L);
    }

    private OptimizationLevel determineLevel(OptimizerConfig cfg, ServerMetrics metrics) {
        // Critical is checked before moderate, and comparisons are strict. With defaults, RAM
        // 92.0% is not critical, and RAM 85% with TPS 19 gives MODERATE.
        boolean ramCritical = metrics.getRamUsagePercent() > cfg.getRamThresholdCritical();
        boolean tpsCritical = metrics.getTps() < cfg.getTpsThresholdCritical();
        if (ramCritical || tpsCritical) {
            return OptimizationLevel.CRITICAL;
        }

        boolean ramModerate = metrics.getRamUsagePercent() > cfg.getRamThresholdModerate();
        boolean tpsModerate = metrics.getTps() < cfg.getTpsThresholdModerate();
        if (ramModerate || tpsModerate) {
            return OptimizationLevel.MODERATE;
        }

        return OptimizationLevel.HEALTHY;
    }

    private void applyLevel(OptimizerConfig cfg, OptimizationLevel level) {
        switch (level) {
            // Desired distances are clamped to the configured ranges. With defaults, HEALTHY gives
            // view 10 and simulation 8.
            case HEALTHY -> applyDistances(cfg, 10, 8);
            case MODERATE -> {
                applyDistances(cfg, 8, 6);
                platform.disableDistantMobAi(64);
            }
            case CRITICAL -> {
                applyDistances(cfg, 5, 4);
                platform.pauseNonEssentialMobAi();
                // Minutes are converted to ticks at 20 ticks per second; the default 2 minutes
                // gives 2400 ticks.
                platform.clearOldGroundItems(cfg.getGroundItemClearMinutes() * 60 * 20);
            }
        }
    }

    private void applyDistances(OptimizerConfig cfg, int desiredView, int desiredSimulation) {
        int view = clamp(desiredView, cfg.getMinViewDistance(), cfg.getMaxViewDistance());
        int simulation = clamp(desiredSimulation, cfg.getMinSimulationDistance(), cfg.getMaxSimulationDistance());
        platform.applyDistances(view, simulation);
    }

    private static int clamp(int value, int min, int max) {
        // If min were above max this would return min; sanitized() keeps max >= min.
        return Math.max(min, Math.min(max, value));
    }

    /** Human-readable snapshot for diagnostic commands. */
    public String getCurrentMetrics() {
        // Failures come back as text, not exceptions, so a diagnostic command always gets a
        // string.
        try {
            ServerMetrics metrics = ServerMetrics.collectMemoryOnly().withTps(platform.getTps());
            return String.format("RAM: %.1f%%, TPS: %.2f, Level: %s",
                    metrics.getRamUsagePercent(), metrics.getTps(), currentLevel);
        } catch (Exception e) {
            return "Error getting metrics: " + e.getMessage();
        }
    }
}
