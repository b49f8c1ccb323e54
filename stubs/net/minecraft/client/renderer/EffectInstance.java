// Stand-in for Minecraft's EffectInstance (the game is not available here): a post shader program with named uniforms.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import java.util.HashMap;
import java.util.Map;

public class EffectInstance {
    private final Map<String, AbstractUniform> uniforms = new HashMap<>();

    public AbstractUniform m_108960_(String uniform) {
        return uniforms.computeIfAbsent(uniform, u -> new AbstractUniform());
    }
}
