// Stand-in for Minecraft's AttributeSupplier (the game is not available here): the attributes an entity type has, with base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    public AttributeSupplier(Map<Attribute, Double> bases) {
        this.bases = Map.copyOf(bases);
    }

    public double m_22245_(Attribute attribute) {
        Double base = bases.get(attribute);
        if (base == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return base;
    }

    /**
     * The game's version also takes a change callback, which this one lacks; it builds a bare
     * instance from the base value alone.
     */
    @Nullable
    public AttributeInstance m_22250_(Attribute attribute) {
        Double base = bases.get(attribute);
        return base == null ? null : new AttributeInstance(attribute, base);
    }

    public static Builder m_22244_() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();

        public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.m_22082_()); }

        public Builder m_22268_(Attribute attribute, double value) {
            bases.put(attribute, value);
            return this;
        }

        public AttributeSupplier m_22265_() { return new AttributeSupplier(bases); }
    }
}
