// Stand-in for Minecraft's NbtUtils (the game is not available here): block states to and from NBT by block id and property values.
package net.minecraft.nbt;

import java.util.Map;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public final class NbtUtils {
    private NbtUtils() {}

    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        // A null id from m_135820_ falls back to air, while the game parses the name with new
        // ResourceLocation, which throws on an invalid name. A property value that cannot be
        // parsed is dropped silently here, where the game logs a warning.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? Blocks.f_50016_ : blocks.lookup(id).orElse(Blocks.f_50016_);
        BlockState state = block.m_49966_();
        if (tag.m_128425_("Properties", 10)) {
            CompoundTag props = tag.m_128469_("Properties");
            for (String name : props.m_128431_()) {
                Property<?> property = block.m_49965_().m_61081_(name);
                if (property != null) state = withValue(state, property, props.m_128461_(name));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.m_6215_(value).map(v -> state.m_61124_(property, v)).orElse(state);
    }

    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_())));
        if (!state.m_61148_().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.m_61148_().entrySet()) {
                props.m_128359_(e.getKey().m_61708_(), name(e.getKey(), e.getValue()));
            }
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }
}
