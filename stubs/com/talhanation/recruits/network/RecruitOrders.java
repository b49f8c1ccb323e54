// Stand-in helper for the Recruits mod's orders (the mod is not available here): the sender's listening units of a group.
package com.talhanation.recruits.network;

import java.util.List;
import java.util.UUID;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class RecruitOrders {
    private RecruitOrders() {}

    /** Owned, listening units within 100 blocks, of the given group (any group when null). */
    static List<AbstractRecruitEntity> groupOf(ServerPlayer player, UUID group) {
        return player.m_284548_().m_6443_(AbstractRecruitEntity.class, player.m_20191_().m_82400_(100.0),
                unit -> unit.m_6084_() && unit.isOwnedBy(player) && unit.getListen()
                        && (group == null || group.equals(unit.getGroup())));
    }

    /** The sender's own unit with this id, or null. */
    static AbstractRecruitEntity ownUnit(ServerPlayer player, UUID id) {
        Entity entity = id == null ? null : player.m_284548_().m_8791_(id);
        return entity instanceof AbstractRecruitEntity unit && unit.isOwnedBy(player) ? unit : null;
    }
}
