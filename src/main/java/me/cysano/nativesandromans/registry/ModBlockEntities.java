/*
 * Registers block entity types for the command table and ritual altar. Each type is tied to the
 * matching ModBlocks entry through a get() call inside its supplier, so the lookup waits until the
 * block registry has been filled.
 */
package me.cysano.nativesandromans.registry;

import me.cysano.nativesandromans.block.CommandTableBlockEntity;
import me.cysano.nativesandromans.block.RitualAltarBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {

    private ModBlockEntities() {}

    /**
     * Entries get nativesandromans ids. The command_table id here shares its name with the block
     * without clashing, since the two sit in different registries.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "nativesandromans");

    public static final RegistryObject<BlockEntityType<CommandTableBlockEntity>> COMMAND_TABLE = BLOCK_ENTITIES.register(
            "command_table",
            () -> BlockEntityType.Builder.m_155273_(CommandTableBlockEntity::new,
                    new Block[]{ModBlocks.COMMAND_TABLE.get()}).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<RitualAltarBlockEntity>> RITUAL_ALTAR = BLOCK_ENTITIES.register(
            "ritual_altar",
            () -> BlockEntityType.Builder.m_155273_(RitualAltarBlockEntity::new,
                    new Block[]{ModBlocks.RITUAL_ALTAR.get()}).m_58966_(null)
    );
}
