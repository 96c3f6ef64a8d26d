package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's entity (class_1297): a named thing at a position in a world. */
public class class_1297 {

    private final UUID uuid = UUID.randomUUID();
    private final String name;
    private final double x;
    private final double y;
    private final double z;
    class_3218 world;

    public class_1297(String name, double x, double y, double z) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Its UUID. */
    public UUID method_5667() {
        return uuid;
    }

    /** The squared distance to another entity. */
    public double method_5858(class_1297 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Discards it: it leaves its world. */
    public void method_31472() {
        if (world != null) {
            world.removeEntity(this);
            world = null;
        }
        // The print is the stub's own; Minecraft's discard prints nothing.
        System.out.println("[server] " + this + " removed");
    }

    @Override
    public String toString() {
        return name + " at (" + x + ", " + y + ", " + z + ")";
    }
}
