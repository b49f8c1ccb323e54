// Stand-in for Minecraft's BlockState (the game is not available here): a block with its property values, one instance per combination.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        net.minecraft.resources.ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id != null && tag.contains(id);
    }

    public Map<Property<?>, Comparable<?>> m_61148_() {
        return values;
    }

    public Collection<Property<?>> m_61147_() {
        return values.keySet();
    }

    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.m_61709_().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (old.equals(value)) return this;
        if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.m_49965_().state(next);
    }

    public <T extends Comparable<T>> BlockState m_61122_(Property<T> property) {
        java.util.List<T> all = new java.util.ArrayList<>(property.m_6908_());
        return m_61124_(property, all.get((all.indexOf(m_61143_(property)) + 1) % all.size()));
    }

    public boolean m_60795_() {
        return block.m_49967_().isAir;
    }

    public boolean m_247087_() {
        return block.m_49967_().replaceable || m_60795_();
    }

    public boolean m_280296_() {
        return block.m_49967_().hasCollision && !m_60795_();
    }

    public boolean m_60815_() {
        return block.m_49967_().canOcclude;
    }

    public boolean m_155947_() {
        return block instanceof EntityBlock;
    }

    public boolean m_60823_() {
        return block.m_6724_(this);
    }

    public FluidState m_60819_() {
        return block.m_5888_(this);
    }

    public MapColor m_284242_(BlockGetter level, BlockPos pos) {
        return block.m_49967_().mapColor.apply(this);
    }

    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
        return block.m_5940_(this, level, pos, CollisionContext.m_82749_());
    }

    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.m_5940_(this, level, pos, context);
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.m_5939_(this, level, pos, CollisionContext.m_82749_());
    }

    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return block.m_5939_(this, level, pos, context);
    }

    /** Whether the face is a full square (the collision shape covers the whole face). */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // Minecraft tests the block's support shape against the whole face, while this stub only
        // checks that the collision shape's bounding box reaches the face's edges, so a shape of
        // separate pieces whose bounds span the face counts as sturdy here but not in the game.
        VoxelShape shape = m_60812_(level, pos);
        if (shape.m_83281_()) return false;
        net.minecraft.world.phys.AABB b = shape.m_83215_();
        return switch (face) {
            case UP -> b.f_82292_ >= 1.0D && b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1;
            case DOWN -> b.f_82289_ <= 0.0D && b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82290_ <= 0 && b.f_82293_ >= 1;
            case NORTH -> b.f_82290_ <= 0.0D && b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82289_ <= 0 && b.f_82292_ >= 1;
            case SOUTH -> b.f_82293_ >= 1.0D && b.f_82288_ <= 0 && b.f_82291_ >= 1 && b.f_82289_ <= 0 && b.f_82292_ >= 1;
            case WEST -> b.f_82288_ <= 0.0D && b.f_82290_ <= 0 && b.f_82293_ >= 1 && b.f_82289_ <= 0 && b.f_82292_ >= 1;
            case EAST -> b.f_82291_ >= 1.0D && b.f_82290_ <= 0 && b.f_82293_ >= 1 && b.f_82289_ <= 0 && b.f_82292_ >= 1;
        };
    }

    public void m_60690_(Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) {
        block.m_6861_(this, level, pos, neighbor, neighborPos, moving);
    }

    public BlockState m_60728_(Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return block.m_7417_(this, direction, neighbor, level, pos, neighborPos);
    }

    public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) {
        block.m_213897_(this, level, pos, random);
    }

    public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) {
        block.m_213898_(this, level, pos, random);
    }

    public BlockState m_60717_(Rotation rotation) {
        return block.m_6843_(this, rotation);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Block{" + ForgeRegistries.BLOCKS.getKey(block) + "}");
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().m_61708_()).append('=').append(e.getValue().toString().toLowerCase());
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
