// Stand-in for Minecraft's AttributeInstance (the game is not available here): a base value with modifiers, combined as the game does.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public void m_22100_(double value) { this.baseValue = value; }

    @Nullable
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    public Collection<AttributeModifier> m_22104_(AttributeModifier.Operation operation) {
        return modifiers.values().stream().filter(m -> m.m_22217_() == operation).toList();
    }

    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /**
     * Same as a transient add here; vanilla also keeps permanent modifiers apart so they are saved
     * with the entity.
     */
    public void m_22118_(AttributeModifier modifier) { m_22125_(modifier); }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    public double m_22135_() {
        double value = baseValue;
        for (AttributeModifier m : m_22104_(AttributeModifier.Operation.ADDITION)) value += m.m_22218_();
        double result = value;
        for (AttributeModifier m : m_22104_(AttributeModifier.Operation.MULTIPLY_BASE)) result += value * m.m_22218_();
        for (AttributeModifier m : m_22104_(AttributeModifier.Operation.MULTIPLY_TOTAL)) result *= 1.0 + m.m_22218_();
        return attribute.m_6740_(result);
    }
}
