/*
 * Drives OptimizationEngine through a platform that records each request as a string and keeps the
 * repeating task, so the test runs every pass itself at a chosen TPS. Each pass is checked for the
 * level it leaves and the requests it made, starting from the default thresholds and distance
 * ranges.
 */
package com.evmerex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evmerex.config.OptimizerConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OptimizationEngineTest {

    private final RecordingPlatform platform = new RecordingPlatform();

    @Test
    void levelFollowsTheThresholdsAndEachLevelActsOnlyWhenItChanges() {
        OptimizationEngine engine = new OptimizationEngine(platform, OptimizerConfig.defaults());
        engine.start();

        // 17.9 is under the moderate 18; unload 300000 is the default 5 minutes in milliseconds.
        assertEquals(List.of("distances 8 6", "distant AI 64", "unload 300000"), pass(engine, 17.9, OptimizationLevel.MODERATE));
        // 14.9 is under the critical 15; items 2400 is the default 2 minutes in ticks, at 20 a
        // second.
        assertEquals(List.of("distances 5 4", "pause AI", "items 2400", "unload 300000"), pass(engine, 14.9, OptimizationLevel.CRITICAL));
        assertEquals(List.of("distances 10 8", "restore AI", "unload 300000"), pass(engine, 20, OptimizationLevel.HEALTHY));
        // With the level unchanged, distances are not sent again, while the AI restore and the
        // unload still run on this healthy pass.
        assertEquals(List.of("restore AI", "unload 300000"), pass(engine, 20, OptimizationLevel.HEALTHY));

        // RAM thresholds of 0.001% and 0.002% are passed by any memory use, so the next pass goes
        // critical even at 20 TPS.
        engine.reloadConfig(OptimizerConfig.builder().ramThresholdModerate(0.001).ramThresholdCritical(0.002).build());
        pass(engine, 20, OptimizationLevel.CRITICAL);
    }

    @Test
    void distancesAreClampedToTheConfiguredRanges() {
        OptimizationEngine engine = new OptimizationEngine(platform, OptimizerConfig.builder()
                .minViewDistance(6).minSimulationDistance(2).maxSimulationDistance(3).build());
        engine.start();
        // The critical 5 and 4 seen with the default ranges are clamped here: view up to min 6,
        // simulation down to max 3.
        assertEquals("distances 6 3", pass(engine, 10, OptimizationLevel.CRITICAL).get(0));
    }

    /** Runs one pass at the given TPS, checks the level it leaves, and returns what it asked of the platform. */
    private List<String> pass(OptimizationEngine engine, double tps, OptimizationLevel expected) {
        // The returned list is this live one, so each result must be checked before the next pass
        // clears it.
        platform.calls.clear();
        platform.tps = tps;
        platform.task.run();
        assertEquals(expected, engine.getCurrentLevel());
        return platform.calls;
    }

    /** Records what the engine asks of the platform; the test runs the repeating task itself. */
    private static final class RecordingPlatform implements OptimizerPlatform {
        final List<String> calls = new ArrayList<>();
        double tps;
        /**
         * Set by startRepeatingTask, so a pass before engine.start() fails on null.
         */
        Runnable task;

        public String getPlatformName() {
            return "Test";
        }

        public double getTps() {
            return tps;
        }

        public void applyDistances(int viewDistance, int simulationDistance) {
            calls.add("distances " + viewDistance + " " + simulationDistance);
        }

        public void disableDistantMobAi(int distance) {
            calls.add("distant AI " + distance);
        }

        public void pauseNonEssentialMobAi() {
            calls.add("pause AI");
        }

        public void restoreMobAi() {
            calls.add("restore AI");
        }

        public void clearOldGroundItems(int maxAgeTicks) {
            calls.add("items " + maxAgeTicks);
        }

        public void unloadChunksInEmptyWorlds(long delayMillis) {
            calls.add("unload " + delayMillis);
        }

        /**
         * The interval is ignored; passes come only from pass().
         */
        public void startRepeatingTask(Runnable task, long intervalTicks) {
            this.task = task;
        }

        public void stopTask() {
        }

        public void logInfo(String message) {
        }

        public void logWarning(String message) {
        }

        public void logSevere(String message) {
        }

        /**
         * Throws so that an error the engine reports with a cause fails the test instead of only
         * being logged.
         */
        public void logSevere(String message, Throwable error) {
            throw new AssertionError(message, error);
        }
    }
}
