/*
 * Sends an unhired, non-bandit NPC back home or, for a captain, to a random point near home, using
 * only the MOVE flag. m_8036_ chooses and stores a destination. m_8056_ passes it to m_21573_ at
 * speed 0.75, aimed at the block centre. The goal continues while m_26571_ is false, and m_8041_
 * clears the destination.
 */
package me.cysano.nativesandromans.entity.ai;

import java.util.EnumSet;

import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

public final class NpcDailyRoutineGoal extends Goal {
    private final NpcEntity npc;
    private BlockPos destination;

    public NpcDailyRoutineGoal(NpcEntity npc) {
        this.npc = npc;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // The test is attempted only when f_19797_ is a multiple of 80, which spaces out the
        // destination picks.
        if (npc.isHired() || npc.isBandit() || npc.f_19797_ % 80 != 0) return false;
        BlockPos home = npc.getHomePosition();
        if (home == null) return false;
        if (npc.shouldStayHome()) {
            // An NPC that should stay home does nothing while its m_20275_ from the home block
            // centre is 9.0 or less; otherwise home becomes the destination.
            if (npc.m_20275_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5) <= 9.0D) return false;
            destination = home;
            return true;
        }
        NpcRole role = npc.getRole();
        // Merchants, smiths and foremen are pulled back only once their m_20275_ from home exceeds
        // 49.0, so they can move freely closer in.
        boolean anchored = role == NpcRole.MERCHANT || role == NpcRole.SMITH || role == NpcRole.FOREMAN;
        if (anchored && npc.m_20275_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5) > 49.0D) {
            destination = home;
            return true;
        }
        // Captains pick a patrol point only when m_188503_(3) returns 0.
        if (role == NpcRole.CAPTAIN && npc.m_217043_().m_188503_(3) == 0) {
            // For results of m_188503_(25) from 0 to 24, subtracting 12 gives an offset from -12
            // to +12 around home.
            int x = home.m_123341_() + npc.m_217043_().m_188503_(25) - 12;
            int z = home.m_123343_() + npc.m_217043_().m_188503_(25) - 12;
            if (npc.hasRegionBounds()) {
                // Region bounds clamp each axis separately; for example, x = 130 with a region
                // maximum of 120 becomes 120.
                x = Math.max(npc.getRegionMinX(), Math.min(npc.getRegionMaxX(), x));
                z = Math.max(npc.getRegionMinZ(), Math.min(npc.getRegionMaxZ(), z));
            }
            destination = BlockPos.m_274561_(x, npc.m_20186_(), z);
            return true;
        }
        return false;
    }

    @Override
    public void m_8056_() {
        if (destination != null) {
            npc.m_21573_().m_26519_(destination.m_123341_() + 0.5, destination.m_123342_(), destination.m_123343_() + 0.5, 0.75D);
        }
    }

    @Override
    public boolean m_8045_() {
        return !npc.m_21573_().m_26571_();
    }

    @Override
    public void m_8041_() {
        destination = null;
    }
}
