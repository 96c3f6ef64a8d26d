package com.mojang.brigadier.exceptions;

/** Stand-in for Brigadier's CommandSyntaxException: an input the dispatcher refuses. */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
