// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher (the host is not served here).
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Unlike Brigadier, there are no redirects, forks, result consumers or ParseResults; parsing and
 * running happen in one call.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    /** Parses the input against the tree and runs the command at the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandSyntaxException[] furthestError = new CommandSyntaxException[1];
        CommandContext<S> context = parseNodes(root, reader, source, new LinkedHashMap<>(), furthestError);
        if (context == null) {
            if (furthestError[0] != null) throw furthestError[0];
            // Brigadier throws a child's error only when exactly one was recorded, not the
            // furthest one. Otherwise it reports "Unknown command" or "Incorrect argument for
            // command", depending on whether anything parsed.
            throw new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"))
                    .createWithContext(reader);
        }
        return context.getCommand().run(context);
    }

    // Depth-first: the first child whose text parses and whose subtree ends on a command wins.
    // On failure the error that got furthest into the input is reported.
    private CommandContext<S> parseNodes(CommandNode<S> node, StringReader original, S source,
            Map<String, ParsedArgument<S, ?>> arguments, CommandSyntaxException[] furthestError) {
        for (CommandNode<S> child : relevantNodes(node, original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original);
            Map<String, ParsedArgument<S, ?>> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw new SimpleCommandExceptionType(new LiteralMessage(
                            "Expected whitespace to end one argument, but found trailing data"))
                            .createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                record(e, furthestError);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                CommandContext<S> deeper = parseNodes(child, reader, source, childArguments, furthestError);
                // Brigadier instead parses every candidate child and keeps the best result,
                // preferring one that consumed the whole input. Here the first success returns at
                // once.
                if (deeper != null) return deeper;
                if (child.getChildren().isEmpty()) {
                    record(new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"))
                            .createWithContext(reader), furthestError);
                }
            } else if (!reader.canRead() && child.getCommand() != null) {
                return new CommandContext<>(source, childArguments, child.getCommand());
            }
        }
        return null;
    }

    /** Completes the input's unfinished last word: what the children of the node its finished words reach suggest, sorted by text. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(ARGUMENT_SEPARATOR_CHAR) + 1;
        List<Suggestion> found = suggestAt(root, new StringReader(input), start, source, new LinkedHashMap<>());
        if (found == null) found = new ArrayList<>();
        // Brigadier sorts suggestions ignoring case and drops duplicates. This sort is
        // case-sensitive, so "Zed" precedes "apple", and equal texts from two children are both
        // kept.
        found.sort(Comparator.comparing(Suggestion::getText));
        return CompletableFuture.completedFuture(new Suggestions(StringRange.between(start, input.length()), found));
    }

    // Walks the finished words as parseNodes does, keeping the arguments parsed; null when they cannot be walked.
    private List<Suggestion> suggestAt(CommandNode<S> node, StringReader reader, int start, S source,
            Map<String, ParsedArgument<S, ?>> arguments) {
        if (reader.getCursor() == start) {
            List<Suggestion> found = new ArrayList<>();
            CommandContext<S> context = new CommandContext<>(source, arguments, null);
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                try {
                    found.addAll(child.listSuggestions(context, new SuggestionsBuilder(reader.getString(), start))
                            .join().getList());
                } catch (CommandSyntaxException e) {
                    // this child offers nothing
                }
            }
            return found;
        }
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(source)) continue;
            StringReader childReader = new StringReader(reader);
            Map<String, ParsedArgument<S, ?>> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(childReader, childArguments);
            } catch (CommandSyntaxException e) {
                continue;
            }
            if (childReader.getCursor() >= start || childReader.peek() != ARGUMENT_SEPARATOR_CHAR) continue;
            childReader.skip();
            List<Suggestion> found = suggestAt(child, childReader, start, source, childArguments);
            if (found != null) return found;
        }
        return null;
    }

    // As Brigadier does: a literal that matches the next word is the only candidate; otherwise the
    // argument nodes are.
    private static <S> List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        int end = reader.getCursor();
        while (end < reader.getString().length() && reader.getString().charAt(end) != ARGUMENT_SEPARATOR_CHAR) end++;
        CommandNode<S> literal = node.getChild(reader.getString().substring(reader.getCursor(), end));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) arguments.add(child);
        return arguments;
    }

    private static void record(CommandSyntaxException e, CommandSyntaxException[] furthestError) {
        if (furthestError[0] == null || e.getCursor() > furthestError[0].getCursor()) {
            furthestError[0] = e;
        }
    }
}
