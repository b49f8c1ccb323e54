// Stand-in for Minecraft's ServerLevel (the game is not available here): a server world with its saved data.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }
}
