// Stand-in written for running this mod here; not the real game code.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

// A literal word (type null) or a typed argument, with its children, requirement and command.
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command) {
        this.name = name; this.type = type; this.requirement = requirement; this.command = command;
    }

    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }
    public CommandNode<S> getChild(String name) { return children.get(name); }

    // A child with the same name as an existing one merges into it.
    public void addChild(CommandNode<S> child) {
        CommandNode<S> existing = children.get(child.name);
        if (existing == null) { children.put(child.name, child); return; }
        if (child.command != null) {
            // Replaces the node and takes the newcomer's requirement; Brigadier keeps the existing
            // node and only sets its command.
            CommandNode<S> merged = new CommandNode<>(child.name, child.type, child.requirement, child.command);
            existing.children.values().forEach(merged::addChild);
            child.children.values().forEach(merged::addChild);
            children.put(child.name, merged);
        } else {
            child.children.values().forEach(existing::addChild);
        }
    }

    @Override public String toString() { return type == null ? name : "<" + name + ">"; }
}
