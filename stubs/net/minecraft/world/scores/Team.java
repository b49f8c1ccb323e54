// Stand-in for Minecraft's Team (the game is not available here): a named scoreboard team.
package net.minecraft.world.scores;

public abstract class Team {
    /** getName. */
    public abstract String m_5758_();

    /** isAlliedTo: the same team. */
    public boolean m_83536_(Team other) {
        return other == this;
    }
}
