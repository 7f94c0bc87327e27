// Stand-in for Brigadier com.mojang.brigadier.arguments.StringArgumentType (not the real library): reads a string argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType {
    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
