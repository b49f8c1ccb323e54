// Stand-in for Minecraft's Options (the game is not available here): the settings and key bindings the code reads.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
    public boolean f_92063_;
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69, "key.categories.inventory");
}
