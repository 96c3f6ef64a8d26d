/*
 * Holds the tuning values for an optimizer that compares RAM usage and TPS against thresholds,
 * clamps view and simulation distances, and schedules its checks. Instances come only from the
 * nested Builder, whose fields start at the public DEFAULT_ constants, so builder().build() and
 * defaults() give the same values. Nothing is validated at build time; sanitized() copies the
 * values into a fresh Builder through toBuilder(), repairs bad ones, and builds again. equals and
 * hashCode cover all twelve fields, so configs holding the same values compare equal.
 */
package com.evmerex.config;

import java.util.Objects;

/**
 * Immutable configuration for the Smart Optimizer.
 */
public final class OptimizerConfig {

    // RAM thresholds (percentage 0-100)
    private final double ramThresholdModerate;
    /**
     * After sanitized() this is above ramThresholdModerate; the engine treats usage strictly above
     * it as critical.
     */
    private final double ramThresholdCritical;

    // TPS thresholds (0-20 scale)
    private final double tpsThresholdModerate;
    /**
     * TPS runs the other way from RAM: the critical value is the lower one, and sanitized() forces
     * it below tpsThresholdModerate.
     */
    private final double tpsThresholdCritical;

    // View/simulation distance ranges
    private final int minViewDistance;
    /**
     * The engine clamps its desired distances into the range from minViewDistance to this value,
     * so a narrow range overrides every level's preset.
     */
    private final int maxViewDistance;
    private final int minSimulationDistance;
    private final int maxSimulationDistance;

    // Timing
    private final int checkIntervalTicks;
    /**
     * The engine multiplies this by 60_000L to get milliseconds, so 5 becomes 300000.
     */
    private final int chunkUnloadDelayMinutes;

    // Ground item cleanup
    private final int groundItemClearMinutes;

    // Debug tick logging
    private final boolean debug;

