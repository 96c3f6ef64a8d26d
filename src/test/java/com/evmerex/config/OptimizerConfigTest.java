/*
 * Checks OptimizerConfig.sanitized(): out-of-range settings fall back to their defaults, values on
 * the edges of each range stay, and crossed pairs are moved apart with the moderate threshold or
 * min distance kept.
 */
package com.evmerex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OptimizerConfigTest {

    @Test
    void outOfRangeValuesGetTheDefaultsAndEdgeValuesStay() {
        // Every value set here is rejected, e.g. RAM 0 and 101, TPS 21 and -1, interval 19 ticks,
        // 0 minutes, so the result equals the defaults.
        assertEquals(OptimizerConfig.defaults(), OptimizerConfig.builder()
                .ramThresholdModerate(0).ramThresholdCritical(101)
                .tpsThresholdModerate(21).tpsThresholdCritical(-1)
                .minViewDistance(1).minSimulationDistance(1)
                .checkIntervalTicks(19).chunkUnloadDelayMinutes(0).groundItemClearMinutes(0)
                .build().sanitized());

        // The farthest values still kept: RAM up to 100, TPS up to 20, distances from 2, interval
        // from 20 ticks, minutes from 1.
        OptimizerConfig edges = OptimizerConfig.builder()
                .ramThresholdModerate(99).ramThresholdCritical(100)
                .tpsThresholdModerate(20).tpsThresholdCritical(19.9)
                .minViewDistance(2).maxViewDistance(2).minSimulationDistance(2).maxSimulationDistance(2)
                .checkIntervalTicks(20).chunkUnloadDelayMinutes(1).groundItemClearMinutes(1)
                .build();
        assertEquals(edges, edges.sanitized());
    }

    @Test
    void crossedValuesAreMovedApart() {
        // RAM critical 90 under moderate 95 becomes 100, TPS critical 5 over moderate 3 becomes 1,
        // and maxes 10 and 8 rise to the mins 20 and 14.
        assertEquals(OptimizerConfig.builder()
                        .ramThresholdModerate(95).ramThresholdCritical(100)
                        .tpsThresholdModerate(3).tpsThresholdCritical(1)
                        .minViewDistance(20).maxViewDistance(20).minSimulationDistance(14).maxSimulationDistance(14)
                        .build(),
                OptimizerConfig.builder()
                        .ramThresholdModerate(95).ramThresholdCritical(90)
                        .tpsThresholdModerate(3).tpsThresholdCritical(5)
                        .minViewDistance(20).maxViewDistance(10).minSimulationDistance(14).maxSimulationDistance(8)
                        .build().sanitized());
    }
}
