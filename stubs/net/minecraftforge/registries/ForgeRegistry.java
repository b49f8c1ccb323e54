// Stand-in for Forge's registry implementation (Forge is not available here): ids to entries and back, with an optional default.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    /** Every registry made, in creation order: the register step fills them in this order (see GameData). */
    static final List<ForgeRegistry<?>> ALL = Collections.synchronizedList(new ArrayList<>());

    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Supplier<V> defaultValue;

    public ForgeRegistry(Supplier<V> defaultValue) {
        this(null, defaultValue);
    }

    /** A registry named minecraft:<name>; a null or null-giving default means lookups of unknown ids give null. */
    public ForgeRegistry(String name, Supplier<V> defaultValue) {
        this.name = name == null ? null : new ResourceLocation("minecraft", name);
        this.defaultValue = defaultValue;
        ALL.add(this);
    }

    /** The registry with that name, made (without a default) when none exists yet. */
    static synchronized ForgeRegistry<?> named(ResourceLocation name) {
        ForgeRegistries.BLOCKS.getClass();
        synchronized (ALL) {
            for (ForgeRegistry<?> registry : ALL) {
                if (name.equals(registry.name)) return registry;
            }
        }
        return new ForgeRegistry<>(name.m_135815_(), null);
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) {
            throw new IllegalStateException("Duplicate registration " + key);
        }
        byKey.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public V getValue(ResourceLocation key) {
        V value = byKey.get(key);
        return value != null || defaultValue == null ? value : defaultValue.get();
    }

    @Override
    public ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byKey.values());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
