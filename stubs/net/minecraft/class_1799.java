package net.minecraft;

/** Stand-in for Minecraft's item stack (class_1799). */
public class class_1799 {

    private final class_1792 item;

    public class_1799(class_1792 item) {
        this.item = item;
    }

    /** Its item. */
    public class_1792 method_7909() {
        return item;
    }
}
