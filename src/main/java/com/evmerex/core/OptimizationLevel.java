package com.evmerex.core;

/**
 * Represents the current optimization level based on server metrics.
 */
public enum OptimizationLevel {
    /**
     * The engine compares levels only by identity and switch, never by ordinal.
     */
    HEALTHY,
    MODERATE,
    CRITICAL
}
