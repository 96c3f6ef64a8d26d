package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Brigadier's CommandDispatcher: holds trees of literal nodes and runs
 * the command that the words of an input lead to.
 */
public final class CommandDispatcher<S> {

    private final List<LiteralArgumentBuilder<S>> roots = new CopyOnWriteArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Follows the words of the input down the literal nodes and runs the last one's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<LiteralArgumentBuilder<S>> children = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : input.trim().split("\\s+")) {
            // The first match wins; Brigadier instead merges a repeated literal into one node.
            node = children.stream().filter(child -> child.getLiteral().equals(word)).findFirst()
                    .orElseThrow(() -> new CommandSyntaxException("Unknown command: " + input));
            if (!node.getRequirement().test(source)) {
                throw new CommandSyntaxException("Not permitted to run: " + input);
            }
            children = node.getArguments();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
