// Stand-in for Minecraft's MobEffect (the game is not available here): an effect kind with its category, colour and registry-based name.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** Whether the effect acts on this tick; the plain effects here act only through their presence. */
    public boolean m_6584_(int duration, int amplifier) { return false; }

    public void m_6742_(LivingEntity entity, int amplifier) {}

    public String m_19481_() {
        if (descriptionId == null) {
            ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(this);
            descriptionId = key == null ? "effect.unregistered" : "effect." + key.m_135827_() + "." + key.m_135815_();
        }
        return descriptionId;
    }
}
