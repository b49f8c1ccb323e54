// Stand-in for the Recruits mod's clear-target order from a unit's screen (the mod is not available here): the unit drops its target.
package com.talhanation.recruits.network;

import java.util.UUID;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class MessageClearTargetGui {
    private UUID uuid;

    public MessageClearTargetGui(UUID uuid) {
        this.uuid = uuid;
    }

    public void executeServerSide(NetworkEvent.Context context) {
        ServerPlayer player = context.getSender();
        AbstractRecruitEntity unit = player == null ? null : RecruitOrders.ownUnit(player, uuid);
        if (unit != null) unit.m_6710_(null);
    }
}
