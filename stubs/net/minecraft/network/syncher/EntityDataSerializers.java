// Stand-in for Minecraft's EntityDataSerializers (the game is not available here): the value kinds the mod's synched data uses.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/**
 * Each serializer here only copies values; the game's serializers also write and read them over
 * the network.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> f_135027_ = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Integer> f_135028_ = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Long> f_244073_ = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Float> f_135029_ = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<String> f_135030_ = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<ItemStack> f_135033_ = EntityDataSerializer.of(ItemStack::m_41777_);
    public static final EntityDataSerializer<Boolean> f_135035_ = EntityDataSerializer.of(v -> v);
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = EntityDataSerializer.of(v -> v);

    private EntityDataSerializers() {}
}
