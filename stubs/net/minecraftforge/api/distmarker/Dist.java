// Stand-in for Forge's Dist (Forge is not available here): the physical side, client or dedicated server.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
