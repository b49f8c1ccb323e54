// Stand-in for Minecraft's EntitySelector (the game is not available here): a player name, UUID or @s/@p/@a/@r, resolved against the online players.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    public static final SimpleCommandExceptionType SELECTOR_NOT_ALLOWED = new SimpleCommandExceptionType(new LiteralMessage("Selector not allowed"));

    private final String playerName;
    private final UUID entityUUID;
    private final char type;

    /** A name or UUID (type 0), or a selector type: 's', 'p', 'a', 'r' or 'e'. */
    public EntitySelector(String playerName, UUID entityUUID, char type) {
        this.playerName = playerName;
        this.entityUUID = entityUUID;
        this.type = type;
    }

    public boolean usesSelector() {
        return type != 0;
    }

    public int getMaxResults() {
        // The result count depends only on the letter: @a and @e allow any number, and every other
        // type allows one. In Minecraft, a limit option can change this.
        return type == 'a' || type == 'e' ? Integer.MAX_VALUE : 1;
    }

    /** findSinglePlayer. */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = m_121166_(source);
        if (players.size() != 1) {
            throw NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }

    /** findPlayers. */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector() && !source.m_6761_(2)) {
            throw SELECTOR_NOT_ALLOWED.create();
        }
        List<ServerPlayer> online = source.m_81377_().m_6846_().m_11314_();
        if (playerName != null) {
            return online.stream().filter(p -> p.m_36316_().getName().equalsIgnoreCase(playerName)).limit(1).toList();
        }
        if (entityUUID != null) {
            ServerPlayer player = source.m_81377_().m_6846_().m_11259_(entityUUID);
            return player == null ? List.of() : List.of(player);
        }
        switch (type) {
            case 's':
                return source.m_81373_() instanceof ServerPlayer self ? List.of(self) : List.of();
            case 'p': {
                Vec3 at = source.m_81371_();
                return online.stream().filter(p -> p.m_9236_() == source.m_81372_())
                        .min(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(at))).stream().toList();
            }
            case 'r':
                return online.isEmpty() ? List.of()
                        : List.of(online.get(source.m_81372_().m_213780_().m_188503_(online.size())));
            default:
                return new ArrayList<>(online);
        }
    }
}
