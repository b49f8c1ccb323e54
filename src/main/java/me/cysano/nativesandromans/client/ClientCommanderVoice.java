/*
 * Holds one int voice value on the client; it is 0 until set is called, and set stores any value
 * without a range check.
 */
package me.cysano.nativesandromans.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientCommanderVoice {
    private static int current;

    private ClientCommanderVoice() {
    }

    public static int get() {
        return current;
    }

    public static void set(int voice) {
        current = voice;
    }
}
