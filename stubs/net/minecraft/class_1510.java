package net.minecraft;

/** Stand-in for Minecraft's boss mob (class_1510). */
public class class_1510 extends class_1588 {

    public class_1510(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}
