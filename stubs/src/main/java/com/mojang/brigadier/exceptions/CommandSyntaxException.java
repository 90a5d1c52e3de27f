// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (the host is not served here).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, false, false);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String text = message.getString();
        // The whole input is appended, whereas Brigadier shows at most ten characters before the
        // cursor followed by <--[HERE].
        return input == null || cursor < 0 ? text : text + " at position " + cursor + ": " + input;
    }

    public int getCursor() {
        return cursor;
    }
}
