package net.minecraft;

/** Stand-in for Minecraft's chunk position (class_1923). */
public record class_1923(int x, int z) {

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
