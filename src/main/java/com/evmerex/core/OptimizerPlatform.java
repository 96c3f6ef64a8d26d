package com.evmerex.core;

/**
 * Abstraction over the platform specific operations the engine needs.
 */
public interface OptimizerPlatform {

    /** Human readable platform name. */
    String getPlatformName();

    /** Returns the current ticks-per-second of the server. */
    double getTps();

    /** Applies view / simulation distances. */
    void applyDistances(int viewDistance, int simulationDistance);

    /** Reduces or disables AI for mobs beyond the given distance. */
    void disableDistantMobAi(int distance);

    /** Pauses AI for non-essential mobs. */
    void pauseNonEssentialMobAi();

    /** Restores AI for non-essential mobs. */
    void restoreMobAi();

    /** Removes ground items older than the given age (ticks). */
    void clearOldGroundItems(int maxAgeTicks);

    /**
     * Unloads chunks in worlds with no active players.
     *
     * @param delayMillis unload delay in milliseconds
     */
    void unloadChunksInEmptyWorlds(long delayMillis);

    /**
     * Starts the engine's repeating task.
     *
     * @param task          work to run each interval
     * @param intervalTicks interval in server ticks
     */
    void startRepeatingTask(Runnable task, long intervalTicks);

    /** Cancels the repeating task. */
    void stopTask();

    /**
     * The engine uses this for its start message and for per-pass output when debug is on.
     */
    void logInfo(String message);

    /**
     * The engine logs a level change and the RAM/TPS that caused it at warning level.
     */
    void logWarning(String message);

    void logSevere(String message);

    /**
     * The engine uses this form for failed passes and for failing to restore mob AI on stop.
     */
    void logSevere(String message, Throwable error);
}
