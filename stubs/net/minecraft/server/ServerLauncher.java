/*
 * Runs each server entrypoint and registers commands on one dispatcher, then runs the started
 * event, each console line and the stopping event as tasks on the server thread, waiting for each
 * to finish.
 */
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1321;
import net.minecraft.class_1429;
import net.minecraft.class_1528;
import net.minecraft.class_1542;
import net.minecraft.class_1588;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

/**
 * Stand-in for the dedicated server and the Fabric loader, doing the host's part: it loads the
 * server entrypoint named by fabric.mod.json, builds a small world, fires the events, and runs
 * each line of standard input as a console command until {@code stop} or the end of the input.
 */
public final class ServerLauncher {

    private ServerLauncher() {
    }

    public static void main(String[] args) throws Exception {
        // Only the server entrypoints run, read as plain class names; Fabric would also run the
        // main entrypoints first.
        for (DedicatedServerModInitializer mod : loadServerEntrypoints()) {
            mod.onInitializeServer();
        }

        MinecraftServer server = new MinecraftServer(createWorlds());
        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        CommandRegistrationCallback.EVENT.listeners().forEach(listener ->
                listener.register(dispatcher, new class_7157(), class_2170.class_5364.DEDICATED));
        onServerThread(server, () ->
                ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.onServerStarted(server)));

        class_2168 console = new class_2168(4, System.out::println, System.err::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // stop is caught here and ends the loop, whereas the game runs stop as a command.
        while ((line = input.readLine()) != null && !(line = line.trim()).equals("stop")) {
            String command = line.startsWith("/") ? line.substring(1) : line;
            if (command.isEmpty()) {
                continue;
            }
            onServerThread(server, () -> {
                try {
                    dispatcher.execute(command, console);
                } catch (CommandSyntaxException e) {
                    System.err.println(e.getMessage());
                }
            });
        }

        // Stopping listeners fire, but no SERVER_STOPPED event follows, unlike the game.
        onServerThread(server, () ->
                ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(server)));
    }

    private static List<DedicatedServerModInitializer> loadServerEntrypoints() throws Exception {
        try (InputStream manifest = ServerLauncher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            List<DedicatedServerModInitializer> mods = new ArrayList<>();
            for (JsonElement entrypoint : JsonParser.parseReader(new InputStreamReader(manifest, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("server")) {
                mods.add((DedicatedServerModInitializer) Class.forName(entrypoint.getAsString())
                        .getDeclaredConstructor().newInstance());
            }
            return mods;
        }
    }

    /**
     * An overworld with a player at its spawn, mobs near and far, an old and a fresh ground item,
     * and an empty nether with a loaded chunk by its spawn and one far from it.
     */
    private static List<class_3218> createWorlds() {
        class_3218 overworld = new class_3218("minecraft:overworld", new class_2338(0, 64, 0));
        overworld.addEntity(new class_3222("player", 0, 64, 0));
        overworld.addEntity(new class_1588("zombie near the player", 10, 64, 0));
        overworld.addEntity(new class_1321("tamed wolf near the player", 5, 64, 5));
        overworld.addEntity(new class_1588("far zombie", 200, 64, 0));
        overworld.addEntity(new class_1429("far cow", 0, 64, 200));
        overworld.addEntity(new class_1528("far wither (boss)", -200, 64, 0));
        class_1588 idle = new class_1588("far skeleton with AI already off", 0, 64, -200);
        idle.method_5977(true);
        overworld.addEntity(idle);
        overworld.addEntity(new class_1542(new class_1799(new class_1792("cobblestone")), 5 * 60 * 20, 3, 64, 0));
        overworld.addEntity(new class_1542(new class_1799(new class_1792("diamond")), 200, 3, 64, 3));

        class_3218 nether = new class_3218("minecraft:the_nether", new class_2338(0, 64, 0));
        nether.method_14178().loadChunk(0, 0);
        nether.method_14178().loadChunk(20, 0);
        return List.of(overworld, nether);
    }

    private static void onServerThread(MinecraftServer server, Runnable task) {
        CompletableFuture.runAsync(task, server).join();
    }
}
