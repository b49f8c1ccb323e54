// Stand-in for the Recruits mod's entity types (the mod is not available here): registered as recruits:<id> when first used.
package com.talhanation.recruits.init;

import java.util.function.Supplier;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.entities.BowmanEntity;
import com.talhanation.recruits.entities.HorsemanEntity;
import com.talhanation.recruits.entities.RecruitEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModEntityTypes {
    public static final Supplier<EntityType<RecruitEntity>> RECRUIT = register("recruit", RecruitEntity::new);
    public static final Supplier<EntityType<BowmanEntity>> BOWMAN = register("bowman", BowmanEntity::new);
    public static final Supplier<EntityType<HorsemanEntity>> HORSEMAN = register("horseman", HorsemanEntity::new);

    private ModEntityTypes() {}

    private static <T extends AbstractRecruitEntity> Supplier<EntityType<T>> register(String id, EntityType.EntityFactory<T> factory) {
        EntityType<T> type = EntityType.Builder.m_20704_(factory, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20712_(id);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("recruits", id), type);
        DefaultAttributes.put(type, AbstractRecruitEntity.createAttributes().m_22265_());
        return () -> type;
    }
}
