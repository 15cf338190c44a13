// Stand-in for Brigadier's class com.mojang.brigadier.CommandDispatcher: only the members the mod calls, written from its callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the registered command trees and runs a line against them: words are separated by single
 * spaces, literals match whole words, arguments are read by their type, and the first complete path
 * (depth first, in registration order) whose last node has a command runs.
 */
public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    /**
     * Returns the builder as given; Brigadier's register builds the node, merges it with an
     * existing literal of the same name and returns that node.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    /** True when some registered command starts with this literal. */
    public boolean hasCommand(String literal) {
        for (LiteralArgumentBuilder<S> root : roots)
            if (root.getLiteral().equals(literal)) return true;
        return false;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Search<S> search = new Search<>(input);
        Match<S> match = search.children(new ArrayList<>(roots), 0, new HashMap<>());
        if (match == null) {
            String first = input.contains(" ") ? input.substring(0, input.indexOf(' ')) : input;
            if (!hasCommand(first)) throw new CommandSyntaxException("Unknown command: " + first);
            throw new CommandSyntaxException(search.error != null ? search.error : "Unknown or incomplete command: " + input);
        }
        return match.command.run(new CommandContext<>(source, input, match.arguments));
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {
    }

    private static final class Search<S> {
        private final String input;
        private String error;

        Search(String input) {
            this.input = input;
        }

        Match<S> children(List<? extends ArgumentBuilder<S, ?>> nodes, int pos, Map<String, Object> args) {
            for (ArgumentBuilder<S, ?> node : nodes) {
                Match<S> m = node(node, pos, args);
                // The first match wins here; Brigadier instead parses every matching child and
                // keeps the best parse, preferring one that reads the whole input without errors.
                if (m != null) return m;
            }
            return null;
        }

        private Match<S> node(ArgumentBuilder<S, ?> node, int pos, Map<String, Object> args) {
            int end;
            Map<String, Object> next = args;
            if (node instanceof LiteralArgumentBuilder<?> literal) {
                String word = literal.getLiteral();
                if (!input.startsWith(word, pos)) return null;
                end = pos + word.length();
            } else if (node instanceof RequiredArgumentBuilder<?, ?> argument) {
                StringReader reader = new StringReader(input, pos);
                Object value;
                try {
                    value = argument.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    error = e.getMessage();
                    return null;
                }
                end = reader.getCursor();
                if (end == pos) return null;
                next = new HashMap<>(args);
                next.put(argument.getName(), value);
            } else {
                return null;
            }
            if (end == input.length()) {
                return node.getCommand() != null ? new Match<>(node.getCommand(), next) : null;
            }
            if (input.charAt(end) != ' ') return null;
            return children(node.getArguments(), end + 1, next);
        }
    }
}
