// Stand-in for Minecraft's Camera (the game is not available here): position and rotation, set from the entity it follows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    public void m_90575_(Entity entity) {
        this.position = new Vec3(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
        this.rotation.rotationYXZ(-entity.m_146908_() * ((float) Math.PI / 180F),
                entity.m_146909_() * ((float) Math.PI / 180F), 0.0F);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }
}
