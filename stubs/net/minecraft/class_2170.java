package net.minecraft;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

/** Stand-in for Minecraft's command manager (class_2170). */
public class class_2170 {

    /** A literal command node builder. */
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** Stand-in for the environment commands are registered in. */
    public enum class_5364 {
        /**
         * Minecraft also has ALL and INTEGRATED.
         */
        DEDICATED
    }
}
