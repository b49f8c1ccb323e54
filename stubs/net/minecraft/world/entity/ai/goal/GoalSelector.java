// Stand-in for Minecraft's GoalSelector (the game is not available here): runs goals by priority each tick, one goal per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
        @Override
        public boolean m_8036_() { return false; }
    }) {
        @Override
        public boolean m_7620_() { return false; }
    };

    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
        availableGoals.sort((a, b) -> Integer.compare(a.m_26012_(), b.m_26012_()));
    }

    /**
     * There are no disabled flags here; vanilla's tick also stops and skips goals holding a flag
     * the mob has disabled, as while riding.
     */
    public void m_25373_() {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.m_7620_() && !wrapped.m_26015_().m_8045_()) wrapped.m_8041_();
        }
        lockedFlags.entrySet().removeIf(entry -> !entry.getValue().m_7620_());
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.m_7620_() || !canTakeFlags(wrapped) || !wrapped.m_26015_().m_8036_()) continue;
            for (Goal.Flag flag : wrapped.m_26015_().m_7684_()) {
                lockedFlags.getOrDefault(flag, NO_GOAL).m_8041_();
                lockedFlags.put(flag, wrapped);
            }
            wrapped.m_8056_();
        }
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (wrapped.m_7620_()) wrapped.m_26015_().m_8037_();
        }
    }

    private boolean canTakeFlags(WrappedGoal goal) {
        for (Goal.Flag flag : goal.m_26015_().m_7684_()) {
            if (!lockedFlags.getOrDefault(flag, NO_GOAL).m_26002_(goal) && lockedFlags.containsKey(flag)) return false;
        }
        return true;
    }
}
