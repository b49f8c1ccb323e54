// Stand-in for Minecraft's Holder (the game is not available here): a registry entry with its key and tags.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();

    Optional<ResourceKey<T>> m_203543_();

    default boolean m_203656_(TagKey<T> tag) {
        return m_203543_().map(k -> tag.contains(k.m_135782_())).orElse(false);
    }

    static <T> Holder<T> m_205709_(T value) {
        return new Direct<>(value, null);
    }

    /** A holder bound to its value and, when it is a registry entry, to its key. */
    record Direct<T>(T value, ResourceKey<T> key) implements Holder<T> {
        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.ofNullable(key);
        }
    }
}
