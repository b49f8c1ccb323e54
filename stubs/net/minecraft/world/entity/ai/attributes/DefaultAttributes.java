// Stand-in for Minecraft's DefaultAttributes (the game is not available here): each living entity type's attribute supplier, as the entity-attribute step fills it.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {}

    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier != null) return supplier;
        if (type == EntityType.f_20532_) return Player.m_36340_().m_22265_();
        return Mob.m_21552_().m_22266_(Attributes.f_22281_).m_22265_();
    }

    /** The host's entity-attribute step (Forge's EntityAttributeCreationEvent) hands each type's supplier in here. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
