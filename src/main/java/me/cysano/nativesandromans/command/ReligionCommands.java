/*
 * Builds a single /religion command with two branches. festivals is open to every source and
 * prints each registered religion's feast with its distance from the server's current day.
 * clearcooldowns needs permission level 2 and a target player; without a religion argument it
 * wipes all that player's faith cooldowns, and with one it clears only that religion's practice
 * cooldown after checking that the id is registered.
 */
package me.cysano.nativesandromans.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import me.cysano.nativesandromans.data.FestivalCalendar;
import me.cysano.nativesandromans.data.Religion;
import me.cysano.nativesandromans.data.ReligionRegistry;
import me.cysano.nativesandromans.data.save.ReligionSavedData;
import me.cysano.nativesandromans.manager.ReligionManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** /religion festivals for everyone; /religion clearcooldowns for staff. */
public class ReligionCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("religion")
                .then(Commands.m_82127_("festivals")
                        .executes(ctx -> showFestivals(ctx.getSource())))
                .then(Commands.m_82127_("clearcooldowns")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> clearCooldowns(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"), null))
                                .then(Commands.m_82129_("religion", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(ReligionRegistry.getAllIds(), b))
                                        .executes(ctx -> clearCooldowns(ctx.getSource(), EntityArgument.m_91474_(ctx, "player"),
                                                StringArgumentType.getString(ctx, "religion")))))));
    }

    /** Each faith's feast and the days until it comes round. */
    private static int showFestivals(CommandSourceStack source) {
        long day = ReligionManager.currentDay(source.m_81377_());
        // Passing false keeps the calendar lines from being echoed to other operators; only the
        // caller sees them.
        source.m_288197_(() -> Component.m_237113_("Festival calendar, day " + day + ":").m_130940_(ChatFormatting.GOLD), false);
        for (Religion religion : ReligionRegistry.getAll()) {
            int days = FestivalCalendar.daysUntilFestival(day, religion.id());
            // For example, 0 days prints "today", 1 prints "tomorrow", and 5 prints "in 5 days".
            String when = days == 0 ? "today" : days == 1 ? "tomorrow" : "in " + days + " days";
            source.m_288197_(() -> Component.m_237113_("  " + religion.displayName() + ": "
                    + FestivalCalendar.festivalName(religion.id()) + ", " + when + "."), false);
        }
        // The result is 1 however many religions were listed.
        return 1;
    }

    private static int clearCooldowns(CommandSourceStack source, ServerPlayer target, String religionId) {
        ReligionSavedData data = ReligionSavedData.get(source.m_81377_());
        // A null id means the religion argument was left out, so every cooldown of the target is
        // removed and the removed count is the result.
        if (religionId == null) {
            int removed = data.clearAllCooldowns(target.m_20148_());
            source.m_288197_(() -> Component.m_237113_("Cleared " + removed + " faith cooldown(s) of "
                    + target.m_7755_().getString() + "."), true);
            return removed;
        }
        // An unknown id is refused before the saved data is touched, and the command returns 0.
        if (ReligionRegistry.get(religionId) == null) {
            source.m_81352_(Component.m_237113_("Unknown religion: " + religionId));
            return 0;
        }
        boolean cleared = data.clearPracticeCooldown(target.m_20148_(), religionId);
        source.m_288197_(() -> Component.m_237113_(cleared
                ? "Cleared " + target.m_7755_().getString() + "'s practice cooldown for " + religionId + "."
                : target.m_7755_().getString() + " had no practice cooldown for " + religionId + "."), true);
        // The result is 1 only when a practice cooldown existed and was removed, and 0 when there
        // was none to clear.
        return cleared ? 1 : 0;
    }
}
