/*
 * Caches one armor model per RomanCraft armor-model provider and hands it back instead of running
 * the provider again. The HEAD hook has two cases. For entities the render-performance check marks
 * as simple, it short-circuits to the default model. Once a cache exists, it re-poses the cached
 * model from the default and returns it. The RETURN hook fills the cache from the first model the
 * provider itself returned. Because one cached model serves every entity that uses that provider,
 * it has to be refreshed on each call before it is returned.
 */
package me.cysano.nativesandromans.mixin;

import me.cysano.nativesandromans.client.ArmorModelPose;
import me.cysano.nativesandromans.client.NpcRenderPerf;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = {
        "net.mcreator.romancraft.item.AgenItem$Helmet$1",
        "net.mcreator.romancraft.item.AlbusTunicaItem$Chestplate$1",
        "net.mcreator.romancraft.item.AquiliferItem$Helmet$1",
        "net.mcreator.romancraft.item.CaeruleusTunicaItem$Chestplate$1",
        "net.mcreator.romancraft.item.CaligaeItem$Boots$1",
        "net.mcreator.romancraft.item.CanusTunicaItem$Chestplate$1",
        "net.mcreator.romancraft.item.CoolusItem$Helmet$1",
        "net.mcreator.romancraft.item.CoronaLaureiBronzeItem$Helmet$1",
        "net.mcreator.romancraft.item.CoronaLaureiLeafItem$Helmet$1",
        "net.mcreator.romancraft.item.CoronaMuralisItem$Helmet$1",
        "net.mcreator.romancraft.item.CoronaNavalisItem$Helmet$1",
        "net.mcreator.romancraft.item.CoronaRadiataItem$Helmet$1",
        "net.mcreator.romancraft.item.CoronaVallarisItem$Helmet$1",
        "net.mcreator.romancraft.item.CuirassMasculataItem$Chestplate$1",
        "net.mcreator.romancraft.item.CuirassPlumataItem$Chestplate$1",
        "net.mcreator.romancraft.item.FlavusTunicaItem$Chestplate$1",
        "net.mcreator.romancraft.item.GreavesItem$Boots$1",
        "net.mcreator.romancraft.item.ImperialGallicCenturionesFrontItem$Helmet$1",
        "net.mcreator.romancraft.item.ImperialGallicCenturionesItem$Helmet$1",
        "net.mcreator.romancraft.item.ImperialGallicItem$Helmet$1",
        "net.mcreator.romancraft.item.ImperialItalicAquiliferBearItem$Helmet$1",
        "net.mcreator.romancraft.item.ImperialItalicCenturionesFrontItem$Helmet$1",
        "net.mcreator.romancraft.item.ImperialItalicCenturionesItem$Helmet$1",
        "net.mcreator.romancraft.item.ImperialItalicItem$Helmet$1",
        "net.mcreator.romancraft.item.ImperialItalicLegatusFrontItem$Helmet$1",
        "net.mcreator.romancraft.item.ImperialItalicLegatusItem$Helmet$1",
        "net.mcreator.romancraft.item.IntercisaCenturioItem$Helmet$1",
        "net.mcreator.romancraft.item.IntercisaItem$Helmet$1",
        "net.mcreator.romancraft.item.LoricaHamataAquiliferBearItem$Chestplate$1",
        "net.mcreator.romancraft.item.LoricaHamataCenturioItem$Chestplate$1",
        "net.mcreator.romancraft.item.LoricaHamataItem$Chestplate$1",
        "net.mcreator.romancraft.item.LoricaHamataSigniferBearItem$Chestplate$1",
        "net.mcreator.romancraft.item.LoricaHamataVexillariusWolfItem$Chestplate$1",
        "net.mcreator.romancraft.item.LoricaMasculataItem$Chestplate$1",
        "net.mcreator.romancraft.item.LoricaPlumataCenturioItem$Chestplate$1",
        "net.mcreator.romancraft.item.LoricaPlumataItem$Chestplate$1",
        "net.mcreator.romancraft.item.LoricaSegmentataCenturioItem$Chestplate$1",
        "net.mcreator.romancraft.item.LoricaSegmentataItem$Chestplate$1",
        "net.mcreator.romancraft.item.LoricaSegmentataLegatusItem$Chestplate$1",
        "net.mcreator.romancraft.item.LoricaSquamataCenturioItem$Chestplate$1",
        "net.mcreator.romancraft.item.LoricaSquamataItem$Chestplate$1",
        "net.mcreator.romancraft.item.MontefortinoItem$Helmet$1",
        "net.mcreator.romancraft.item.MontifortinoItem$Helmet$1",
        "net.mcreator.romancraft.item.MurmilloItem$Helmet$1",
        "net.mcreator.romancraft.item.PortItem$Helmet$1",
        "net.mcreator.romancraft.item.PurpureusTunicaItem$Chestplate$1",
        "net.mcreator.romancraft.item.RuberTunicaItem$Chestplate$1",
        "net.mcreator.romancraft.item.ThraexItem$Helmet$1",
        "net.mcreator.romancraft.item.TunicaItem$Chestplate$1",
        "net.mcreator.romancraft.item.VexillariusItem$Helmet$1"
}, remap = false)
public abstract class RomanCraftArmorModelCacheMixin {
    // Held per provider instance, not per entity. It stays null until the provider's own method
    // has returned a non-null model once.
    @Unique
    private HumanoidModel<?> nativesandromans$cachedModel;

    @Inject(method = "getHumanoidArmorModel", at = @At("HEAD"), cancellable = true, remap = false)
    private void nativesandromans$reuseModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
            HumanoidModel<?> defaultModel, CallbackInfoReturnable<HumanoidModel<?>> cir) {
        // This check comes before the cache so simple-armor entities never get the custom model.
        // Cancelling here also skips the RETURN hook, so this path never fills the cache.
        if (NpcRenderPerf.shouldUseSimpleArmor(entity)) {
            cir.setReturnValue(defaultModel);
            return;
        }
        // With no cache yet, the provider runs normally so the RETURN hook can capture its model.
        if (nativesandromans$cachedModel == null) {
            return;
        }

        // The pose is copied from the default model because the shared cached model may still hold
        // the previous entity's pose.
        ArmorModelPose.copy(defaultModel, nativesandromans$cachedModel);
        // This field depends on the entity as well, so it is refreshed from the current entity on
        // every reuse.
        nativesandromans$cachedModel.f_102610_ = entity.m_6162_();
        cir.setReturnValue(nativesandromans$cachedModel);
    }

    // Reached only when the HEAD hook did not cancel, that is, while the cache is still empty and
    // the entity is not marked simple.
    @Inject(method = "getHumanoidArmorModel", at = @At("RETURN"), remap = false)
    private void nativesandromans$rememberModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
            HumanoidModel<?> defaultModel, CallbackInfoReturnable<HumanoidModel<?>> cir) {
        // Only the first model is kept. If the provider returned null, the cache stays empty and
        // the next call tries again.
        if (nativesandromans$cachedModel == null) {
            nativesandromans$cachedModel = cir.getReturnValue();
        }
    }
}
