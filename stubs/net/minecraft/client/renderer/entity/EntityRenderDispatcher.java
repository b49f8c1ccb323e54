// Stand-in for Minecraft's EntityRenderDispatcher (the game is not available here): the entity renderers by type and the camera orientation.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final Map<String, EntityRenderer<? extends Player>> playerRenderers = new HashMap<>();
    private Quaternionf cameraOrientation = new Quaternionf();

    /** Stores a built renderer; the host does this for each one the mod registers. */
    public void register(EntityType<?> type, EntityRenderer<?> renderer) {
        renderers.put(type, renderer);
    }

    /** Stores a player renderer by skin model ("default" or "slim"), as the game builds them. */
    public void registerPlayer(String skin, EntityRenderer<? extends Player> renderer) {
        playerRenderers.put(skin, renderer);
    }

    /** The built renderers, by entity type and by player skin model, for Forge's AddLayers. */
    public Map<EntityType<?>, EntityRenderer<?>> renderers() {
        return renderers;
    }

    public Map<String, EntityRenderer<? extends Player>> playerRenderers() {
        return playerRenderers;
    }

    /** A client player gets the player renderer of its skin model (the stand-in's players all wear "default"). */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer) return (EntityRenderer<? super T>) playerRenderers.get("default");
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    public void m_114408_(Camera camera) {
        this.cameraOrientation = camera.m_253121_();
    }

    public Quaternionf m_253208_() {
        return cameraOrientation;
    }
}
