/*
 * Puts a player into a LuckPerms group named after their nation by running LuckPerms commands
 * through the server's own dispatcher. groupForNation turns a nation id into a group name or null.
 * assignNationParent uses that name, creates the group, and then adds it as a parent of the
 * player's UUID.
 */
package me.cysano.nativesandromans.integration;

import com.mojang.brigadier.tree.RootCommandNode;
import com.mojang.logging.LogUtils;

import java.util.Locale;
import java.util.regex.Pattern;

import me.cysano.nativesandromans.data.NationAffiliations;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public final class LuckPermsBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Group names must be 1 to 64 characters of lowercase letters, digits, underscore or hyphen,
     * so each forms a single command token.
     */
    private static final Pattern SAFE_GROUP = Pattern.compile("[a-z0-9_-]{1,64}");

    private LuckPermsBridge() {}

    public static String groupForNation(String nationId) {
        String canonical = NationAffiliations.canonicalId(nationId);
        if (canonical == null) {
            return null;
        }
        String group = canonical.toLowerCase(Locale.ROOT);
        // Null means there is no usable group: the nation is unknown, or its canonical id still
        // holds other characters after lowercasing.
        return SAFE_GROUP.matcher(group).matches() ? group : null;
    }

    public static boolean assignNationParent(ServerPlayer player, String nationId) {
        if (player == null) {
            return false;
        }

        MinecraftServer server = player.m_20194_();
        String group = groupForNation(nationId);
        if (server == null || group == null) {
            return false;
        }

        RootCommandNode<CommandSourceStack> root = server.m_129892_().m_82094_().getRoot();
        // Prefers the lp alias, then luckperms; if neither command is registered, nothing is run.
        String commandRoot = root.getChild("lp") != null ? "lp" : root.getChild("luckperms") != null ? "luckperms" : null;
        if (commandRoot == null) {
            return false;
        }

        String username = player.m_36316_().getName();
        String createCommand = (commandRoot + " creategroup " + group);
        String assignCommand = (commandRoot + " user " + player.m_20148_() + " parent add " + group);
        CommandSourceStack source = server.m_129893_().m_81325_(4).m_81324_();
        try {
            server.m_129892_().m_230957_(source, createCommand);
            // Only the assign command's result decides the outcome; the create command's result is
            // ignored.
            int result = server.m_129892_().m_230957_(source, assignCommand);
            if (result > 0) {
                return true;
            }
            LOGGER.warn("LuckPerms did not assign nation group {} to {}.", group, username);
            return false;
        } catch (RuntimeException error) {
            LOGGER.error("Failed to assign LuckPerms nation group {} to {}", group, username, error);
            return false;
        }
    }
}
