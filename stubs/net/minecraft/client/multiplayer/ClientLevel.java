// Stand-in for Minecraft's ClientLevel (the game is not available here): the client's view of the integrated server's level (blocks, entities, clock).
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level source;

    /** The integrated server's level is what this client sees, as the game's synced copy would show it. */
    public ClientLevel(Level source) {
        super(source.m_46472_(), true);
        this.source = source;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return source.m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return source.m_7702_(pos);
    }

    @Override
    public Entity m_6815_(int id) {
        return source.m_6815_(id);
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        return source.m_6443_(type, box, filter);
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return source.m_6249_(except, box, filter);
    }

    @Override
    public long m_46467_() {
        return source.m_46467_();
    }

    @Override
    public long m_46468_() {
        return source.m_46468_();
    }
}
