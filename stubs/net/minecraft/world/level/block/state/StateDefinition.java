// Stand-in for Minecraft's StateDefinition (the game is not available here): an owner's properties and its one state per value combination.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<List<Comparable<?>>, S> states = new HashMap<>();
    private final S any;

    private StateDefinition(O owner, Map<String, Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = properties;
        this.factory = factory;
        Map<Property<?>, Comparable<?>> first = new LinkedHashMap<>();
        for (Property<?> p : properties.values()) first.put(p, p.m_6908_().iterator().next());
        this.any = state(first);
    }

    public S m_61090_() {
        return any;
    }

    public Property<?> m_61081_(String name) {
        return properties.get(name);
    }

    /** The one state holding exactly these values (created on first use, the same instance afterwards). */
    public synchronized S state(Map<Property<?>, Comparable<?>> values) {
        List<Comparable<?>> key = new ArrayList<>();
        for (Property<?> p : properties.values()) {
            if (!values.containsKey(p)) throw new IllegalArgumentException("Missing value for " + p);
            key.add(values.get(p));
        }
        // Minecraft builds every value combination when the definition is made; here each state is
        // created on its first request.
        S s = states.get(key);
        if (s == null) {
            s = factory.apply(owner, new LinkedHashMap<>(values));
            states.put(key, s);
        }
        return s;
    }

    /** Collects the properties of an owner. */
    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                // Minecraft also rejects names outside its allowed pattern and properties with
                // fewer than two values; this stub only rejects duplicate names.
                if (properties.containsKey(p.m_61708_())) throw new IllegalArgumentException(owner + " has duplicate property " + p.m_61708_());
                properties.put(p.m_61708_(), p);
            }
            return this;
        }

        public StateDefinition<O, S> m_61101_(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
