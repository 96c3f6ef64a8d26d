package net.fabricmc.api;

/** Stand-in for the Fabric loader's server entrypoint type, which the host calls once at start. */
public interface DedicatedServerModInitializer {

    void onInitializeServer();
}
