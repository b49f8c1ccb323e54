// Stand-in for Brigadier's built-in exceptions (the library is not available here): the parser's and dispatcher's own errors.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * Brigadier keeps these exception types private and hands them out through methods of a provider
 * reached from CommandSyntaxException, and has many more of them; this stub exposes a few as
 * public static fields.
 */
public final class BuiltInExceptions {
    private BuiltInExceptions() {}

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String prefix, String suffix) {
        return new DynamicCommandExceptionType(value -> new LiteralMessage(prefix + value + suffix));
    }

    private static Dynamic2CommandExceptionType bound(String kind, String side) {
        return new Dynamic2CommandExceptionType((found, limit) ->
                new LiteralMessage(kind + " must not be " + side + " than " + limit + ", found " + found));
    }

    public static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = bound("Integer", "less");
    public static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = bound("Integer", "more");
    public static final Dynamic2CommandExceptionType DOUBLE_TOO_LOW = bound("Double", "less");
    public static final Dynamic2CommandExceptionType DOUBLE_TOO_HIGH = bound("Double", "more");
    public static final DynamicCommandExceptionType LITERAL_INCORRECT = dynamic("Expected literal ", "");
    public static final SimpleCommandExceptionType READER_EXPECTED_START_OF_QUOTE = simple("Expected quote to start a string");
    public static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE = simple("Unclosed quoted string");
    public static final DynamicCommandExceptionType READER_INVALID_ESCAPE = dynamic("Invalid escape sequence '", "' in quoted string");
    public static final DynamicCommandExceptionType READER_INVALID_INT = dynamic("Invalid integer '", "'");
    public static final SimpleCommandExceptionType READER_EXPECTED_INT = simple("Expected integer");
    public static final DynamicCommandExceptionType READER_INVALID_DOUBLE = dynamic("Invalid double '", "'");
    public static final SimpleCommandExceptionType READER_EXPECTED_DOUBLE = simple("Expected double");
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = simple("Unknown command");
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    public static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");
    public static final DynamicCommandExceptionType DISPATCHER_PARSE_EXCEPTION = dynamic("Could not parse command: ", "");
}
