// Stand-in for Brigadier com.mojang.brigadier.arguments.DoubleArgumentType (not the real library): reads a double argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class DoubleArgumentType {
    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }
}
