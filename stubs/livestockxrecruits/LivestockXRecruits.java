// Stand-in for LivestockxRecruits (the mod is not available here): a recruit tagged LxRMount/LxRWagon joins the level riding that mob, with its wagon behind.
package livestockxrecruits;

import java.util.Optional;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import dragnlivestock.DragnLivestock;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class LivestockXRecruits {
    private static boolean started;

    private LivestockXRecruits() {}

    /** Registers the join listener once (called when the first recruit class loads). */
    public static synchronized void init() {
        if (started) return;
        started = true;
        DragnLivestock.init();
        MinecraftForge.EVENT_BUS.register(LivestockXRecruits.class);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof AbstractRecruitEntity recruit) outfit(recruit, event.getLevel());
    }

    /** Spawns the tagged mount and wagon once; the recruit's first server tick calls it too. */
    public static void outfit(AbstractRecruitEntity recruit, Level level) {
        if (level == null || level.m_5776_()) return;
        CompoundTag data = recruit.getPersistentData();
        double yaw = Math.toRadians(recruit.m_146908_());
        if (data.m_128441_("LxRMount") && !data.m_128471_("LxRMountSpawned") && recruit.m_20202_() == null) {
            Entity mount = spawn(level, data.m_128461_("LxRMount"), recruit.m_20185_(), recruit.m_20186_(), recruit.m_20189_(), recruit.m_146908_());
            if (mount != null) {
                recruit.m_20329_(mount);
                recruit.setMountUUID(Optional.of(mount.m_20148_()));
                data.m_128379_("LxRMountSpawned", true);
            }
        }
        if (data.m_128441_("LxRWagon") && !data.m_128471_("LxRWagonSpawned")) {
            // The wagon stands three blocks behind the driver, facing the same way.
            Entity wagon = spawn(level, data.m_128461_("LxRWagon"), recruit.m_20185_() + Math.sin(yaw) * 3.0,
                    recruit.m_20186_(), recruit.m_20189_() - Math.cos(yaw) * 3.0, recruit.m_146908_());
            if (wagon != null) {
                wagon.getPersistentData().m_128362_("LxRDriver", recruit.m_20148_());
                data.m_128362_("LxRWagonId", wagon.m_20148_());
                data.m_128379_("LxRWagonSpawned", true);
            }
        }
    }

    private static Entity spawn(Level level, String id, double x, double y, double z, float yaw) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (key == null || !ForgeRegistries.ENTITY_TYPES.containsKey(key)) return null;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
        Entity entity = type.m_20615_(level);
        if (entity == null) return null;
        entity.m_7678_(x, y, z, yaw, 0.0F);
        level.m_7967_(entity);
        return entity;
    }
}
