/*
 * Hooks the mod into client rendering from the mod bus. Menu types are bound to their screen
 * constructors, and entity and block entity renderers are registered. Model layer locations are
 * paired with the methods that build their meshes, and extra render layers are added to the player
 * and recruit renderers. Forge fires each of these events once during client load, and a renderer
 * can only bake a layer whose location was registered in registerLayers.
 */
package me.cysano.nativesandromans.client;

import com.talhanation.recruits.client.render.RecruitHumanRenderer;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.List;

import me.cysano.nativesandromans.gui.ReforgeScreen;
import me.cysano.nativesandromans.gui.TradeScreen;
import me.cysano.nativesandromans.registry.ModBlockEntities;
import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModMenuTypes;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * The mod's client setup on the mod bus: renderers, model layers, the layers added to the player
 * renderers, and the menu screens. The client config is registered by the mod class.
 */
@Mod.EventBusSubscriber(modid = "nativesandromans", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientSetup {
    /**
     * Only static event handlers live here, so no instance is made.
     */
    private ClientSetup() {
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // MenuScreens' map is not thread-safe, so the screens are bound on the main thread.
        event.enqueueWork(() -> {
            // A menu opened on the server shows on the client through the screen constructor bound
            // to its type; a menu type with no binding opens no screen.
            MenuScreens.m_96206_(ModMenuTypes.TRADE_MENU.get(), TradeScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.REFORGE_MENU.get(), ReforgeScreen::new);
        });
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Factories are passed by reference; Forge calls each with a renderer context once the
        // model layers have been baked.
        event.registerEntityRenderer(ModEntities.NPC.get(), NpcEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.NATION_BANNER.get(), NationBannerRenderer::new);
        event.registerEntityRenderer(ModEntities.TOMAHAWK.get(), TomahawkRenderer::new);
        event.registerEntityRenderer(ModEntities.PILUM.get(), PilumRenderer::new);
        event.registerEntityRenderer(ModEntities.ANIMAL_HIDE.get(), AnimalHideRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.COMMAND_TABLE.get(), CommandTableRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.RITUAL_ALTAR.get(), RitualAltarRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each location is paired with a supplier of its mesh, which is built when the client
        // bakes models rather than here.
        event.registerLayerDefinition(PeltModel.LAYER, PeltModel::createBodyLayer);
        event.registerLayerDefinition(NationBannerModel.LAYER, NationBannerModel::createBodyLayer);
        event.registerLayerDefinition(MayanHelmetModel.LAYER, MayanHelmetModel::createBodyLayer);
        // The Mayan body pieces have the jaguar set's plain shape.
        event.registerLayerDefinition(MayanArmorModel.CHEST, JaguarAztecArmorModel::chestLayer);
        event.registerLayerDefinition(MayanArmorModel.LEGS, JaguarAztecArmorModel::leggingsLayer);
        event.registerLayerDefinition(MayanArmorModel.BOOTS, JaguarAztecArmorModel::bootsLayer);

        event.registerLayerDefinition(JaguarAztecArmorModel.HELMET, JaguarAztecArmorModel::helmetLayer);
        event.registerLayerDefinition(JaguarAztecArmorModel.CHEST, JaguarAztecArmorModel::chestLayer);
        event.registerLayerDefinition(JaguarAztecArmorModel.LEGS, JaguarAztecArmorModel::leggingsLayer);
        event.registerLayerDefinition(JaguarAztecArmorModel.BOOTS, JaguarAztecArmorModel::bootsLayer);

        event.registerLayerDefinition(TeotihuacanArmorModel.HELMET, TeotihuacanArmorModel::helmetLayer);
        event.registerLayerDefinition(TeotihuacanArmorModel.CHEST, TeotihuacanArmorModel::chestLayer);
        event.registerLayerDefinition(TeotihuacanArmorModel.LEGS, TeotihuacanArmorModel::leggingsLayer);
        event.registerLayerDefinition(TeotihuacanArmorModel.BOOTS, TeotihuacanArmorModel::bootsLayer);

        event.registerLayerDefinition(NativeAmericanArmorModel.HOPEWELL_HELMET, NativeAmericanArmorModel::hopewellHelmetLayer);
        // Hopewell's chest is the only one built with chestLayer(true); Hohokam and Ciboney share
        // chestLayer(false), and all three tribes share one leggings mesh and one boots mesh.
        event.registerLayerDefinition(NativeAmericanArmorModel.HOPEWELL_CHEST, () -> NativeAmericanArmorModel.chestLayer(true));
        event.registerLayerDefinition(NativeAmericanArmorModel.HOPEWELL_LEGS, NativeAmericanArmorModel::leggingsLayer);
        event.registerLayerDefinition(NativeAmericanArmorModel.HOPEWELL_BOOTS, NativeAmericanArmorModel::bootsLayer);
        event.registerLayerDefinition(NativeAmericanArmorModel.HOHOKAM_HELMET, NativeAmericanArmorModel::hohokamHelmetLayer);
        event.registerLayerDefinition(NativeAmericanArmorModel.HOHOKAM_CHEST, () -> NativeAmericanArmorModel.chestLayer(false));
        event.registerLayerDefinition(NativeAmericanArmorModel.HOHOKAM_LEGS, NativeAmericanArmorModel::leggingsLayer);
        event.registerLayerDefinition(NativeAmericanArmorModel.HOHOKAM_BOOTS, NativeAmericanArmorModel::bootsLayer);
        event.registerLayerDefinition(NativeAmericanArmorModel.CIBONEY_HELMET, NativeAmericanArmorModel::ciboneyHelmetLayer);
        event.registerLayerDefinition(NativeAmericanArmorModel.CIBONEY_CHEST, () -> NativeAmericanArmorModel.chestLayer(false));
        event.registerLayerDefinition(NativeAmericanArmorModel.CIBONEY_LEGS, NativeAmericanArmorModel::leggingsLayer);
        event.registerLayerDefinition(NativeAmericanArmorModel.CIBONEY_BOOTS, NativeAmericanArmorModel::bootsLayer);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Without these a held banner (its item renderer skips third person) and a worn warbonnet
        // (its armour model is empty) show on no player.
        for (String skin : new String[]{"default", "slim"}) {
            // The two keys name the wide-armed and slim-armed player models; a missing renderer is
            // skipped rather than dereferenced.
            PlayerRenderer renderer = event.getSkin(skin);
            if (renderer == null) {
                continue;
            }
            // Adding both layers to each player renderer makes them draw whichever arm width a
            // player's skin uses.
            renderer.m_115326_(new BannerBearerLayer<>(renderer, event.getEntityModels()));
            renderer.m_115326_(new WarbonnetHeadLayer<>(renderer));
        }
        // HireManager puts the banner in the off hand of the standard bearers it hires.
        for (EntityType<? extends AbstractRecruitEntity> type : List.of(ModEntityTypes.RECRUIT.get(), ModEntityTypes.BOWMAN.get(), ModEntityTypes.HORSEMAN.get())) {
            // The instanceof check skips a recruit type whose renderer is absent or of another
            // class, instead of failing on a cast.
            if (event.getRenderer(type) instanceof RecruitHumanRenderer renderer) {
                renderer.m_115326_(new BannerBearerLayer<>(renderer, event.getEntityModels()));
            }
        }
    }
}
