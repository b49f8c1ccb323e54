// Stand-in for Minecraft's PostPass (the game is not available here): one pass of a post chain and its program.
package net.minecraft.client.renderer;

public class PostPass {
    private final EffectInstance effect;

    public PostPass(String name) {
        this.effect = new EffectInstance();
    }

    public EffectInstance m_110074_() {
        return effect;
    }
}