    /**
     * Copies the builder's fields without any checks. Because the constructor is private,
     * Builder.build() is the only way to create an instance.
     */
    private OptimizerConfig(Builder builder) {
        this.ramThresholdModerate = builder.ramThresholdModerate;
        this.ramThresholdCritical = builder.ramThresholdCritical;
        this.tpsThresholdModerate = builder.tpsThresholdModerate;
        this.tpsThresholdCritical = builder.tpsThresholdCritical;
        this.minViewDistance = builder.minViewDistance;
        this.maxViewDistance = builder.maxViewDistance;
        this.minSimulationDistance = builder.minSimulationDistance;
        this.maxSimulationDistance = builder.maxSimulationDistance;
        this.checkIntervalTicks = builder.checkIntervalTicks;
        this.chunkUnloadDelayMinutes = builder.chunkUnloadDelayMinutes;
        this.groundItemClearMinutes = builder.groundItemClearMinutes;
        this.debug = builder.debug;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates a config with the builder's default values.
     */
    public static OptimizerConfig defaults() {
        // The defaults already pass every check in sanitized(), so calling sanitized() on this
        // result returns the same instance.
        return builder().build();
    }

    public double getRamThresholdModerate() {
        return ramThresholdModerate;
    }

    public double getRamThresholdCritical() {
        return ramThresholdCritical;
    }

    public double getTpsThresholdModerate() {
        return tpsThresholdModerate;
    }

    public double getTpsThresholdCritical() {
        return tpsThresholdCritical;
    }

    public int getMinViewDistance() {
        return minViewDistance;
    }

    public int getMaxViewDistance() {
        return maxViewDistance;
    }

    public int getMinSimulationDistance() {
        return minSimulationDistance;
    }

    public int getMaxSimulationDistance() {
        return maxSimulationDistance;
    }

    public int getCheckIntervalTicks() {
        return checkIntervalTicks;
    }

    public int getChunkUnloadDelayMinutes() {
        return chunkUnloadDelayMinutes;
    }

    public int getGroundItemClearMinutes() {
        return groundItemClearMinutes;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Returns a copy with out-of-range or inconsistent values replaced, without throwing.
     * Returns this instance if nothing needed to change.
     */
    public OptimizerConfig sanitized() {
        // The object works on a copy, so this instance stays unchanged and immutable even when
        // repairs are made.
        Builder b = toBuilder();
        boolean changed = false;

        // Range checks run before the ordering checks, so the ordering repair compares values that
        // are already in range. For example, moderate 150 with critical 90 resets moderate to 80,
        // and critical 90 is then kept because it is above 80.
        if (b.ramThresholdModerate <= 0 || b.ramThresholdModerate > 100) {
            b.ramThresholdModerate = Builder.DEFAULT_RAM_MODERATE;
            changed = true;
        }
        if (b.ramThresholdCritical <= 0 || b.ramThresholdCritical > 100) {
            b.ramThresholdCritical = Builder.DEFAULT_RAM_CRITICAL;
            changed = true;
        }
        // The critical value must be strictly above moderate. For example, moderate 95 with
        // critical 90 sets critical to min(100, 105) = 100.
        if (b.ramThresholdCritical <= b.ramThresholdModerate) {
            b.ramThresholdCritical = Math.min(100, b.ramThresholdModerate + 10);
            changed = true;
        }
        if (b.tpsThresholdModerate <= 0 || b.tpsThresholdModerate > 20) {
            b.tpsThresholdModerate = Builder.DEFAULT_TPS_MODERATE;
            changed = true;
        }
        if (b.tpsThresholdCritical <= 0 || b.tpsThresholdCritical > 20) {
            b.tpsThresholdCritical = Builder.DEFAULT_TPS_CRITICAL;
            changed = true;
        }
        // The critical value must be strictly below moderate. For example, moderate 18 with
        // critical 18 sets critical to max(1, 15) = 15.
        if (b.tpsThresholdCritical >= b.tpsThresholdModerate) {
            b.tpsThresholdCritical = Math.max(1, b.tpsThresholdModerate - 3);
            changed = true;
        }
        // The minimum is repaired before the maximum, so the check below sees the corrected
        // minimum.
        if (b.minViewDistance < 2) {
            b.minViewDistance = Builder.DEFAULT_MIN_VIEW;
            changed = true;
        }
        // The maximum is raised to at least the minimum. For example, min 20 with max 10 sets max
        // to max(16, 20) = 20.
        if (b.maxViewDistance < b.minViewDistance) {
            b.maxViewDistance = Math.max(Builder.DEFAULT_MAX_VIEW, b.minViewDistance);
            changed = true;
        }
        if (b.minSimulationDistance < 2) {
            b.minSimulationDistance = Builder.DEFAULT_MIN_SIM;
            changed = true;
        }
        // The same rule as for view distance applies. For example, min 14 with max 6 sets max to
        // max(12, 14) = 14.
        if (b.maxSimulationDistance < b.minSimulationDistance) {
            b.maxSimulationDistance = Math.max(Builder.DEFAULT_MAX_SIM, b.minSimulationDistance);
            changed = true;
        }
        // The engine passes this value to startRepeatingTask as its period. Anything under 20
        // ticks falls back to 200.
        if (b.checkIntervalTicks < 20) {
            b.checkIntervalTicks = Builder.DEFAULT_CHECK_INTERVAL;
            changed = true;
        }
        if (b.chunkUnloadDelayMinutes < 1) {
            b.chunkUnloadDelayMinutes = Builder.DEFAULT_CHUNK_UNLOAD_DELAY;
            changed = true;
        }
        // The engine converts this to ticks with * 60 * 20, so 2 minutes becomes 2400 ticks.
        if (b.groundItemClearMinutes < 1) {
            b.groundItemClearMinutes = Builder.DEFAULT_GROUND_ITEM_CLEAR;
            changed = true;
        }

        // Returning the same instance when nothing was repaired lets callers detect a clean config
        // by identity.
        return changed ? b.build() : this;
    }

    /**
     * Copies every field, including debug. A new field must also be added here, in the private
     * constructor, in equals and in hashCode.
     */
    public Builder toBuilder() {
        Builder b = new Builder();
        b.ramThresholdModerate = this.ramThresholdModerate;
        b.ramThresholdCritical = this.ramThresholdCritical;
        b.tpsThresholdModerate = this.tpsThresholdModerate;
        b.tpsThresholdCritical = this.tpsThresholdCritical;
        b.minViewDistance = this.minViewDistance;
        b.maxViewDistance = this.maxViewDistance;
        b.minSimulationDistance = this.minSimulationDistance;
        b.maxSimulationDistance = this.maxSimulationDistance;
        b.checkIntervalTicks = this.checkIntervalTicks;
        b.chunkUnloadDelayMinutes = this.chunkUnloadDelayMinutes;
        b.groundItemClearMinutes = this.groundItemClearMinutes;
        b.debug = this.debug;
        return b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Double.compare treats NaN as equal to NaN and tells 0.0 apart from -0.0. This agrees
        // with Objects.hash, which hashes boxed Doubles the same way, so equal configs always hash
        // equally.
        if (!(o instanceof OptimizerConfig that)) return false;
        return Double.compare(that.ramThresholdModerate, ramThresholdModerate) == 0
                && Double.compare(that.ramThresholdCritical, ramThresholdCritical) == 0
                && Double.compare(that.tpsThresholdModerate, tpsThresholdModerate) == 0
                && Double.compare(that.tpsThresholdCritical, tpsThresholdCritical) == 0
                && minViewDistance == that.minViewDistance
                && maxViewDistance == that.maxViewDistance
                && minSimulationDistance == that.minSimulationDistance
                && maxSimulationDistance == that.maxSimulationDistance
                && checkIntervalTicks == that.checkIntervalTicks
                && chunkUnloadDelayMinutes == that.chunkUnloadDelayMinutes
                && groundItemClearMinutes == that.groundItemClearMinutes
                && debug == that.debug;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ramThresholdModerate, ramThresholdCritical, tpsThresholdModerate,
                tpsThresholdCritical, minViewDistance, maxViewDistance, minSimulationDistance,
                maxSimulationDistance, checkIntervalTicks, chunkUnloadDelayMinutes,
                groundItemClearMinutes, debug);
    }

    /**
     * The builder is mutable: each setter only stores its value and returns the builder for
     * chaining. No value is checked until sanitized() runs on the built config.
     */
    public static final class Builder {
        /**
         * These constants are both the starting values for a new builder and the fallbacks
         * sanitized() uses for values that are out of range.
         */
        public static final double DEFAULT_RAM_MODERATE = 80.0;
        public static final double DEFAULT_RAM_CRITICAL = 92.0;
        public static final double DEFAULT_TPS_MODERATE = 18.0;
        public static final double DEFAULT_TPS_CRITICAL = 15.0;
        public static final int DEFAULT_MIN_VIEW = 4;
        public static final int DEFAULT_MAX_VIEW = 16;
        public static final int DEFAULT_MIN_SIM = 4;
        public static final int DEFAULT_MAX_SIM = 12;
        public static final int DEFAULT_CHECK_INTERVAL = 200;
        public static final int DEFAULT_CHUNK_UNLOAD_DELAY = 5;
        public static final int DEFAULT_GROUND_ITEM_CLEAR = 2;

        private double ramThresholdModerate = DEFAULT_RAM_MODERATE;
        private double ramThresholdCritical = DEFAULT_RAM_CRITICAL;
        private double tpsThresholdModerate = DEFAULT_TPS_MODERATE;
        private double tpsThresholdCritical = DEFAULT_TPS_CRITICAL;
        private int minViewDistance = DEFAULT_MIN_VIEW;
        private int maxViewDistance = DEFAULT_MAX_VIEW;
        private int minSimulationDistance = DEFAULT_MIN_SIM;
        private int maxSimulationDistance = DEFAULT_MAX_SIM;
        private int checkIntervalTicks = DEFAULT_CHECK_INTERVAL;
        private int chunkUnloadDelayMinutes = DEFAULT_CHUNK_UNLOAD_DELAY;
        private int groundItemClearMinutes = DEFAULT_GROUND_ITEM_CLEAR;
        private boolean debug = false;

        /**
         * The constructor is private, so builders come only from builder() and toBuilder().
         */
        private Builder() {
        }

        public Builder ramThresholdModerate(double value) {
            this.ramThresholdModerate = value;
            return this;
        }

        public Builder ramThresholdCritical(double value) {
            this.ramThresholdCritical = value;
            return this;
        }

        public Builder tpsThresholdModerate(double value) {
            this.tpsThresholdModerate = value;
            return this;
        }

        public Builder tpsThresholdCritical(double value) {
            this.tpsThresholdCritical = value;
            return this;
        }

        public Builder minViewDistance(int value) {
            this.minViewDistance = value;
            return this;
        }

        public Builder maxViewDistance(int value) {
            this.maxViewDistance = value;
            return this;
        }

        public Builder minSimulationDistance(int value) {
            this.minSimulationDistance = value;
            return this;
        }

        public Builder maxSimulationDistance(int value) {
            this.maxSimulationDistance = value;
            return this;
        }

        public Builder checkIntervalTicks(int value) {
            this.checkIntervalTicks = value;
            return this;
        }

        public Builder chunkUnloadDelayMinutes(int value) {
            this.chunkUnloadDelayMinutes = value;
            return this;
        }

        public Builder groundItemClearMinutes(int value) {
            this.groundItemClearMinutes = value;
            return this;
        }

        public Builder debug(boolean value) {
            this.debug = value;
            return this;
        }

        /**
         * Each call creates a new config from the current field values. Because every field is a
         * primitive, changing the builder later does not affect configs already built.
         */
        public OptimizerConfig build() {
            return new OptimizerConfig(this);
        }
    }
}
