package net.minecraft;

/** Stand-in for Minecraft's player manager (class_3324): holds the view and simulation distances. */
public class class_3324 {

    private volatile int viewDistance = 10;
    private volatile int simulationDistance = 10;

    /** The view distance. */
    public int method_14568() {
        return viewDistance;
    }

    /** Sets the view distance. */
    public void method_14608(int distance) {
        // Only stores and prints; Minecraft also sends it to players and chunk managers.
        viewDistance = distance;
        System.out.println("[server] view distance set to " + distance);
    }

    /** The simulation distance. */
    public int method_38651() {
        return simulationDistance;
    }

    /** Sets the simulation distance. */
    public void method_38650(int distance) {
        simulationDistance = distance;
        System.out.println("[server] simulation distance set to " + distance);
    }
}
