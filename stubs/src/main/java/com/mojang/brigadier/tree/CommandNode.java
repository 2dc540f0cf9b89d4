// Stand-in for Brigadier (library, working replacement): one node: a literal word or an argument, its command and children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CommandNode<S> {
    private final String name;
    @Nullable
    private final ArgumentType<?> type;
    @Nullable
    private final Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** A literal node when {@code type} is null, else an argument node. */
    public CommandNode(String name, @Nullable ArgumentType<?> type, @Nullable Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public void addChild(CommandNode<S> child) {
        children.put(child.name, child);
    }

    public String getName() {
        return name;
    }

    @Nullable
    public ArgumentType<?> getType() {
        return type;
    }

    @Nullable
    public Command<S> getCommand() {
        return command;
    }

    @Nullable
    public CommandNode<S> literal(String word) {
        CommandNode<S> child = children.get(word);
        return child != null && child.type == null ? child : null;
    }

    @Nullable
    public CommandNode<S> argument() {
        return children.values().stream().filter(c -> c.type != null).findFirst().orElse(null);
    }
}
