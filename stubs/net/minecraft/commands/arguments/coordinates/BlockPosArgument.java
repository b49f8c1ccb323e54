// Stand-in for Minecraft's BlockPosArgument (the game is not available here): a block position, absolute, ~relative or ^local to the source.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE = message("Incomplete (expected 3 coordinates)");
    public static final SimpleCommandExceptionType ERROR_EXPECTED_INT = message("Expected a block position");
    public static final SimpleCommandExceptionType ERROR_MIXED_TYPE =
            message("Cannot mix world & local coordinates (everything must either use ^ or not)");
    public static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD = message("That position is out of this world!");

    /** Three values; each relative to the source (~) or absolute, or all three local (^ left, up, forward). */
    public record Coordinates(boolean local, boolean[] relative, double[] values) {
        public BlockPos getBlockPos(CommandSourceStack source) {
            Vec3 base = source.m_81371_();
            double x;
            double y;
            double z;
            if (local) {
                Vec2 rotation = source.m_81376_();
                double yaw = Math.toRadians(rotation.f_82471_);
                double pitch = Math.toRadians(rotation.f_82470_);
                double left = values[0];
                double up = values[1];
                double forward = values[2];
                x = base.f_82479_ + forward * -Math.sin(yaw) * Math.cos(pitch) + up * -Math.sin(yaw) * Math.sin(pitch) + left * Math.cos(yaw);
                y = base.f_82480_ + forward * -Math.sin(pitch) + up * Math.cos(pitch);
                z = base.f_82481_ + forward * Math.cos(yaw) * Math.cos(pitch) + up * Math.cos(yaw) * Math.sin(pitch) + left * Math.sin(yaw);
            } else {
                x = relative[0] ? base.f_82479_ + values[0] : values[0];
                y = relative[1] ? base.f_82480_ + values[1] : values[1];
                z = relative[2] ? base.f_82481_ + values[2] : values[2];
            }
            return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        }
    }

    private static SimpleCommandExceptionType message(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    /** blockPos(). */
    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    /** getLoadedBlockPos: the position, which must lie inside the world (the flat world is loaded everywhere). */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
        // Height is fixed to -64 through 319 and no loaded-chunk check is made, unlike Minecraft,
        // which takes the height range from the level and first throws if the chunk is not loaded.
        if (pos.m_123342_() < -64 || pos.m_123342_() >= 320
                || Math.abs(pos.m_123341_()) >= 30_000_000 || Math.abs(pos.m_123343_()) >= 30_000_000) {
            throw ERROR_OUT_OF_WORLD.create();
        }
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        boolean local = reader.canRead() && reader.peek() == '^';
        boolean[] relative = new boolean[3];
        double[] values = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw ERROR_NOT_COMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            if (!reader.canRead()) {
                throw ERROR_EXPECTED_INT.createWithContext(reader);
            }
            char c = reader.peek();
            if ((c == '^') != local) {
                throw ERROR_MIXED_TYPE.createWithContext(reader);
            }
            if (c == '^' || c == '~') {
                reader.skip();
                relative[i] = true;
                values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            } else {
                values[i] = reader.readInt();
            }
        }
        return new Coordinates(local, relative, values);
    }
}
