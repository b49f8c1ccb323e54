// Stand-in for Minecraft's Explosion (the game is not available here): the blocks an explosion breaks, found with the game's ray method.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    /** Casts rays from the centre; each ray loses strength by the resistance of the blocks it passes. */
    public void m_46061_() {
        Set<BlockPos> found = new HashSet<>();
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                for (int k = 0; k < 16; k++) {
                    if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
                    double dx = i / 15.0F * 2.0F - 1.0F, dy = j / 15.0F * 2.0F - 1.0F, dz = k / 15.0F * 2.0F - 1.0F;
                    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    dx /= len;
                    dy /= len;
                    dz /= len;
                    float strength = radius * (0.7F + level.f_46441_.m_188501_() * 0.6F);
                    double px = x, py = y, pz = z;
                    for (; strength > 0.0F; strength -= 0.22500001F) {
                        BlockPos pos = BlockPos.m_274561_(px, py, pz);
                        BlockState state = level.m_8055_(pos);
                        if (!state.m_60795_()) {
                            strength -= (state.m_60734_().m_49967_().explosionResistance + 0.3F) * 0.3F;
                        }
                        // A ray leaving the build height keeps going here, where the game's stops,
                        // and a waterlogged block's fluid adds no resistance.
                        if (strength > 0.0F && !state.m_60795_() && level.m_46805_(pos)) found.add(pos);
                        px += dx * 0.3D;
                        py += dy * 0.3D;
                        pz += dz * 0.3D;
                    }
                }
            }
        }
        toBlow.addAll(found);
    }

    /** finalizeExplosion: the blocks still listed break and drop their loot. */
    public void m_46075_(boolean spawnParticles) {
        // Only breaks each block with its loot; the game also plays sound, shows particles and
        // merges drops.
        for (BlockPos pos : toBlow) level.m_46961_(pos, true);
    }

    public List<BlockPos> m_46081_() {
        return toBlow;
    }

}
