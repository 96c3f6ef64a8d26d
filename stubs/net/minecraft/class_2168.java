package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** Stand-in for Minecraft's command source (class_2168): a permission level and where its messages go. */
public class class_2168 {

    private final int permissionLevel;
    private final Consumer<String> feedback;
    private final Consumer<String> errors;

    public class_2168(int permissionLevel, Consumer<String> feedback, Consumer<String> errors) {
        this.permissionLevel = permissionLevel;
        this.feedback = feedback;
        this.errors = errors;
    }

    /** Whether it has the permission level. */
    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    /** Sends feedback. */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        // broadcastToOps is ignored; Minecraft relays such feedback to operators.
        feedback.accept(message.get().getString());
    }

    /** Sends an error. */
    public void method_9213(class_2561 message) {
        errors.accept(message.getString());
    }
}
