// Stand-in for Brigadier's ParsedArgument (the library is not available here): a parsed value and where it stood.
package com.mojang.brigadier.context;

public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.range = new StringRange(start, end);
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
