/*
 * Ticket type holding only a name.
 */
package net.minecraft;

/** Stand-in for Minecraft's chunk ticket type (class_3230). */
public final class class_3230<T> {

    public static final class_3230<class_1923> field_14032 = new class_3230<>("unknown");

    private final String name;

    private class_3230(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
