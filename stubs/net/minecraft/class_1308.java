package net.minecraft;

/** Stand-in for Minecraft's mob (class_1308), whose AI can be turned off. */
public class class_1308 extends class_1297 {

    private volatile boolean aiDisabled;

    public class_1308(String name, double x, double y, double z) {
        super(name, x, y, z);
    }

    /** Whether its AI is off. */
    public boolean method_5987() {
        return aiDisabled;
    }

    /** Turns its AI off (true) or on (false). */
    public void method_5977(boolean disabled) {
        aiDisabled = disabled;
        // Printing is the stub's own; Minecraft prints nothing here.
        System.out.println("[server] " + this + ": AI " + (disabled ? "off" : "on"));
    }
}
