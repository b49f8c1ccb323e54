// Stand-in for Brigadier's DoubleArgumentType (the library is not available here): a double with inclusive bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double result = reader.readDouble();
        if (result < minimum) {
            reader.setCursor(start);
            throw BuiltInExceptions.DOUBLE_TOO_LOW.createWithContext(reader, result, minimum);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw BuiltInExceptions.DOUBLE_TOO_HIGH.createWithContext(reader, result, maximum);
        }
        return result;
    }

    @Override
    public String toString() {
        // Always prints both bounds, while Brigadier's toString gives "double()" or "double(min)"
        // when the bounds are left at their defaults.
        return "double(" + minimum + ", " + maximum + ")";
    }
}
