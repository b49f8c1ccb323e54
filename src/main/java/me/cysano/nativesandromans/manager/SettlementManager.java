/*
 * Keeps settlement populations topped up. On a periodic server call, each enabled controller whose
 * nextSpawn has passed has its nation and dimension resolved. The unhired, non-bandit NPCs of its
 * nation near its center are then counted by role. The first role found below its DESIRED target
 * gets one NPC from NpcSpawner, and nextSpawn is moved forward, so each controller gains at most
 * one NPC per pass. Controllers whose region is held by another nation are skipped, which state
 * reports as paused. The saved data is marked once at the end of the pass if any controller
 * changed.
 */
package me.cysano.nativesandromans.manager;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.data.save.SettlementSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

public final class SettlementManager {
    /**
     * TICK_INTERVAL gates tick so work happens only when m_129921_() is a multiple of 200.
     * RESPAWN_DELAY is added to now after a successful spawn before the controller is examined
     * again.
     */
    private static final int TICK_INTERVAL = 200, RESPAWN_DELAY = 1200;
    /**
     * Target head count per role. Map.of has no defined iteration order, so when several roles are
     * short, which one is refilled first is not fixed.
     */
    private static final Map<NpcRole, Integer> DESIRED = Map.of(
            NpcRole.CIVILIAN, 8, NpcRole.MERCHANT, 2, NpcRole.SMITH, 1,
            NpcRole.FOREMAN, 1, NpcRole.CAPTAIN, 1);

    private SettlementManager() {}

    public static void tick(MinecraftServer server) {
        if (server.m_129921_() % TICK_INTERVAL != 0) return;
        SettlementSavedData data = SettlementSavedData.get(server);
        long now = server.m_129783_().m_46467_();
        boolean dirty = false;
        for (SettlementSavedData.Controller controller : data.all()) {
            // Disabled controllers and those still waiting on nextSpawn are skipped, and their
            // nextSpawn is left as it is.
            if (!controller.enabled || now < controller.nextSpawn) continue;
            if (NationRegistry.get(controller.nationId) == null) continue;
            ResourceLocation dimensionId = ResourceLocation.m_135820_(controller.dimension);
            // A null id means controller.dimension could not be made into a ResourceLocation, so
            // the controller is skipped instead of failing the pass.
            if (dimensionId == null) continue;
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId));
            // The controller is skipped if the dimension has no level or if m_46805_ rejects the
            // center position.
            if (level == null || !level.m_46805_(controller.center)) continue;
            // A blank regionId means the settlement spawns regardless of ownership. Otherwise a
            // region owned by another nation pauses spawning, while an unowned region (null owner)
            // does not.
            if (!controller.regionId.isBlank()) {
                String regionOwner = NationSavedData.get(server).getNation(controller.regionId);
                if (regionOwner != null && !regionOwner.equals(controller.nationId)) continue;
            }
            // The search box is the center block grown by radius on both horizontal axes and by 24
            // vertically.
            AABB area = new AABB(controller.center).m_82377_(controller.radius, 24.0, controller.radius);
            // Only NPCs that are neither hired nor bandits and that share the controller's nation
            // count, so hired NPCs leave a gap that gets refilled.
            List<NpcEntity> population = level.m_6443_(NpcEntity.class, area, npc ->
                    !npc.isHired() && !npc.isBandit() && controller.nationId.equals(npc.getNationId()));
            // Roles with no NPC present never enter counts and read as 0 below. For example, with
            // 8 civilians, 2 merchants and no smith, SMITH reads 0 < 1 and is short.
            EnumMap<NpcRole, Integer> counts = new EnumMap<>(NpcRole.class);
            for (NpcEntity npc : population) counts.merge(npc.getRole(), 1, Integer::sum);
            NpcRole missing = null;
            for (Map.Entry<NpcRole, Integer> target : DESIRED.entrySet()) {
                if (counts.getOrDefault(target.getKey(), 0) < target.getValue()) {
                    missing = target.getKey();
                    break;
                }
            }
            // When every role meets its target, nextSpawn stays unchanged, so the controller is
            // checked again on the next pass.
            if (missing == null) continue;
            NpcEntity spawned = NpcSpawner.spawnControlledNpc(level, controller.id, controller.regionId,
                    controller.nationId, controller.center, controller.radius, missing);
            // A failed spawn is retried sooner than the regular respawn delay.
            controller.nextSpawn = now + (spawned == null ? 400 : RESPAWN_DELAY);
            dirty = true;
        }
        // Saved data is marked once per pass, and only if some controller's nextSpawn was changed.
        if (dirty) data.m_77762_();
    }

    /**
     * Applies the same enabled and region-ownership checks as tick, but ignores the nation
     * registry, the dimension and the timer. A "maintaining population" result therefore does not
     * mean a spawn is due.
     */
    public static String state(MinecraftServer server, SettlementSavedData.Controller controller) {
        if (!controller.enabled) return "disabled";
        if (!controller.regionId.isBlank()) {
            String current = NationSavedData.get(server).getNation(controller.regionId);
            if (current != null && !current.equals(controller.nationId)) return "occupied; spawning paused";
        }
        return "maintaining population";
    }
}
