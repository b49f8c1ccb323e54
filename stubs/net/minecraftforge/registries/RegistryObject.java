// Stand-in for Forge's RegistryObject (Forge is not available here): a deferred entry's id, and its value once the register step has run.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final IForgeRegistry<? super T> registry;
    private T value;

    RegistryObject(ResourceLocation name, IForgeRegistry<? super T> registry) {
        this.name = name;
        this.registry = registry;
    }

    /** The entry registered (or to be registered) under that id, looked up when asked for. */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return new RegistryObject<>(name, registry);
    }

    void updateValue(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private T lookup() {
        if (value == null && registry.containsKey(name)) value = (T) registry.getValue(name);
        return value;
    }

    @Override
    public T get() {
        T found = lookup();
        if (found == null) throw new NullPointerException("Registry Object not present: " + name);
        return found;
    }

    public ResourceLocation getId() {
        return name;
    }

    public boolean isPresent() {
        return lookup() != null;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
