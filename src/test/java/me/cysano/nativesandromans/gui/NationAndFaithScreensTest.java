/*
 * Exercises the nation codex, faith book and banner claim screens. Each test hands an item to a
 * freshly joined player, or interacts with a banner entity, so that a screen opens on the client.
 * It then presses labelled buttons and checks both the server's saved data and the client-side
 * copies. leave() after each test returns the client to idle.
 */
package me.cysano.nativesandromans.gui;

import static me.cysano.nativesandromans.gui.AtTheClient.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import me.cysano.nativesandromans.client.ClientFaithData;
import me.cysano.nativesandromans.client.ClientNationData;
import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.Religion;
import me.cysano.nativesandromans.data.ReligionRegistry;
import me.cysano.nativesandromans.data.Ritual;
import me.cysano.nativesandromans.data.RitualRegistry;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.data.save.ReligionSavedData;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.NationBannerEntity;
import me.cysano.nativesandromans.manager.BannerPermission;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NationAndFaithScreensTest {
    @AfterEach
    void handBack() {
        leave();
    }

    /**
     * Puts the stack in the main hand and runs its use on the server. It then ticks once so the
     * screen the item asks for can open on the client before the test inspects it.
     */
    private static void use(ServerPlayer player, ItemStack stack) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        player.f_8941_.m_6261_(player, player.m_284548_(), stack, InteractionHand.MAIN_HAND);
        host.tick(1);
    }

    @Test
    void theCharterOpensTheCodexWhoseIndexAndPledgeTakeTheOath() {
        ServerPlayer player = join("I8Pledger", 8000, 400);
        use(player, new ItemStack(ModItems.NATION_CHARTER.get()));
        assertInstanceOf(NationCodexScreen.class, screen());
        assertTrue(ClientNationData.canSelect());
        // Index and Back return to the same folio, so the > press turns to the second playable
        // nation, the one read below.
        press("Index");
        press("Back");
        press(">");
        // Charters are counted before pledging, because sealing the oath must consume exactly one.
        int charters = count(player, ModItems.NATION_CHARTER.get());
        String second = new ArrayList<>(NationAffiliations.playableNations()).get(1).getId();
        // A textY result other than -1 is taken to mean the second nation's name is drawn on the
        // open page.
        assertTrue(textY(NationAffiliations.displayName(second), Integer.MIN_VALUE) != -1, "the codex turns to the next nation's folio");
        press("Pledge");
        press("Take the Oath");

        // Taking the oath closes the codex, stores the nation, starts its reputation at 20, pays
        // out founding supplies and turns off client-side selection. Each of these is checked
        // below.
        assertNull(screen());
        assertEquals(second, PlayerNationSavedData.get(host.server()).getNation(player.m_20148_()));
        assertEquals(20, ReputationSavedData.get(host.server()).getReputation(player.m_20148_(), second));
        assertEquals(charters - 1, count(player, ModItems.NATION_CHARTER.get()), "a charter is spent sealing it");
        assertTrue(chat(player).contains("Founding supplies received"), chat(player));
        assertFalse(ClientNationData.canSelect());
        assertEquals(second, ClientNationData.chosenNationId());
    }

    @Test
    void theBookOfFaithProfessesPraysChoosesARiteAndRenounces() {
        ServerPlayer player = join("I8Believer", 8000, 500);
        ItemStack guide = new ItemStack(ModItems.RITUAL_GUIDE.get());
        use(player, guide);
        assertInstanceOf(FaithBookScreen.class, screen());
        Religion religion = ReligionRegistry.getAll().iterator().next();
        // The 420 by 256 panel is centred like the other screens. Each click goes to the y where
        // textY finds the religion's or rite's name.
        int left = (screen().f_96543_ - 420) / 2;
        int top = (screen().f_96544_ - 256) / 2;
        click(left + 260, textY(religion.displayName(), left + 226));

        press("Profess");
        assertEquals(religion.id(), ReligionSavedData.get(host.server()).person(player.m_20148_()).identity());
        assertEquals(religion.id(), ClientFaithData.identity());
        press("Pray");
        assertTrue(chat(player).contains("You complete the " + religion.practices().get(0)), chat(player));
        assertTrue(ClientFaithData.practicedToday(religion.id()));

        // Chooses a rite other than the one already selected, so the item tag check proves the
        // Choose press changed it.
        Ritual rite = RitualRegistry.forReligion(religion.id()).stream()
                .filter(r -> !r.id().equals(ClientFaithData.selectedRitualId())).findFirst().orElseThrow();
        click(left + 260, textY(rite.displayName(), left + 226));
        press("Choose");
        // The choice is stored on the held guide's tag under SelectedRitual; the use helper left
        // the guide in the main hand.
        assertEquals(rite.id(), player.m_21120_(InteractionHand.MAIN_HAND).m_41783_().m_128461_("SelectedRitual"));
        widget("Selected");
        press("Back");
        press("Renounce");
        assertEquals("", ClientFaithData.identity());
    }

    @Test
    void theBannerClaimEditorSendsItsProtectionsAndWhitelistForItsOwner() {
        ServerPlayer owner = join("I8BannerOwner", 8000, 700);
        // The banner spot is two blocks along x from the owner, and a block is set directly
        // beneath it so it has ground.
        BlockPos pos = owner.m_20183_().m_7918_(2, 0, 0);
        owner.m_284548_().m_7731_(pos.m_7495_(), Blocks.f_50075_.m_49966_(), 3);
        NationBannerEntity banner = new NationBannerEntity(owner.m_284548_());
        // Configured for Italia with the owner's UUID, which is what lets the owner's interaction
        // open the editor below.
        banner.configure("italia", false, Direction.DOWN, owner.m_20148_());
        banner.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        owner.m_284548_().m_7967_(banner);

        banner.m_6096_(owner, InteractionHand.MAIN_HAND);
        host.tick(1);
        assertInstanceOf(BannerClaimScreen.class, screen());
        // Pressing this label switches the banner to player-specific protection, which is checked
        // on the entity itself.
        press("Protection: Warband");
        assertTrue(banner.isPlayerSpecificProtection());
        int guiLeft = (screen().f_96543_ - 200) / 2;
        int guiTop = (screen().f_96544_ - 250) / 2;
        // Clicks into the whitelist name field and types the name one character at a time. A key
        // press of code 256 then closes the screen, and the tick lets the edits reach the banner.
        click(guiLeft + 40, guiTop + 70 + 22 + 8);
        for (char c : "I8Friend".toCharArray()) screen().m_5534_(c, 0);
        screen().m_7933_(256, 0, 0);
        host.tick(1);
        assertNull(screen());
        assertEquals("I8Friend", banner.getWhitelistName(1));
        assertTrue(banner.whitelistEntryAllows(1, BannerPermission.FULL));

        // The friend joins only after the edit, so the stored whitelist name decides access. A
        // stranger with no entry is turned away with the protection notice.
        ServerPlayer friend = join("I8Friend", 8000, 700);
        banner.m_6096_(friend, InteractionHand.MAIN_HAND);
        host.tick(1);
        assertInstanceOf(BannerClaimScreen.class, screen(), "the whitelisted player may edit too");
        ServerPlayer stranger = join("I8Stranger", 8000, 700);
        banner.m_6096_(stranger, InteractionHand.MAIN_HAND);
        assertTrue(chat(stranger).contains("This banner is protected by"), chat(stranger));
    }
}
