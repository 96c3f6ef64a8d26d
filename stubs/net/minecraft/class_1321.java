package net.minecraft;

/** Stand-in for Minecraft's tamed animal (class_1321). */
public class class_1321 extends class_1429 {

    public class_1321(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}
