// Stand-in for brigadier's CommandSyntaxException: input that cannot be run, with the reason.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
