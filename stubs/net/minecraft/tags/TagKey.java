// Stand-in for Minecraft's TagKey (the game is not available here): a named tag of a registry, with the vanilla members the mod relies on plus tag files found on the classpath.
package net.minecraft.tags;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Interns one key per registry and id, and answers membership itself: the first contains call
 * merges the built-in members with every matching data/<namespace>/tags JSON file on the
 * classpath, follows #tag references once each, and caches the result for good. The game's TagKey
 * holds no members; tags there are bound to registry entries when data packs load.
 */
public final class TagKey<T> {
    private static final Map<String, TagKey<?>> VALUES = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Set<ResourceLocation> builtIn = new HashSet<>();
    private Set<ResourceLocation> resolved;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (TagKey<T>) VALUES.computeIfAbsent(registry.m_135782_() + "#" + location, k -> new TagKey<>(registry, location));
    }

    /** Adds vanilla members (ids) to this tag; used by the tag holders. */
    TagKey<T> with(String... ids) {
        for (String id : ids) builtIn.add(new ResourceLocation(id));
        return this;
    }

    /** Whether the registry entry with this id is in the tag (vanilla members and data/<ns>/tags files). */
    public synchronized boolean contains(ResourceLocation id) {
        if (resolved == null) {
            resolved = new HashSet<>();
            resolve(this, resolved, new HashSet<>());
        }
        return resolved.contains(id);
    }

    private static void resolve(TagKey<?> tag, Set<ResourceLocation> out, Set<TagKey<?>> seen) {
        if (!seen.add(tag)) return;
        out.addAll(tag.builtIn);
        String dir = folder(tag.registry.m_135782_().m_135815_());
        String path = "data/" + tag.location.m_135827_() + "/tags/" + dir + "/" + tag.location.m_135815_() + ".json";
        try {
            Enumeration<java.net.URL> files = TagKey.class.getClassLoader().getResources(path);
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (v.startsWith("#")) {
                            resolve(m_203882_(tag.registry, new ResourceLocation(v.substring(1))), out, seen);
                        } else {
                            out.add(new ResourceLocation(v));
                        }
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read tag file " + path, e);
        }
    }

    private static String folder(String registry) {
        return switch (registry) {
            case "block" -> "blocks";
            case "item" -> "items";
            case "entity_type" -> "entity_types";
            case "fluid" -> "fluids";
            case "game_event" -> "game_events";
            default -> registry;
        };
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
