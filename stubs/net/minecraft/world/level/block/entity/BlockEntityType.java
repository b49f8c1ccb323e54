// Stand-in for Minecraft's BlockEntityType (the game is not available here): makes a block entity for the blocks it is bound to.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> f_58918_ = register("chest", ChestBlockEntity::new, () -> Set.of(Blocks.f_50087_));
    public static final BlockEntityType<BarrelBlockEntity> f_58941_ = register("barrel", BarrelBlockEntity::new, () -> Set.of(Blocks.f_50618_));

    private final BlockEntitySupplier<? extends T> factory;
    private final Supplier<Set<Block>> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this(factory, () -> validBlocks);
    }

    private BlockEntityType(BlockEntitySupplier<? extends T> factory, Supplier<Set<Block>> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String id, BlockEntitySupplier<? extends T> factory, Supplier<Set<Block>> blocks) {
        BlockEntityType<T> type = new BlockEntityType<>(factory, blocks);
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    public boolean m_155262_(BlockState state) {
        return validBlocks.get().contains(state.m_60734_());
    }

    /** Makes a block entity at a position for a state. */
    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state);
    }

    /** Collects the factory and the blocks before the type is built. */
    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, Set.of(blocks));
        }

        /** Builds the type; the data-fixer type argument is not used here. */
        public BlockEntityType<T> m_58966_(Object dataType) {
            return new BlockEntityType<>(factory, validBlocks);
        }
    }
}
