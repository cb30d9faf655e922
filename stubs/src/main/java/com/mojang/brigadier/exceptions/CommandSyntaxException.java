// Stand-in for Brigadier's CommandSyntaxException (not available here): only what this project calls.
package com.mojang.brigadier.exceptions;

/**
 * A command line that cannot be run (unknown command, missing or bad argument), or a command
 * that refused its source. The stand-in keeps a plain message and, when known, where in the
 * input it went wrong; the constructors are for the stand-in's own use.
 */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    public String getInput() {
        return input;
    }

    /** Where in the input it went wrong, or -1. */
    public int getCursor() {
        return cursor;
    }

    /** The message, followed by the input up to where it went wrong. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int at = Math.min(cursor, input.length());
        return rawMessage + " at position " + at + ": " + input.substring(0, at) + "<--[HERE]";
    }
}
