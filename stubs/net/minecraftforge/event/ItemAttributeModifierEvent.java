// Stand-in for Forge's ItemAttributeModifierEvent (Forge is not available here): the attribute modifiers a stack gives in a slot, which listeners may change.
package net.minecraftforge.event;

import java.util.Collection;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final EquipmentSlot slotType;
    private final Multimap<Attribute, AttributeModifier> originalModifiers;
    private Multimap<Attribute, AttributeModifier> modifiableModifiers;

    public ItemAttributeModifierEvent(ItemStack stack, EquipmentSlot slotType, Multimap<Attribute, AttributeModifier> modifiers) {
        this.stack = stack;
        this.slotType = slotType;
        this.originalModifiers = Multimaps.unmodifiableMultimap(modifiers);
    }

    /** The modifiers as listeners have left them (the originals when nobody changed them). */
    public Multimap<Attribute, AttributeModifier> getModifiers() {
        return modifiableModifiers == null ? originalModifiers : Multimaps.unmodifiableMultimap(modifiableModifiers);
    }

    public Multimap<Attribute, AttributeModifier> getOriginalModifiers() {
        return originalModifiers;
    }

    private Multimap<Attribute, AttributeModifier> modifiable() {
        if (modifiableModifiers == null) {
            modifiableModifiers = LinkedHashMultimap.create(originalModifiers);
        }
        return modifiableModifiers;
    }

    /**
     * Forge also offers removing a single modifier and clearing all of them; this stub has only
     * this method and removeAttribute.
     */
    public boolean addModifier(Attribute attribute, AttributeModifier modifier) {
        return modifiable().put(attribute, modifier);
    }

    public Collection<AttributeModifier> removeAttribute(Attribute attribute) {
        return modifiable().removeAll(attribute);
    }

    public EquipmentSlot getSlotType() {
        return slotType;
    }

    public ItemStack getItemStack() {
        return stack;
    }
}
