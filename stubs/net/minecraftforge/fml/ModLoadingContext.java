// Stand-in for Forge's ModLoadingContext (Forge is not available here): the loading mod's configs, loaded with their defaults when registered.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private static final String MOD_ID = "nativesandromans";
    private final List<ModConfig> configs = new ArrayList<>();

    private ModLoadingContext() {}

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, MOD_ID + "-" + type.extension() + ".toml");
    }

    public synchronized void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        for (ModConfig config : configs) {
            if (config.getFileName().equals(fileName)) {
                throw new IllegalStateException("Config file " + fileName + " is already registered");
            }
        }
        configs.add(new ModConfig(type, spec, fileName));
        // Forge loads a mod's configs right after construction; no file is read here, so the defaults stand.
        spec.load();
    }
}
