// Stand-in for Forge's ForgeMod (Forge is not available here): the attributes Forge adds, here the entity reach.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ForgeMod {
    private static final ResourceLocation ENTITY_REACH_ID = new ResourceLocation("forge", "entity_reach");

    static {
        // Registers the attribute directly when the class loads, unless it is already present,
        // while Forge registers it through its deferred registry.
        if (!ForgeRegistries.ATTRIBUTES.containsKey(ENTITY_REACH_ID)) {
            ForgeRegistries.ATTRIBUTES.register(ENTITY_REACH_ID, new RangedAttribute("forge.entity_reach", 3.0D, 0.0D, 1024.0D));
        }
    }

    public static final RegistryObject<Attribute> ENTITY_REACH = RegistryObject.create(ENTITY_REACH_ID, ForgeRegistries.ATTRIBUTES);

    private ForgeMod() {}
}
