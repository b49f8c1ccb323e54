// Stand-in for Minecraft's TargetingConditions (the game is not available here): range, sight, alliance and selector tests for choosing a target.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    @Nullable
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions m_148352_() { return new TargetingConditions(true); }

    public TargetingConditions m_26883_(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions m_26893_() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions m_26888_(@Nullable Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    public boolean m_26885_(@Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.m_6084_()) return false;
        if (target instanceof Player player && (player.m_5833_() || (isCombat && player.m_7500_()))) return false;
        if (selector != null && !selector.test(target)) return false;
        if (attacker != null) {
            if (isCombat && (attacker.m_7307_(target) || target.m_7307_(attacker))) return false;
            // Uses the bare range, where Minecraft scales it by the target's visibility, such as
            // invisibility or sneaking, and keeps it at least 2 blocks.
            if (range > 0.0 && attacker.m_20280_(target) > range * range) return false;
            if (checkLineOfSight && attacker instanceof Mob mob && !mob.m_21574_().m_148306_(target)) return false;
        }
        return true;
    }
}
