/*
 * Registers the mod's single custom mob effect, spirit vision, under the id
 * nativesandromans:spirit_vision.
 */
package me.cysano.nativesandromans.registry;

import me.cysano.nativesandromans.effect.SpiritVisionEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Custom {@link MobEffect}s.
 */
public final class ModEffects {

    private ModEffects() {
    }

    /**
     * SpiritVisionEffect::new serves as the supplier, so its constructor takes no arguments and
     * runs only when Forge registers mob effects.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "nativesandromans");

    /**
     * Spirit vision (see {@link SpiritVisionEffect}).
     */
    public static final RegistryObject<MobEffect> SPIRIT_VISION =
            EFFECTS.register("spirit_vision", SpiritVisionEffect::new);
}
