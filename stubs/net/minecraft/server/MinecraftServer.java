package net.minecraft.server;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_3218;
import net.minecraft.class_3324;

/**
 * Stand-in for Minecraft's dedicated server, with no game logic: it holds its worlds,
 * its player manager and its tick time, and runs tasks on its own thread, one at a time.
 */
public class MinecraftServer implements Executor {

    private final List<class_3218> worlds;
    private final class_3324 playerManager = new class_3324();
    private final ExecutorService serverThread = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Server thread");
        thread.setDaemon(true);
        return thread;
    });
    private volatile float tickTimeMillis = 50.0f;

    public MinecraftServer(List<class_3218> worlds) {
        this.worlds = worlds;
    }

    /** The time one tick takes, in milliseconds. */
    public float method_3830() {
        // Fixed unless set; Minecraft averages it over recent ticks.
        return tickTimeMillis;
    }

    public void setTickTime(float millis) {
        this.tickTimeMillis = millis;
    }

    /** The player manager. */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** The worlds. */
    public Iterable<class_3218> method_3738() {
        return worlds;
    }

    @Override
    public void execute(Runnable task) {
        serverThread.execute(task);
    }
}
