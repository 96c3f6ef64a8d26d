package net.minecraft;

/** Stand-in for Minecraft's animal (class_1429). */
public class class_1429 extends class_1308 {

    public class_1429(String name, double x, double y, double z) {
        super(name, x, y, z);
    }
}
