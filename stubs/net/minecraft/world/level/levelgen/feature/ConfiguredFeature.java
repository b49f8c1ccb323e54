// Stand-in for Minecraft's ConfiguredFeature (the game is not available here): a feature with its settings, read from data/<ns>/worldgen/configured_feature/<path>.json.
package net.minecraft.world.level.levelgen.feature;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F f_65377_, FC f_65378_) {
    private static final Map<ResourceLocation, ConfiguredFeature<?, ?>> LOADED = new HashMap<>();

    public boolean m_224953_(WorldGenLevel level, RandomSource random, BlockPos origin) {
        return f_65377_.m_225028_(f_65378_, level, random, origin);
    }

    /**
     * The configured feature under the key, read from its data file on the classpath; null when there is no file or
     * its feature type is not registered. Only features without settings ("config": {}) can be read here.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized ConfiguredFeature<?, ?> byKey(ResourceKey<ConfiguredFeature<?, ?>> key) {
        ResourceLocation id = key.m_135782_();
        if (LOADED.containsKey(id)) return LOADED.get(id);
        String path = "data/" + id.m_135827_() + "/worldgen/configured_feature/" + id.m_135815_() + ".json";
        ConfiguredFeature<?, ?> result = null;
        try (InputStream in = ConfiguredFeature.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
                Feature<?> feature = ForgeRegistries.FEATURES.containsKey(type) ? ForgeRegistries.FEATURES.getValue(type) : null;
                JsonObject config = json.has("config") ? json.getAsJsonObject("config") : new JsonObject();
                if (feature != null && config.size() == 0) {
                    result = new ConfiguredFeature(feature, NoneFeatureConfiguration.f_67816_);
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
        LOADED.put(id, result);
        return result;
    }
}
