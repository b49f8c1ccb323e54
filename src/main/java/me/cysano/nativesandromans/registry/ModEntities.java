/*
 * Registers five entity types: the NPC, the nation banner, and three entities for the tomahawk,
 * pilum and animal hide. Each type is assembled from a builder chain inside its supplier. The
 * string passed at the end of each chain equals that type's registered id.
 */
package me.cysano.nativesandromans.registry;

import me.cysano.nativesandromans.entity.AnimalHideEntity;
import me.cysano.nativesandromans.entity.NationBannerEntity;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.entity.PilumEntity;
import me.cysano.nativesandromans.entity.TomahawkEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {

    /**
     * Ids are namespaced, so the NPC type becomes nativesandromans:npc, and each RegistryObject
     * here resolves only after Forge registers entity types.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "nativesandromans");

    /**
     * Only the NPC is placed in MobCategory.CREATURE; the other four types use MISC.
     */
    public static final RegistryObject<EntityType<NpcEntity>> NPC = ENTITY_TYPES.register("npc",
            () -> EntityType.Builder.m_20704_(NpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(64)
                    .m_20717_(3)
                    .m_20712_("npc")
    );

    /**
     * This has the same chain shape as the NPC, but with MobCategory.MISC and different builder
     * numbers; ANIMAL_HIDE below repeats this pattern on a single line.
     */
    public static final RegistryObject<EntityType<NationBannerEntity>> NATION_BANNER = ENTITY_TYPES.register("nation_banner",
            () -> EntityType.Builder.m_20704_(NationBannerEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 3.0F)
                    .m_20702_(64)
                    .m_20717_(10)
                    .m_20712_("nation_banner")
    );

    /**
     * The tomahawk and pilum are the only types that call setShouldReceiveVelocityUpdates(true),
     * so clients keep receiving their motion while they fly.
     */
    public static final RegistryObject<EntityType<TomahawkEntity>> TOMAHAWK = ENTITY_TYPES.register("tomahawk",
            () -> EntityType.Builder.m_20704_(TomahawkEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(64)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .m_20712_("tomahawk")
    );

    // Roman pilum (thrown spear).
    public static final RegistryObject<EntityType<PilumEntity>> PILUM = ENTITY_TYPES.register("pilum",
            () -> EntityType.Builder.m_20704_(PilumEntity::new, MobCategory.MISC)
                    .m_20699_(0.35F, 0.35F)
                    .m_20702_(64)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .m_20712_("pilum")
    );

    // Animal hide entity.
    public static final RegistryObject<EntityType<AnimalHideEntity>> ANIMAL_HIDE = ENTITY_TYPES.register("animal_hide", () -> EntityType.Builder.m_20704_(AnimalHideEntity::new, MobCategory.MISC).m_20699_(1.0f, 1.0f).m_20702_(64).m_20717_(10).m_20712_("animal_hide"));
}
