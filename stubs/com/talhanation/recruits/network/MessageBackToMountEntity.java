// Stand-in for the Recruits mod's back-to-mount order (the mod is not available here): a group's units ride their stored mounts again.
package com.talhanation.recruits.network;

import java.util.UUID;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class MessageBackToMountEntity {
    private UUID group;

    public MessageBackToMountEntity(UUID group) {
        this.group = group;
    }

    public void executeServerSide(NetworkEvent.Context context) {
        ServerPlayer player = context.getSender();
        if (player == null) return;
        for (AbstractRecruitEntity unit : RecruitOrders.groupOf(player, group)) {
            if (unit.getMountUUID() == null || unit.m_20202_() != null) continue;
            Entity mount = player.m_284548_().m_8791_(unit.getMountUUID());
            if (mount != null && mount.m_6084_()) unit.m_20329_(mount);
        }
    }
}
