// Stand-in for Minecraft's GameEvent (the game is not available here): a vibration-type event (listeners are not simulated).
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent f_157793_ = new GameEvent("block_close");
    public static final GameEvent f_157796_ = new GameEvent("block_open");
    private final String name;

    public GameEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GameEvent{" + name + "}";
    }
}
