// Stand-in for Minecraft's EntityArgument (the game is not available here): the single-player argument (name, UUID or selector).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = new SimpleCommandExceptionType(
            new LiteralMessage("Invalid name or UUID"));
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE = new SimpleCommandExceptionType(
            new LiteralMessage("Missing selector type"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = new DynamicCommandExceptionType(
            type -> new LiteralMessage("Unknown selector type '" + type + "'"));

    private EntityArgument() {
    }

    /** player(): exactly one player. */
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    /** getPlayer. */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).m_121163_(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) {
                throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
            }
            char type = reader.read();
            if ("spare".indexOf(type) < 0) {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + type);
            }
            // Only the one letter after '@' is read, so a bracketed option list such as [limit=1]
            // is left unread, unlike Minecraft, which parses the options and can narrow @a to one
            // player.
            selector = new EntitySelector(null, null, type);
        } else {
            String text = reader.readString();
            UUID uuid = null;
            try {
                uuid = UUID.fromString(text);
            } catch (IllegalArgumentException notUuid) {
                if (text.isEmpty() || text.length() > 16) {
                    reader.setCursor(start);
                    throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
                }
            }
            selector = uuid != null ? new EntitySelector(null, uuid, (char) 0) : new EntitySelector(text, null, (char) 0);
        }
        if (selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
        }
        return selector;
    }
}
