package com.evmerex.core;

/**
 * Immutable snapshot of server performance metrics used for optimization decisions.
 */
public final class ServerMetrics {

    private final double ramUsagePercent;
    private final double tps;
    private final long usedMemoryBytes;
    private final long maxMemoryBytes;

    public ServerMetrics(double ramUsagePercent, double tps, long usedMemoryBytes, long maxMemoryBytes) {
        this.ramUsagePercent = ramUsagePercent;
        this.tps = tps;
        this.usedMemoryBytes = usedMemoryBytes;
        this.maxMemoryBytes = maxMemoryBytes;
    }

    public double getRamUsagePercent() {
        return ramUsagePercent;
    }

    public double getTps() {
        return tps;
    }

    public long getUsedMemoryBytes() {
        return usedMemoryBytes;
    }

    public long getMaxMemoryBytes() {
        return maxMemoryBytes;
    }

    /**
     * Collects memory metrics only. TPS is set to 20.0; use {@link #withTps(double)}
     * to supply the measured value.
     */
    public static ServerMetrics collectMemoryOnly() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is committed memory minus free memory. The percentage is taken against
        // maxMemory; for example, 2 GiB used of 8 GiB max gives 25.0.
        long used = runtime.totalMemory() - runtime.freeMemory();
        long max = runtime.maxMemory();
        // Reports 0% rather than dividing by zero when maxMemory is not positive.
        double percent = max > 0 ? (used / (double) max) * 100.0 : 0.0;
        // TPS 20.0 is the full rate, so this snapshot on its own never trips a TPS threshold.
        return new ServerMetrics(percent, 20.0, used, max);
    }

    /** Returns a copy of this snapshot with an updated TPS value. */
    public ServerMetrics withTps(double tps) {
        return new ServerMetrics(ramUsagePercent, tps, usedMemoryBytes, maxMemoryBytes);
    }

    @Override
    public String toString() {
        // Integer division truncates the megabyte values.
        return String.format("RAM: %.1f%% (%d/%d MB), TPS: %.2f",
                ramUsagePercent,
                usedMemoryBytes / 1024 / 1024,
                maxMemoryBytes / 1024 / 1024,
                tps);
    }
}
