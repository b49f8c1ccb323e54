// Stand-in for the Recruits mod's aggro order from a unit's screen (the mod is not available here): sets that unit's aggro state.
package com.talhanation.recruits.network;

import java.util.UUID;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class MessageAggroGui {
    private int state;
    private UUID uuid;

    public MessageAggroGui(int state, UUID uuid) {
        this.state = state;
        this.uuid = uuid;
    }

    public void executeServerSide(NetworkEvent.Context context) {
        ServerPlayer player = context.getSender();
        AbstractRecruitEntity unit = player == null ? null : RecruitOrders.ownUnit(player, uuid);
        if (unit != null) unit.setAggroState(state);
    }
}
