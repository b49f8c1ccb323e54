// Stand-in for Minecraft's EntityDataSerializer (the game is not available here): how a synched value is copied.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public interface EntityDataSerializer<T> {
    T m_7020_(T value);

    static <T> EntityDataSerializer<T> of(UnaryOperator<T> copy) {
        return copy::apply;
    }
}
