/*
 * Declares the mod's blocks as lazy suppliers on one DeferredRegister: the command table and
 * ritual altar, the olive log, planks, leaves and sapling, and two connected gates. Each supplier
 * builds its block from a fresh properties chain only when Forge runs block registration. The
 * RegistryObject fields are how other registries, such as ModBlockEntities, reach the finished
 * instances.
 */
package me.cysano.nativesandromans.registry;

import me.cysano.nativesandromans.block.CommandTableBlock;
import me.cysano.nativesandromans.block.ConnectedGateBlock;
import me.cysano.nativesandromans.block.RitualAltarBlock;
import me.cysano.nativesandromans.world.OliveTreeGrower;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {

    private ModBlocks() {
    }

    /**
     * Calling get() on any field below throws until Forge has registered this register's entries,
     * so code reading these blocks must run after block registration.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "nativesandromans");

    /**
     * The table and altar use their own block classes, and ModBlockEntities binds a block entity
     * type to each of these two objects by calling get().
     */
    public static final RegistryObject<Block> COMMAND_TABLE = BLOCKS.register("command_table",
            () -> new CommandTableBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60978_(2.5F)
                    .m_60918_(SoundType.f_56736_)));

    public static final RegistryObject<Block> RITUAL_ALTAR = BLOCKS.register("ritual_altar",
            () -> new RitualAltarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60913_(3.5F, 8.0F)
                    .m_60918_(SoundType.f_56742_)));

    // Olive tree: log, planks, leaves and sapling.
    public static final RegistryObject<Block> OLIVE_LOG = BLOCKS.register("olive_log",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60978_(2.0F)
                    .m_60918_(SoundType.f_56736_)));

    public static final RegistryObject<Block> OLIVE_PLANKS = BLOCKS.register("olive_planks",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60913_(2.0F, 3.0F)
                    .m_60918_(SoundType.f_56736_)));

    /**
     * The three trailing predicates ignore their arguments and return false for every state, level
     * and position; the first of them also ignores the entity type.
     */
    public static final RegistryObject<Block> OLIVE_LEAVES = BLOCKS.register("olive_leaves",
            () -> new LeavesBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283915_)
                    .m_60978_(0.2F)
                    .m_60977_()
                    .m_60918_(SoundType.f_56740_)
                    .m_60955_()
                    .m_60922_((state, level, pos, entityType) -> false)
                    .m_60960_((state, level, pos) -> false)
                    .m_60971_((state, level, pos) -> false)));

    /**
     * A new OliveTreeGrower is built inside the supplier, so it exists only once block
     * registration runs, and it is passed to the SaplingBlock constructor as the sapling's grower.
     */
    public static final RegistryObject<Block> OLIVE_SAPLING = BLOCKS.register("olive_sapling",
            () -> new SaplingBlock(new OliveTreeGrower(), BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283915_)
                    .m_60910_()
                    .m_60977_()
                    .m_60966_()
                    .m_60918_(SoundType.f_56740_)));

    // Connected gates (see ConnectedGateBlock).
    public static final RegistryObject<Block> OAK_GATE = BLOCKS.register("oak_gate",
            () -> new ConnectedGateBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60913_(4.0F, 5.0F)
                    .m_60918_(SoundType.f_56736_)
                    .m_60955_()));

    /**
     * This uses the same ConnectedGateBlock class as OAK_GATE, so the two gates differ only in
     * these properties: map colour, sound and numbers, plus the extra m_60999_() call that the oak
     * gate lacks.
     */
    public static final RegistryObject<Block> IRON_PORTCULLIS = BLOCKS.register("iron_portcullis",
            () -> new ConnectedGateBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(4.0F, 10.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60999_()
                    .m_60955_()));
}
