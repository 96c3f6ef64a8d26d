package net.minecraft;

/** Stand-in for Minecraft's identifier (class_2960), such as minecraft:overworld. */
public class class_2960 {

    private final String id;

    public class_2960(String id) {
        // Stored as given, unlike Minecraft, which rejects an invalid id.
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
