package net.minecraft;

/** Stand-in for Minecraft's registry key (class_5321) of a world. */
public class class_5321 {

    private final class_2960 value;

    public class_5321(class_2960 value) {
        this.value = value;
    }

    /** The id it stands for. */
    public class_2960 method_29177() {
        return value;
    }
}
