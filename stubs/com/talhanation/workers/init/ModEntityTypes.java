// Stand-in for the Workers mod's entity types (the mod is not available here): registered as workers:<id> when first used.
package com.talhanation.workers.init;

import java.util.function.Supplier;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.workers.entities.AnimalFarmerEntity;
import com.talhanation.workers.entities.BuilderEntity;
import com.talhanation.workers.entities.CookEntity;
import com.talhanation.workers.entities.CourierEntity;
import com.talhanation.workers.entities.FarmerEntity;
import com.talhanation.workers.entities.FishermanEntity;
import com.talhanation.workers.entities.LumberjackEntity;
import com.talhanation.workers.entities.MerchantEntity;
import com.talhanation.workers.entities.MinerEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModEntityTypes {
    public static final Supplier<EntityType<FarmerEntity>> FARMER = register("farmer", FarmerEntity::new);
    public static final Supplier<EntityType<LumberjackEntity>> LUMBERJACK = register("lumberjack", LumberjackEntity::new);
    public static final Supplier<EntityType<MinerEntity>> MINER = register("miner", MinerEntity::new);
    public static final Supplier<EntityType<BuilderEntity>> BUILDER = register("builder", BuilderEntity::new);
    public static final Supplier<EntityType<FishermanEntity>> FISHERMAN = register("fisherman", FishermanEntity::new);
    public static final Supplier<EntityType<CookEntity>> COOK = register("cook", CookEntity::new);
    public static final Supplier<EntityType<AnimalFarmerEntity>> ANIMAL_FARMER = register("animal_farmer", AnimalFarmerEntity::new);
    public static final Supplier<EntityType<CourierEntity>> COURIER = register("courier", CourierEntity::new);
    public static final Supplier<EntityType<MerchantEntity>> MERCHANT = register("merchant", MerchantEntity::new);

    private ModEntityTypes() {}

    private static <T extends AbstractRecruitEntity> Supplier<EntityType<T>> register(String id, EntityType.EntityFactory<T> factory) {
        EntityType<T> type = EntityType.Builder.m_20704_(factory, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20712_(id);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("workers", id), type);
        DefaultAttributes.put(type, AbstractRecruitEntity.createAttributes().m_22265_());
        return () -> type;
    }
}
