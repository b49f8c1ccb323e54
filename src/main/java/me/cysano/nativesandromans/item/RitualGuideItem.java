/*
 * A guide item that opens the faith book for server players and shows the selected ritual in its
 * tooltip. selected reads a ritual id from the stack's tag and resolves it through RitualRegistry.
 * The tooltip then uses that ritual's religionId with ReligionRegistry to add the religion name.
 */
package me.cysano.nativesandromans.item;

import java.util.List;

import me.cysano.nativesandromans.data.Religion;
import me.cysano.nativesandromans.data.ReligionRegistry;
import me.cysano.nativesandromans.data.Ritual;
import me.cysano.nativesandromans.data.RitualRegistry;
import me.cysano.nativesandromans.network.NpcNetworking;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A guide to the rites; using it opens the Book of Faith. */
public class RitualGuideItem extends Item {
    public RitualGuideItem(Properties properties) { super(properties); }

    /**
     * Reads SelectedRitual through m_41784_ and m_128461_. An id the registry does not know falls
     * back to the first ritual from getAll's iterator, so the registry must hold at least one
     * ritual, or next() throws NoSuchElementException.
     */
    public static Ritual selected(ItemStack stack) {
        String id = stack.m_41784_().m_128461_("SelectedRitual");
        Ritual ritual = RitualRegistry.get(id);
        return ritual != null ? ritual : RitualRegistry.getAll().iterator().next();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The book is sent, with true, only when f_46443_ is false and the user is a ServerPlayer;
        // the stack is returned unchanged either way.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            NpcNetworking.sendFaithBook(serverPlayer, true);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        Ritual ritual = selected(stack);
        // The religion lookup can return null; its line is then left out, while the rite line and
        // usage lines always appear.
        Religion religion = ReligionRegistry.get(ritual.religionId());
        tooltip.add(Component.m_237113_("Chosen rite: " + ritual.displayName()).m_130940_(ChatFormatting.GOLD));
        if (religion != null)
            tooltip.add(Component.m_237113_(religion.displayName()).m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Use: open the Book of Faith").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Use on a ritual altar to inscribe the chosen rite.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
