// Stand-in for brigadier's StringArgumentType: the single-word form.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        // Unlike brigadier, which stops reading at the first disallowed character, this throws.
        if (!token.matches("[0-9A-Za-z_.+-]+")) {
            throw new CommandSyntaxException("Invalid unquoted string: " + token);
        }
        return token;
    }
}
