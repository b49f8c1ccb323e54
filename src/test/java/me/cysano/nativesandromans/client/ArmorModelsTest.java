/*
 * Checks that each armour item's client extension returns its own humanoid model and that this
 * model copies the pose of the wearer's model. wornModel takes the extension an item registers and
 * asks it for the armour model, passing in a hand-posed original from posedOriginal. Each test
 * then compares the returned model's class and a few pose fields against the values set on that
 * original. The runner boots once as a static field, so a client and its player exist before any
 * item is asked for a model.
 */
package me.cysano.nativesandromans.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;
import host.Runner;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

class ArmorModelsTest {
    static final Runner host = Runner.boot();

    /** What the armour layer does for a worn piece: asks the item's client extension for the model, handing it the wearer's posed model. */
    static HumanoidModel<?> wornModel(Item item, HumanoidModel<LivingEntity> original) {
        // initializeClient reports the extension through a callback, so a one-element array
        // catches it; if the item registers none, ext[0] stays null and the next call throws.
        IClientItemExtensions[] ext = new IClientItemExtensions[1];
        item.initializeClient(e -> ext[0] = e);
        ItemStack stack = new ItemStack(item);
        // The slot comes from casting the item to ArmorItem, so only armour items may be passed
        // in.
        return ext[0].getHumanoidArmorModel(host.client().f_91074_, stack, ((ArmorItem) item).m_40402_(), original);
    }

    static HumanoidModel<LivingEntity> posedOriginal(float headPitch) {
        // Builds a plain humanoid model from the baked layer and then marks three fields (a
        // boolean flag, the head pitch and -0.7 on a second part), so a returned model can be
        // checked for carrying them over.
        HumanoidModel<LivingEntity> original = new HumanoidModel<>(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171162_));
        original.f_102817_ = true;
        original.f_102808_.f_104203_ = headPitch;
        original.f_102811_.f_104203_ = -0.7F;
        return original;
    }

    @Test
    void everyArmourSetDrawsItsOwnModelPosedLikeTheWearer() {
        // LinkedHashMap keeps insertion order, so pieces are checked in the listed order; the
        // Mayan helmet expects its own model class, while the other three Mayan pieces share one.
        Map<RegistryObject<Item>, Class<?>> sets = new LinkedHashMap<>();
        sets.put(ModItems.MAYAN_HELMET, MayanHelmetModel.class);
        for (RegistryObject<Item> body : java.util.List.of(ModItems.MAYAN_CHESTPLATE, ModItems.MAYAN_LEGGINGS, ModItems.MAYAN_BOOTS)) {
            sets.put(body, MayanArmorModel.class);
        }
        for (RegistryObject<Item> piece : java.util.List.of(ModItems.JAGUAR_AZTEC_HELMET, ModItems.JAGUAR_AZTEC_CHESTPLATE,
                ModItems.JAGUAR_AZTEC_LEGGINGS, ModItems.JAGUAR_AZTEC_BOOTS)) {
            sets.put(piece, JaguarAztecArmorModel.class);
        }
        for (RegistryObject<Item> piece : java.util.List.of(ModItems.TEOTIHUACAN_HELMET, ModItems.TEOTIHUACAN_CHESTPLATE,
                ModItems.TEOTIHUACAN_LEGGINGS, ModItems.TEOTIHUACAN_BOOTS)) {
            sets.put(piece, TeotihuacanArmorModel.class);
        }
        for (RegistryObject<Item> piece : java.util.List.of(ModItems.HOPEWELL_HELMET, ModItems.HOPEWELL_CHESTPLATE,
                ModItems.HOPEWELL_LEGGINGS, ModItems.HOPEWELL_BOOTS, ModItems.HOHOKAM_HELMET, ModItems.HOHOKAM_CHESTPLATE,
                ModItems.HOHOKAM_LEGGINGS, ModItems.HOHOKAM_BOOTS, ModItems.CIBONEY_HELMET, ModItems.CIBONEY_CHESTPLATE,
                ModItems.CIBONEY_LEGGINGS, ModItems.CIBONEY_BOOTS)) {
            // The twelve pieces of three nations all expect the same model class.
            sets.put(piece, NativeAmericanArmorModel.class);
        }
        sets.forEach((item, modelClass) -> {
            // Each piece gets a fresh original at head pitch 0.3, and the item id becomes the
            // failure message of every assertion.
            HumanoidModel<?> model = wornModel(item.get(), posedOriginal(0.3F));
            assertInstanceOf(modelClass, model, item.getId().toString());
            assertTrue(model.f_102817_, item.getId().toString());
            assertEquals(0.3F, model.f_102808_.f_104203_, item.getId().toString());
            assertEquals(-0.7F, model.f_102811_.f_104203_, item.getId().toString());
        });
    }

    @Test
    void theMayanHelmetKeepsItsHeadPitchWithinBoundsAndTheWarbonnetDrawsNoArmour() {
        // For the same head pitch of 1.2, the Mayan helmet's model reports 0.55, while the Jaguar
        // Aztec helmet passes 1.2 through unchanged.
        assertEquals(0.55F, wornModel(ModItems.MAYAN_HELMET.get(), posedOriginal(1.2F)).f_102808_.f_104203_);
        assertEquals(1.2F, wornModel(ModItems.JAGUAR_AZTEC_HELMET.get(), posedOriginal(1.2F)).f_102808_.f_104203_);

        // For the warbonnet, the flag on both checked parts is false, so neither part is drawn.
        HumanoidModel<?> warbonnet = wornModel(ModItems.WARBONNET.get(), posedOriginal(0.0F));
        assertFalse(warbonnet.f_102808_.f_104207_);
        assertFalse(warbonnet.f_102810_.f_104207_);
    }
}
