// Stand-in for Minecraft's CommandSourceStack (the game is not available here): who runs a command, where, with which permission level.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * A command's source, position, rotation, level, permission level, server and entity, held in
 * final fields; the with-methods return this when nothing would change, else a copy differing in
 * one field.
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType f_81286_ =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                               String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** withPermission: the same source with another permission level. */
    public CommandSourceStack m_81325_(int permissionLevel) {
        return permissionLevel == this.permissionLevel ? this : new CommandSourceStack(source, worldPosition, rotation, level,
                permissionLevel, textName, displayName, server, entity, silent);
    }

    /** withSuppressedOutput: the same source, but success and failure messages are dropped. */
    public CommandSourceStack m_81324_() {
        return silent ? this : new CommandSourceStack(source, worldPosition, rotation, level,
                permissionLevel, textName, displayName, server, entity, true);
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public Vec3 m_81371_() {
        return worldPosition;
    }

    public Vec2 m_81376_() {
        return rotation;
    }

    public ServerLevel m_81372_() {
        return level;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public Entity m_81373_() {
        return entity;
    }

    /** getPlayerOrException. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw f_81286_.create();
    }

    /** sendSuccess: the message goes to the source unless output is suppressed. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        // In this stub, broadcastToAdmins is ignored. Minecraft also sends the message to
        // operators when that flag is set and the source informs admins.
        if (source.m_6999_() && !silent) {
            source.m_213846_(message.get());
        }
    }

    /** sendFailure: the message goes to the source in red unless output is suppressed. */
    public void m_81352_(Component message) {
        if (source.m_7028_() && !silent) {
            source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
        }
    }
}
