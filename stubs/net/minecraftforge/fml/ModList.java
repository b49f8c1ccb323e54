// Stand-in for Forge's ModList (Forge is not available here): the mods present in this host, this mod and the stand-ins.
package net.minecraftforge.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList(Set.of(
            "minecraft", "forge", "nativesandromans", "recruits", "workers", "mapmod", "luckperms",
            "antiquelegacy", "magistuarmory", "romancraft", "slavicarmory", "vinery",
            "livestockxrecruits", "dragnlivestock"));

    private final Set<String> mods;

    private ModList(Set<String> mods) {
        this.mods = mods;
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}
