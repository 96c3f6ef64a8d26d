package net.minecraft;

/** Stand-in for Minecraft's ground item (class_1542): an item stack of a given age. */
public class class_1542 extends class_1297 {

    private final class_1799 stack;
    private final int ageTicks;

    public class_1542(class_1799 stack, int ageTicks, double x, double y, double z) {
        super("item " + stack.method_7909() + " aged " + ageTicks + " ticks", x, y, z);
        this.stack = stack;
        // The age stays fixed here; in Minecraft it grows each tick.
        this.ageTicks = ageTicks;
    }

    /** Its age in ticks. */
    public int method_6985() {
        return ageTicks;
    }

    /** Its item stack. */
    public class_1799 method_6983() {
        return stack;
    }
}
