// Stand-in for DragN's Livestock Overhaul (the mod is not available here): its horse, camel and wagons as plain mobs under their ids.
package dragnlivestock;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class DragnLivestock {
    /**
     * O_HORSE and O_CAMEL are plain pathfinding mobs in this stub, unlike the mod's horse and
     * camel, which are tameable, rideable animals with their own behavior.
     */
    public static final EntityType<LivestockMob> O_HORSE = register("o_horse", 1.4F, 1.6F);
    public static final EntityType<LivestockMob> O_CAMEL = register("o_camel", 1.7F, 2.375F);
    public static final EntityType<LivestockMob> LUMBER_WAGON = register("lumber_wagon", 2.0F, 1.5F);
    public static final EntityType<LivestockMob> PLOW = register("plow", 1.5F, 1.0F);
    public static final EntityType<LivestockMob> GOODS_CART = register("goods_cart", 2.0F, 1.5F);

    private DragnLivestock() {}

    /** Loads the class, which registers the types. */
    public static void init() {}

    private static EntityType<LivestockMob> register(String id, float width, float height) {
        EntityType<LivestockMob> type = EntityType.Builder.<LivestockMob>m_20704_(LivestockMob::new, MobCategory.CREATURE).m_20699_(width, height).m_20712_(id);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("dragnlivestock", id), type);
        DefaultAttributes.put(type, LivestockMob.createAttributes().m_22265_());
        return type;
    }

    /** A plain animal or wagon that can carry a rider. */
    public static class LivestockMob extends PathfinderMob {
        public LivestockMob(EntityType<? extends LivestockMob> type, Level level) {
            super(type, level);
        }

        public static AttributeSupplier.Builder createAttributes() {
            return PathfinderMob.m_21552_().m_22268_(Attributes.f_22276_, 30.0).m_22268_(Attributes.f_22279_, 0.225);
        }
    }
}
