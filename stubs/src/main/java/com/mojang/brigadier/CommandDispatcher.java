// Stand-in written for running this mod here; not the real game code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> getRoot() { return root; }

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    // Runs a line of space-separated tokens (a leading '/' is ignored): each token matches a usable
    // literal child by name, else the first usable argument child that parses it.
    public int execute(String line, S source) throws CommandSyntaxException {
        // Brigadier's own dispatcher does not strip a leading slash; this stub drops it before
        // matching.
        String input = line.startsWith("/") ? line.substring(1) : line;
        String[] tokens = Arrays.stream(input.trim().split(" +")).filter(t -> !t.isEmpty()).toArray(String[]::new);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (String token : tokens) {
            CommandNode<S> next = null;
            CommandSyntaxException parseError = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.getType() == null && child.getName().equals(token) && child.canUse(source)) { next = child; break; }
            }
            if (next == null) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (child.getType() == null || !child.canUse(source)) continue;
                    try {
                        arguments.put(child.getName(), child.getType().parse(token));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        parseError = e;
                    }
                }
            }
            if (next == null) throw parseError != null ? parseError : new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
        }
        if (node == root || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}
