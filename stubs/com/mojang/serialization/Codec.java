// Stand-in for DataFixerUpper's Codec (not available here): reads a value from its JSON form; unit codecs always give their one value.
package com.mojang.serialization;

import java.util.function.Supplier;

import com.google.gson.JsonElement;

public interface Codec<A> {
    A decode(JsonElement input);

    static <A> Codec<A> unit(A value) {
        return input -> value;
    }

    static <A> Codec<A> unit(Supplier<A> value) {
        return input -> value.get();
    }
}
