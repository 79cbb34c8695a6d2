// Stand-in for brigadier's CommandDispatcher: a tree of literal and argument nodes that parses and runs
// space-separated input. A node the source may not use is invisible.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        String rest = input.strip();
        int consumed = 0;
        while (!rest.isEmpty()) {
            int space = rest.indexOf(' ');
            String token = space < 0 ? rest : rest.substring(0, space);
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.canUse(source) && child instanceof LiteralCommandNode && child.getName().equals(token)) {
                    next = child;
                }
            }
            // Only the first usable argument child is tried here, and its parse failure is thrown
            // straight out. Brigadier tries each argument sibling and fails only when none of them
            // parses.
            for (CommandNode<S> child : node.getChildren()) {
                if (next == null && child.canUse(source) && child instanceof ArgumentCommandNode<S, ?> argument) {
                    arguments.put(argument.getName(), argument.getType().parse(token));
                    next = child;
                }
            }
            if (next == null) {
                throw unknown(input, consumed);
            }
            node = next;
            consumed += token.length() + 1;
            rest = space < 0 ? "" : rest.substring(space + 1).stripLeading();
        }
        if (node.getCommand() == null) {
            throw unknown(input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private static CommandSyntaxException unknown(String input, int at) {
        String shown = input.substring(0, Math.min(at, input.length()));
        return new CommandSyntaxException("Unknown or incomplete command, see below for error\n" + shown + "<--[HERE]");
    }
}
