// Stand-in for Minecraft's ArmorItem (the game is not available here): armour for one slot with its defence modifiers.
package net.minecraft.world.item;

import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ArmorItem extends Item implements Equipable {
    protected final Type f_265916_;
    protected final ArmorMaterial f_40379_;
    private final int defense;
    private final float toughness;
    private final float knockbackResistance;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    /**
     * Minecraft's ArmorItem constructor also registers a dispenser behaviour that puts the armour
     * on an entity in front of the dispenser. This one registers none.
     */
    public ArmorItem(ArmorMaterial material, Type type, Item.Properties properties) {
        super(properties.m_41499_(material.m_266425_(type)));
        this.f_40379_ = material;
        this.f_265916_ = type;
        this.defense = material.m_7366_(type);
        this.toughness = material.m_6651_();
        this.knockbackResistance = material.m_6649_();
        UUID uuid = type.uuid;
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.put(Attributes.f_22284_, new AttributeModifier(uuid, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22285_, new AttributeModifier(uuid, "Armor toughness", toughness, AttributeModifier.Operation.ADDITION));
        if (knockbackResistance > 0) {
            builder.put(Attributes.f_22278_, new AttributeModifier(uuid, "Armor knockback resistance", knockbackResistance,
                    AttributeModifier.Operation.ADDITION));
        }
        this.defaultModifiers = builder.build();
    }

    public Type m_266204_() {
        return f_265916_;
    }

    @Override
    public EquipmentSlot m_40402_() {
        return f_265916_.m_266308_();
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        return f_40379_.m_6230_().test(repair) || super.m_6832_(stack, repair);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return m_269277_(this, level, player, hand);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == f_265916_.m_266308_() ? defaultModifiers : super.m_7167_(slot);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet", "2AD3F246-FEE1-4E67-B886-69FD380BB150"),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate", "9F3D476D-C118-4544-8365-64846904B48E"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings", "D8499B04-0E66-4726-AB29-64469D734E0D"),
        BOOTS(EquipmentSlot.FEET, "boots", "845DB27C-C624-495F-8C9F-6020A9A58B6B");

        private final EquipmentSlot slot;
        private final String name;
        private final UUID uuid;

        Type(EquipmentSlot slot, String name, String uuid) {
            this.slot = slot;
            this.name = name;
            this.uuid = UUID.fromString(uuid);
        }

        public EquipmentSlot m_266308_() {
            return slot;
        }

        public String m_266355_() {
            return name;
        }
    }
}
