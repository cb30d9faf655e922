// Stand-in for Brigadier's CommandDispatcher (not available here): only what this project calls.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * A tree of commands. A line is read word by word from the root: a literal child matches its own
 * word (and is tried before the argument children), an argument child reads its value with its
 * type; words are split by single spaces. The command of the node where the line ends is run.
 * Nodes whose requirement the source fails are left out, as if absent.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line (no leading slash) and runs its command; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> last = walk(root, new StringReader(input), source, arguments);
        if (last == root || last.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        return last.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Reads on from the node at the reader's cursor and returns the node where the line ends.
     * Tries the children that fit in turn; the first error met is thrown when none reads the rest.
     */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            return node;
        }
        String input = reader.getString();
        if (node != root) {
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                        input, reader.getCursor());
            }
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> candidates = candidates(node, reader, source);
        CommandSyntaxException firstError = null;
        for (CommandNode<S> child : candidates) {
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(childReader, childArguments);
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw new CommandSyntaxException(
                            "Expected whitespace to end one argument, but found trailing data",
                            input, childReader.getCursor());
                }
                CommandNode<S> last = walk(child, childReader, source, childArguments);
                arguments.clear();
                arguments.putAll(childArguments);
                reader.setCursor(childReader.getCursor());
                return last;
            } catch (CommandSyntaxException e) {
                if (firstError == null) {
                    firstError = e;
                }
            }
        }
        if (firstError != null) {
            throw firstError;
        }
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command",
                input, start);
    }

    /** The usable children to try here: the literals whose word is at the cursor, or else the arguments. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader, S source) {
        List<CommandNode<S>> literals = new ArrayList<>();
        List<CommandNode<S>> others = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode) {
                if (((LiteralCommandNode<S>) child).parse(new StringReader(reader), new LinkedHashMap<>())) {
                    literals.add(child);
                }
            } else {
                others.add(child);
            }
        }
        return literals.isEmpty() ? others : literals;
    }
}
