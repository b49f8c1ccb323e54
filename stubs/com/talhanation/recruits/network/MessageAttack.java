// Stand-in for the Recruits mod's attack order (the mod is not available here): a group's units target what its owner looks at.
package com.talhanation.recruits.network;

import java.util.UUID;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class MessageAttack {
    private UUID playerUuid;
    private UUID group;

    public MessageAttack(UUID playerUuid, UUID group) {
        this.playerUuid = playerUuid;
        this.group = group;
    }

    public void executeServerSide(NetworkEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null || !player.m_20148_().equals(playerUuid)) return;
        LivingEntity target = lookedAt(player, 64.0);
        if (target == null) return;
        for (AbstractRecruitEntity unit : RecruitOrders.groupOf(player, group)) {
            if (unit != target && !unit.isOwnedBy(target)) unit.m_6710_(target);
        }
    }

    /** The living entity nearest the player's line of sight (within 3 degrees), or null. */
    static LivingEntity lookedAt(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        LivingEntity best = null;
        double bestDist = range;
        for (LivingEntity entity : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(range),
                e -> e != player && e.m_6084_())) {
            Vec3 to = entity.m_20182_().m_82520_(0.0, entity.m_20206_() / 2.0, 0.0).m_82546_(eye);
            double dist = Math.sqrt(to.m_82526_(to));
            if (dist < bestDist && dist > 0.0 && to.m_82490_(1.0 / dist).m_82526_(look) > 0.9986) {
                best = entity;
                bestDist = dist;
            }
        }
        return best;
    }
}
