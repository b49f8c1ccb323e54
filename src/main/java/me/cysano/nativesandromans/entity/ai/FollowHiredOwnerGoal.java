/*
 * Makes a hired NPC follow the player who hired it, as a goal that claims the MOVE and LOOK flags.
 * m_8036_ stores the hiring player in owner. m_8045_ and m_8037_ read that field and m_8041_
 * clears it. m_8037_ uses owner without a null check, so it depends on m_8036_ having set the
 * field.
 */
package me.cysano.nativesandromans.entity.ai;

import java.util.EnumSet;

import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class FollowHiredOwnerGoal extends Goal {
    private final NpcEntity npc;
    private LivingEntity owner;

    public FollowHiredOwnerGoal(NpcEntity npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        owner = npc.getHiringPlayer();
        // The start test needs m_20280_ above 16.0, but continuing only needs it above 6.25, so
        // the NPC does not flip between starting and stopping at one distance.
        return owner != null && !npc.isGuardMode() && npc.m_5448_() == null && npc.m_20280_(owner) > 16.0D;
    }

    @Override
    public boolean m_8045_() {
        return owner != null && owner.m_6084_() && !npc.isGuardMode() && npc.m_5448_() == null
                && npc.m_20280_(owner) > 6.25D;
    }

    @Override
    public void m_8037_() {
        npc.m_21563_().m_24960_(owner, 10.0F, npc.m_8132_());
        double dx = owner.m_20185_() - npc.m_20185_();
        double dz = owner.m_20189_() - npc.m_20189_();
        // Turning is skipped when the horizontal offset is nearly zero (squared under 1.0E-4),
        // where the atan2 angle would be meaningless.
        if (dx * dx + dz * dz > 1.0E-4D) {
            // Example: dx = -1 and dz = 0 give atan2(1, 0) = 90 degrees, and dx = 0 with dz = 1
            // gives 0.
            float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            npc.m_146922_(yaw);
            npc.f_20883_ = yaw;
            npc.f_20884_ = yaw;
        }
        double distanceSq = npc.m_20280_(owner);
        // Beyond 256.0, and only when m_26571_ reports true, the NPC is moved next to the owner;
        // otherwise it walks there at speed 1.15.
        if (distanceSq > 256.0D && npc.m_21573_().m_26571_()) {
            npc.teleportNearOwner(owner);
        } else {
            npc.m_21573_().m_5624_(owner, 1.15D);
        }
    }

    @Override
    public void m_8041_() {
        npc.m_21573_().m_26573_();
        owner = null;
    }
}
