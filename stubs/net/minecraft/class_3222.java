package net.minecraft;

/** Stand-in for Minecraft's server player (class_3222). */
public class class_3222 extends class_1297 {

    public class_3222(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}
