// Stand-in for Minecraft's PlayerTeam (the game is not available here): a scoreboard team with members and flags.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
    }

    @Override
    public String m_5758_() {
        return name;
    }

    /** getPlayers: the scoreboard names of the members. */
    public Collection<String> m_6809_() {
        return players;
    }

    /** setAllowFriendlyFire. */
    public void m_83355_(boolean allow) {
        this.allowFriendlyFire = allow;
    }

    /** setSeeFriendlyInvisibles. */
    public void m_83362_(boolean see) {
        this.seeFriendlyInvisibles = see;
    }
}
