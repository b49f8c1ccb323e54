/*
 * Wires the mod into Forge at construction: each deferred register is attached to the mod event
 * bus, listeners for common setup and entity attribute creation are added, and a common and a
 * client config spec are registered. The setup listener then registers the network channel and
 * validates the nation, equipment and ritual data, while the attribute listener gives the NPC
 * entity type its attribute set.
 */
package me.cysano.nativesandromans;

import me.cysano.nativesandromans.data.NationEquipment;
import me.cysano.nativesandromans.data.NationProfileRegistry;
import me.cysano.nativesandromans.data.RitualRegistry;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModBlockEntities;
import me.cysano.nativesandromans.registry.ModBlocks;
import me.cysano.nativesandromans.registry.ModEffects;
import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModFeatures;
import me.cysano.nativesandromans.registry.ModItems;
import me.cysano.nativesandromans.registry.ModMenuTypes;
import me.cysano.nativesandromans.registry.ModSounds;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's entry point: registers its registries, configs, network channel and NPC attributes.
 */
@Mod("nativesandromans")
public final class NativesAndRomans {
    public NativesAndRomans() {
        // Deferred registers create their entries when the mod bus fires its registry events, so
        // each one must be attached here, in the constructor, before those events run.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModItems.CREATIVE_TABS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModMenuTypes.MENU_TYPES.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        ModFeatures.FEATURES.register(modBus);
        modBus.addListener(this::commonSetup);
        // Every living entity type the mod registers needs its default attributes supplied through
        // this event.
        modBus.addListener(this::createAttributes);

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, GameplayConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientPerfConfig.SPEC);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Bad data fails the load here rather than later in a player's hands.
        event.enqueueWork(() -> {
            // enqueueWork runs this block on the main thread after the parallel setup phase, so
            // the channel registration and the validation of static registries do not race other
            // mods' setup.
            NpcNetworking.register();
            NationProfileRegistry.validateAll();
            NationEquipment.validateAll();
            RitualRegistry.validateAll();
        });
    }

    private void createAttributes(EntityAttributeCreationEvent event) {
        // The NPC type is already filled by the entity register attached in the constructor; the
        // builder from NpcEntity is built and stored under that type.
        event.put(ModEntities.NPC.get(), NpcEntity.createAttributes().m_22265_());
    }
}
