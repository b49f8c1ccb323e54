// Stand-in for the LuckPerms permissions mod (not available here): its "lp creategroup" and "lp user <uuid> parent add" commands, groups kept in memory.
package net.luckperms;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class StandInLuckPerms {
    private static final Set<String> GROUPS = new LinkedHashSet<>(Set.of("default"));
    /**
     * Groups and parent links live only in these in-memory collections and are lost when the
     * server stops, unlike LuckPerms, which saves them to its configured storage.
     */
    private static final Map<UUID, Set<String>> PARENTS = new LinkedHashMap<>();

    private StandInLuckPerms() {}

    /** Registers {@code lp creategroup <name>} and {@code lp user <uuid|name> parent add <group>}, for permission level 4. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("lp")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82127_("creategroup")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(ctx -> createGroup(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                .then(Commands.m_82127_("user")
                        .then(Commands.m_82129_("user", StringArgumentType.word())
                                .then(Commands.m_82127_("parent")
                                        .then(Commands.m_82127_("add")
                                                .then(Commands.m_82129_("group", StringArgumentType.word())
                                                        .executes(ctx -> addParent(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "user"),
                                                                StringArgumentType.getString(ctx, "group")))))))));
    }

    /** The groups that exist, "default" first. */
    public static synchronized Set<String> groups() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(GROUPS));
    }

    /** The groups a user was added to as parent (empty when none). */
    public static synchronized Set<String> parentsOf(UUID user) {
        return Set.copyOf(PARENTS.getOrDefault(user, Set.of()));
    }

    private static synchronized int createGroup(CommandSourceStack source, String name) {
        String group = name.toLowerCase(Locale.ROOT);
        if (!GROUPS.add(group)) {
            source.m_81352_(Component.m_237113_(group + " already exists!"));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(group + " was successfully created."), true);
        return 1;
    }

    private static synchronized int addParent(CommandSourceStack source, String userText, String groupName) {
        UUID user = resolveUser(source, userText);
        if (user == null) {
            source.m_81352_(Component.m_237113_("A user for '" + userText + "' could not be found."));
            return 0;
        }
        String group = groupName.toLowerCase(Locale.ROOT);
        if (!GROUPS.contains(group)) {
            source.m_81352_(Component.m_237113_("A group named '" + group + "' could not be found."));
            return 0;
        }
        if (!PARENTS.computeIfAbsent(user, id -> new LinkedHashSet<>()).add(group)) {
            source.m_288197_(() -> Component.m_237113_(user + " already inherits from " + group + "."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_(user + " now inherits permissions from " + group + "."), true);
        return 1;
    }

    /**
     * Names are matched only against players online right now, so an offline player can be reached
     * only by UUID here, unlike LuckPerms, which can also resolve the names of players it has
     * stored.
     */
    private static UUID resolveUser(CommandSourceStack source, String text) {
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException notUuid) {
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                if (player.m_36316_().getName().equalsIgnoreCase(text)) {
                    return player.m_20148_();
                }
            }
            return null;
        }
    }
}
