// Stand-in for Minecraft's GameRenderer (the game is not available here): the main camera and the current post effect.
package net.minecraft.client.renderer;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();
    private static final ShaderInstance POSITION_TEX = new ShaderInstance();
    private final Camera mainCamera = new Camera();
    private PostChain postEffect;

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }

    public Camera m_109153_() {
        return mainCamera;
    }

    public PostChain m_109149_() {
        return postEffect;
    }

    public void m_109086_() {
        postEffect = null;
    }

    private void m_109128_(ResourceLocation location) {
        // The game closes the previous chain and resizes the new one to the screen; this stub does
        // neither.
        postEffect = null;
        try {
            postEffect = new PostChain(location);
        } catch (IOException e) {
            LogUtils.getLogger().warn("Failed to load shader: {}", location, e);
        }
    }
}
