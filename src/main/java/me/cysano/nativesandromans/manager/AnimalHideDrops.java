/*
 * Adds a chance-based hide or pelt drop when certain animals die; its single LivingDropsEvent
 * parameter suits it to serve as that event's handler. addDrops skips cancelled events, levels
 * where f_46443_ is set, and TamableAnimals for which m_21824_ is true. It picks a hide name and
 * chance from the entity type's registry path, rolls against the chance, and appends an ItemEntity
 * if ModItems.animalHide returns a non-empty stack.
 */
package me.cysano.nativesandromans.manager;

import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class AnimalHideDrops {
    private AnimalHideDrops() {
    }

    public static void addDrops(LivingDropsEvent event) {
        if (event.isCanceled() || event.getEntity().m_9236_().f_46443_) {
            return;
        }
        LivingEntity animal = event.getEntity();
        if (animal instanceof TamableAnimal tameable && tameable.m_21824_()) {
            return;
        }
        // An entity type without a registry key gets no drop.
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(animal.m_6095_());
        if (key == null) {
            return;
        }
        // Only the path is tested, so matching names from any namespace qualify, e.g. a path
        // grizzly_bear maps to bear_hide.
        String path = key.m_135815_();
        String hide = null;
        float chance = 0.0F;

        // Order matters: more specific names are matched before the generic bear/lion patterns.
        if (path.equals("polar_bear") || path.contains("polar_bear")) {
            hide = "polar_bear_hide";
            chance = 0.80F;
        } else if (path.contains("black_bear") || path.contains("blackbear")) {
            hide = "black_bear_hide";
            chance = 0.72F;
        } else if (path.contains("lioness")) {
            hide = "lioness_pelt";
            chance = 0.70F;
        } else if (path.equals("lion") || path.endsWith("_lion") || path.startsWith("lion_")) {
            hide = "lion_pelt";
            chance = 0.72F;
        } else if (path.equals("giraffe") || path.contains("giraffe")) {
            hide = "giraffe_pelt";
            chance = 0.78F;
        } else if (path.contains("grizzly") || path.equals("bear") || path.endsWith("_bear")) {
            hide = "bear_hide";
            chance = 0.70F;
        }

        // A roll below the chance drops the hide: with chance 0.72 a roll of 0.5 passes and 0.8
        // does not; unmatched paths keep hide null and never drop.
        if (hide == null || animal.m_217043_().m_188501_() >= chance) {
            return;
        }
        ItemStack stack = ModItems.animalHide(hide);
        // An empty stack from ModItems.animalHide ends here without a drop.
        if (stack.m_41619_()) {
            return;
        }
        // The drop spawns at the animal's coordinates in its own level, alongside the event's
        // other drops.
        event.getDrops().add(new ItemEntity(animal.m_9236_(), animal.m_20185_(), animal.m_20186_(), animal.m_20189_(), stack));
    }
}
