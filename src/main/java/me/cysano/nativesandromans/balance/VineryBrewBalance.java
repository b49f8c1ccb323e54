/*
 * Limits the strength of effects gained by using up an item from the vinery namespace. When use
 * starts, the entity's effects are recorded as amplifier and duration under its UUID in a shared
 * static map. When use finishes, that record is removed and compared with the entity's current
 * effects. Any effect that is new or stronger is replaced with one at the recorded amplifier, or
 * at 0 if it is new. A stopped use drops the record, and every handler does nothing when the
 * level's f_46443_ flag is set.
 */
package me.cysano.nativesandromans.balance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "nativesandromans")
public final class VineryBrewBalance {
    /**
     * One record per entity UUID, written on start and removed on finish or stop; a second start
     * for the same UUID overwrites the first.
     */
    private static final Map<UUID, Map<MobEffect, EffectState>> BEFORE_DRINK = new HashMap<>();

    private VineryBrewBalance() {
    }

    @SubscribeEvent
    public static void onUseStarted(LivingEntityUseItemEvent.Start event) {
        if (event.getEntity().m_9236_().f_46443_ || !isVineryItem(event)) {
            return;
        }

        Map<MobEffect, EffectState> effects = new HashMap<>();
        for (MobEffectInstance instance : event.getEntity().m_21220_()) {
            effects.put(instance.m_19544_(), new EffectState(instance.m_19564_(), instance.m_19557_()));
        }
        BEFORE_DRINK.put(event.getEntity().m_20148_(), effects);
    }

    @SubscribeEvent
    public static void onUseFinished(LivingEntityUseItemEvent.Finish event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_ || !isVineryItem(event)) {
            return;
        }

        // With no recorded start, the empty map makes every current effect count as newly granted,
        // so each one above amplifier 0 drops to 0.
        Map<MobEffect, EffectState> before = BEFORE_DRINK.remove(entity.m_20148_());
        if (before == null) {
            before = Map.of();
        }

        // The loop removes and re-adds effects on the entity, so it walks a copy rather than the
        // live collection.
        for (MobEffectInstance current : List.copyOf(entity.m_21220_())) {
            // Amplifier 0 is already the lowest value this code sets, so such effects are left
            // untouched.
            if (current.m_19564_() <= 0) {
                continue;
            }

            EffectState old = before.get(current.m_19544_());
            boolean newlyGranted = old == null;
            // Example: recorded amplifier 1 and current 2 counts as strengthened and goes back to
            // 1. A recorded effect at the same or a lower amplifier is kept, even if its duration
            // grew, since duration is not compared.
            boolean strengthened = old != null && current.m_19564_() > old.amplifier();
            if (!newlyGranted && !strengthened) {
                continue;
            }

            // The effect is swapped for one at its earlier amplifier (0 if newly granted) that keeps
            // its duration and the other three fields. For example, a drink that grants amplifier 2
            // leaves amplifier 0.
            entity.m_21195_(current.m_19544_());
            entity.m_7292_(new MobEffectInstance(
                    current.m_19544_(),
                    current.m_19557_(),
                    newlyGranted ? 0 : old.amplifier(),
                    current.m_19571_(),
                    current.m_19572_(),
                    current.m_19575_()
            ));
        }
    }

    @SubscribeEvent
    public static void onUseStopped(LivingEntityUseItemEvent.Stop event) {
        if (!event.getEntity().m_9236_().f_46443_) {
            BEFORE_DRINK.remove(event.getEntity().m_20148_());
        }
    }

    private static boolean isVineryItem(net.minecraftforge.event.entity.living.LivingEntityUseItemEvent event) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(event.getItem().m_41720_());
        // Matching is by the namespace of the item's registry key; a null key counts as no match.
        return id != null && id.m_135827_().equals("vinery");
    }

    private record EffectState(int amplifier, int duration) {
    }
}
