package net.minecraft;

/** Stand-in for Minecraft's hostile mob (class_1588). */
public class class_1588 extends class_1308 {

    public class_1588(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}
