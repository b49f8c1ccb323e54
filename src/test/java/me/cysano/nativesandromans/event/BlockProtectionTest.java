/*
 * Tests server-side protections. Outpost regions refuse breaking and building and survive
 * explosions. A warband's claim banner grants strangers rights by kind of use. Gate blocks link
 * once their chunk comes into a player's range. Forbidden gear is refused, stripped or crafted to
 * nothing, and recruits have their armour swapped. Actions go through the player's game-mode
 * handler the way real clicks arrive, and results are read back from the level, the returned
 * InteractionResult, inventory counts and the chat each player received. Every test uses its own
 * coordinates and fresh player names on the shared host.
 */
package me.cysano.nativesandromans.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.List;

import host.Runner;
import me.cysano.mapmod.Mapmod;
import me.cysano.nativesandromans.block.ConnectedGateBlock;
import me.cysano.nativesandromans.data.save.OutpostSavedData;
import me.cysano.nativesandromans.entity.NationBannerEntity;
import me.cysano.nativesandromans.manager.BannerPermission;
import me.cysano.nativesandromans.registry.ModBlocks;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class BlockProtectionTest {
    private static final Runner host = Runner.boot();

    /**
     * Returns true when any message this player has received so far contains the text. Messages
     * accumulate, so reusing a player name could let an earlier message satisfy a later check.
     */
    private static boolean heard(ServerPlayer player, String text) {
        return player.receivedMessages().stream().anyMatch(c -> c.getString().contains(text));
    }

    /**
     * Counts the item across the whole inventory, summing every stack of it.
     */
    private static int count(ServerPlayer player, net.minecraft.world.item.Item item) {
        return player.m_150109_().m_18947_(item);
    }

    @Test
    void outpostBlocksWithstandBreakingBuildingAndBlasts() {
        ServerPlayer raider = host.addPlayer("H6Raider", false);
        raider.m_6021_(6100.5, 64, 6000.5);
        ServerLevel level = raider.m_284548_();
        // The outpost spans (6100,60,6000) to (6110,70,6010). The wall at x 6100 lies on its edge,
        // inside the box; the block at x 6099 is one step outside it.
        OutpostSavedData.get(host.server()).putOutpost(new OutpostSavedData.Outpost("h6camp", "H6 Camp",
                level.m_46472_().m_135782_(), new BlockPos(6100, 60, 6000), new BlockPos(6110, 70, 6010)));
        BlockPos wall = new BlockPos(6100, 64, 6006), outside = new BlockPos(6099, 64, 6005);
        level.m_7731_(wall, Blocks.f_50652_.m_49966_(), 3);
        level.m_7731_(outside, Blocks.f_50652_.m_49966_(), 3);

        // The break attempt must report failure and tell the player why.
        assertFalse(raider.f_8941_.m_9280_(wall));
        assertTrue(heard(raider, "Outpost blocks are protected"));

        ItemStack blocks = new ItemStack(Items.f_41913_, 4);
        raider.m_8061_(EquipmentSlot.MAINHAND, blocks);
        // Clicking the east face of the outside block targets the cell at x 6100, which is inside
        // the outpost. The placement is undone, so the cell stays air and the held stack keeps all
        // 4 items.
        raider.f_8941_.m_7179_(raider, level, blocks, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(outside), Direction.EAST, outside, false));
        assertTrue(level.m_8055_(outside.m_121945_(Direction.EAST)).m_60795_(), "the block placed inside is taken back");
        assertEquals(4, blocks.m_41613_());
        assertTrue(heard(raider, "You cannot build inside an outpost."));

        // The blast is centred at x 6098.5, just west of both blocks, with power 4, so it reaches
        // both. Only the block outside the outpost is destroyed.
        level.m_254849_(null, 6098.5, 64.5, 6005.5, 4.0F, Level.ExplosionInteraction.TNT);
        assertTrue(level.m_8055_(outside).m_60795_(), "the blast breaks what lies outside");
        assertTrue(level.m_8055_(wall).m_60713_(Blocks.f_50652_), "but spares the outpost");
    }

    @Test
    void aWarbandsClaimBannerGuardsItsGroundByKindOfUse() {
        ServerPlayer chief = host.addPlayer("H6Chief", false), stranger = host.addPlayer("H6Stranger", false);
        chief.m_6021_(8500.5, 64, 6000.5);
        stranger.m_6021_(8504.5, 64, 6002.5);
        ServerLevel level = chief.m_284548_();
        BlockPos gold = new BlockPos(8502, 63, 6000), wall = new BlockPos(8505, 64, 6000), chest = new BlockPos(8506, 64, 6003);
        level.m_7731_(gold, Blocks.f_50074_.m_49966_(), 3);
        level.m_7731_(wall, Blocks.f_50652_.m_49966_(), 3);
        level.m_7731_(chest, Blocks.f_50087_.m_49966_(), 3);
        // The chief leads a team before setting the banner down. The banner's claim is what the
        // stranger's actions below are checked against.
        Mapmod.getTeamManager().createTeam("H6Jaguars", chief.m_20148_());
        ItemStack standard = ModItems.banner("maya");
        chief.m_21008_(InteractionHand.MAIN_HAND, standard);
        // The banner is placed on top of the gold block, so its entity is looked up within 1.5
        // blocks of the cell above the gold.
        chief.f_8941_.m_7179_(chief, level, standard, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(gold), Direction.UP, gold, false));
        NationBannerEntity banner = level.m_6443_(NationBannerEntity.class, new AABB(gold.m_7494_()).m_82400_(1.5), e -> true).get(0);

        BlockHitResult onChest = new BlockHitResult(Vec3.m_82512_(chest), Direction.UP, chest, false);
        assertFalse(stranger.f_8941_.m_9280_(wall));
        // By default an empty-handed stranger cannot even use the chest: the result is exactly
        // FAIL.
        assertEquals(InteractionResult.FAIL, stranger.f_8941_.m_7179_(stranger, level, ItemStack.f_41583_, InteractionHand.MAIN_HAND, onChest));

        // With player-specific protection on and the default permissions set to the CONTAINERS
        // flag alone, the stranger may open the chest. Breaking the wall still fails, because each
        // kind of use is granted on its own.
        banner.setPlayerSpecificProtection(true);
        banner.setDefaultPerms(BannerPermission.CONTAINERS.bitFlag);
        assertTrue(stranger.f_8941_.m_7179_(stranger, level, ItemStack.f_41583_, InteractionHand.MAIN_HAND, onChest) != InteractionResult.FAIL);
        assertFalse(stranger.f_8941_.m_9280_(wall), "containers only: breaking still needs full rights");

        // This power-3 blast is centred on the wall itself, yet the wall must survive because it
        // stands on claimed ground.
        level.m_254849_(null, 8505.5, 65.5, 6000.5, 3.0F, Level.ExplosionInteraction.TNT);
        assertTrue(level.m_8055_(wall).m_60713_(Blocks.f_50652_), "claimed ground withstands the blast");
    }

    @Test
    void gatesInAChunkThatComesIntoRangeGetTheirTick() {
        ServerLevel level = host.server().m_129783_();
        BlockPos lower = new BlockPos(6200, 64, 6200);
        BlockState gate = ModBlocks.OAK_GATE.get().m_49966_();
        // Set without updates, as a chunk saved elsewhere would hold them.
        level.m_7731_(lower, gate, 2 | 16 | 1024);
        level.m_7731_(lower.m_7494_(), gate, 2 | 16 | 1024);
        // Before any tick, the lower half has no CONNECT_UP. This shows the two gates were written
        // without linking each other.
        assertFalse(level.m_8055_(lower).m_61143_(ConnectedGateBlock.CONNECT_UP));

        ServerPlayer walker = host.addPlayer("H6Walker", false);
        // The walker stands 3 blocks from the gates, bringing their chunk into range. Within 3
        // ticks both halves must be connected toward each other.
        walker.m_6021_(6200.5, 64, 6203.5);
        host.tick(3);

        assertTrue(level.m_8055_(lower).m_61143_(ConnectedGateBlock.CONNECT_UP));
        assertTrue(level.m_8055_(lower.m_7494_()).m_61143_(ConnectedGateBlock.CONNECT_DOWN));
    }

    @Test
    void forbiddenGearIsRefusedInHandTakenOffTheBodyAndCraftedToNothing() {
        ServerPlayer soldier = host.addPlayer("H6Soldier", false);
        soldier.m_6021_(6300.5, 64, 6000.5);
        ItemStack helmet = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("magistuarmory", "kettlehat")));
        soldier.m_8061_(EquipmentSlot.MAINHAND, helmet);

        // Using the forbidden item from the hand must give FAIL and the balance message.
        assertEquals(InteractionResult.FAIL, soldier.f_8941_.m_6261_(soldier, soldier.m_9236_(), helmet, InteractionHand.MAIN_HAND));
        assertTrue(heard(soldier, "That equipment is disabled for this server's historical balance."));

        soldier.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        // When worn on the head, the item is moved off the body within 10 ticks. The count of 1
        // shows it ends up in the inventory rather than being destroyed.
        soldier.m_8061_(EquipmentSlot.HEAD, helmet);
        host.tick(10);
        assertTrue(soldier.m_6844_(EquipmentSlot.HEAD).m_41619_());
        assertEquals(1, count(soldier, helmet.m_41720_()));

        RecipeManager recipes = host.server().m_129894_();
        // The recipe list is copied, and a 1×1 shaped recipe producing the forbidden item is added
        // and installed. The refusal is therefore tested against a recipe the mod does not itself
        // load.
        List<Recipe<?>> loaded = new ArrayList<>(recipes.m_44051_());
        loaded.add(new ShapedRecipe(new ResourceLocation("nativesandromans", "h6_kettlehat"), "", CraftingBookCategory.EQUIPMENT,
                1, 1, NonNullList.m_122780_(1, Ingredient.m_43929_(Items.f_42484_)), helmet.m_41777_()));
        recipes.m_44024_(loaded);
        CraftingMenu table = new CraftingMenu(1, soldier.m_150109_());
        // Slot 1 is the first crafting-grid slot. Taking from result slot 0 with PICKUP must leave
        // the cursor empty and send the removal message.
        table.m_38853_(1).m_5852_(new ItemStack(Items.f_42484_));
        table.m_150399_(0, 0, ClickType.PICKUP, soldier);
        assertTrue(table.m_142621_().m_41619_(), "the crafted helmet comes to nothing");
        assertTrue(heard(soldier, "That equipment has been removed from the release crafting rules."));
    }

    @Test
    void recruitsJoiningInAntiqueChainmailWearTheMagistuArmouryPiece() {
        ServerLevel level = host.server().m_129783_();
        AbstractRecruitEntity recruit = ModEntityTypes.RECRUIT.get().m_20615_(level);
        recruit.m_6021_(6600, 64, 6000);
        recruit.m_8061_(EquipmentSlot.CHEST, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("antiquelegacy", "iron_chainmail"))));
        // The chest item is checked straight after the recruit is added to the level, with no
        // tick. The swap to the other mod's chainmail must therefore happen as the recruit joins.
        level.m_7967_(recruit);
        assertEquals(new ResourceLocation("magistuarmory", "chainmail_chestplate"),
                ForgeRegistries.ITEMS.getKey(recruit.m_6844_(EquipmentSlot.CHEST).m_41720_()));
    }
}
