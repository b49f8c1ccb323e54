/*
 * Keeps the client's chosen number of formation line ranks, starting at 1.
 */
package me.cysano.nativesandromans.client;

import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientFormationPreferences {
    private static int lineRanks = 1;

    public static int getLineRanks() {
        return lineRanks;
    }

    public static void setLineRanks(int ranks) {
        // Mth.m_14045_ is given bounds 1 and 20; the lower bound matches the default of 1.
        lineRanks = Mth.m_14045_(ranks, 1, 20);
    }

    private ClientFormationPreferences() {
    }
}
