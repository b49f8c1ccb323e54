// Stand-in for Minecraft's EntityRenderDispatcher (the game is not available here): the entity renderers by type and the camera orientation.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private Quaternionf cameraOrientation = new Quaternionf();

    /** Stores a built renderer; the host does this for each one the mod registers. */
    public void register(EntityType<?> type, EntityRenderer<?> renderer) {
        renderers.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    public void m_114408_(Camera camera) {
        this.cameraOrientation = camera.m_253121_();
    }

    public Quaternionf m_253208_() {
        return cameraOrientation;
    }
}
