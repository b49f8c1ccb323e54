// Stand-in for Forge's ForgeRegistries (Forge is not available here): the registries the mod reads, with the vanilla entries it names.
package net.minecraftforge.registries;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>("block", () -> Blocks.f_50016_);
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>("item", () -> Items.f_41852_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>("entity_type", () -> EntityType.f_20510_);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>("block_entity_type", null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = new ForgeRegistry<>("menu", null);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>("sound_event", null);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>("mob_effect", null);
    public static final IForgeRegistry<Feature<?>> FEATURES = new ForgeRegistry<>("worldgen/feature", null);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = new ForgeRegistry<>("enchantment", null);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>("attribute", null);

    static {
        // The vanilla entries register themselves when their holders load. Loaded by name, because
        // a holder may be the class whose loading got here (its fields are not set yet).
        for (String holder : new String[] {
                "net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                "net.minecraft.world.entity.EntityType", "net.minecraft.world.level.block.entity.BlockEntityType",
                "net.minecraft.world.inventory.MenuType", "net.minecraft.sounds.SoundEvents",
                "net.minecraft.world.effect.MobEffects", "net.minecraft.world.level.levelgen.feature.Feature",
                "net.minecraft.world.item.enchantment.Enchantments", "net.minecraft.world.entity.ai.attributes.Attributes"}) {
            try {
                Class.forName(holder, true, ForgeRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // No stand-in holds vanilla entries of this kind.
            }
        }
    }

    private ForgeRegistries() {}
}
