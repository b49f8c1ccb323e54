// Stand-in for Minecraft's DamageSources (the game is not available here): the damage sources entities deal, with their vanilla tags.
package net.minecraft.world.damagesource;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;

public final class DamageSources {
    public static final DamageType MOB_ATTACK = new DamageType("mob", 0.1F, Set.of());
    public static final DamageType PLAYER_ATTACK = new DamageType("player", 0.1F, Set.of());
    public static final DamageType ARROW = new DamageType("arrow", 0.1F, Set.of(DamageTypeTags.f_268524_));

    private static final DamageSources INSTANCE = new DamageSources();

    private DamageSources() {}

    /** The game keeps one per level; the sources hold no level state, so one serves all. */
    public static DamageSources get() { return INSTANCE; }

    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob); }

    public DamageSource m_269075_(Player player) { return new DamageSource(PLAYER_ATTACK, player); }

    public DamageSource m_269418_(AbstractArrow arrow, @Nullable Entity owner) { return new DamageSource(ARROW, arrow, owner); }
}
