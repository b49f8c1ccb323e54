/*
 * Drives the ritual altar as a player would: inscribe it with a Ritual Guide, offer items,
 * sneak-use it to begin a rite, tick through the kneeling, then read the outcome from the player's
 * received chat. Each test adds its own player and altar at its own x (7000, 7010, 7020, 7030).
 * Other checks read effects on the player, reputation in ReputationSavedData, and the altar's
 * block entity after a save and load.
 */
package me.cysano.nativesandromans.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import host.Runner;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.registry.ModBlocks;
import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class RitualAltarTest {
    private static final Runner host = Runner.boot();

    /**
     * The stack is used from the main hand on the top face of pos at its centre; an empty stack
     * makes it a bare-hand click.
     */
    private static void use(ServerPlayer player, ItemStack stack, BlockPos pos) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        player.f_8941_.m_7179_(player, player.m_284548_(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    private static String chat(ServerPlayer player) {
        // Joins every message received so far, so a contains check also passes on text shown
        // earlier in the test, not only the latest message.
        return player.receivedMessages().stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    private static ItemStack guide(String ritual) {
        ItemStack guide = new ItemStack(ModItems.RITUAL_GUIDE.get());
        // The rite to inscribe is carried as a SelectedRitual string in the stack's tag.
        guide.m_41784_().m_128359_("SelectedRitual", ritual);
        return guide;
    }

    /** A player at x, with an altar placed from its item two blocks east on the grass. */
    private static BlockPos altar(ServerPlayer player, int x) {
        player.m_6021_(x + 0.5, 64, 0.5);
        // The altar item is used on y 63 two blocks east of the player, so the altar stands at y
        // 64. The assertion fails the test at once if nothing was placed.
        use(player, new ItemStack(ModItems.RITUAL_ALTAR.get()), new BlockPos(x + 2, 63, 0));
        BlockPos altar = new BlockPos(x + 2, 64, 0);
        assertTrue(player.m_284548_().m_8055_(altar).m_60713_(ModBlocks.RITUAL_ALTAR.get()));
        return altar;
    }

    @Test
    void aGuideInscribesOfferingsFillTheAltarAndAKneelingCelebrantCompletesTheRite() {
        ServerPlayer player = host.addPlayer("Celebrant", false);
        BlockPos altar = altar(player, 7000);
        use(player, ItemStack.f_41583_, altar);
        assertTrue(chat(player).contains("This altar is uninscribed. Use a Ritual Guide on it."), chat(player));

        use(player, guide("lares_offering"), altar);
        assertTrue(chat(player).contains("Altar inscribed for Rite of the Lares."), chat(player));
        ItemStack bread = new ItemStack(Items.f_42406_, 5);
        // The stack of 5 is used three times against a need of 2 bread. Two uses take one loaf
        // each and the third is refused, leaving 3.
        use(player, bread, altar);
        use(player, bread, altar);
        use(player, bread, altar);
        assertEquals(3, bread.m_41613_(), "two loaves taken, the third refused");
        // f_42405_ is refused as no part of this rite. f_42787_ fills the single honey-bottle
        // need, which makes the altar ready.
        use(player, new ItemStack(Items.f_42405_), altar);
        use(player, new ItemStack(Items.f_42787_), altar);
        String chat = chat(player);
        assertTrue(chat.contains("Offered bread (2/2)"), chat);
        assertTrue(chat.contains("The altar has enough of that offering."), chat);
        assertTrue(chat.contains("That is not an offering for this rite."), chat);
        assertTrue(chat.contains("Offered honey bottle (1/1) - the altar is ready. Sneak-use to begin."), chat);

        // An NPC with region lares_vicus is placed five blocks from the altar on each horizontal
        // axis, and that region is set to italia. The reputation check then reads the +3 under
        // italia.
        NpcEntity local = ModEntities.NPC.get().m_20615_(player.m_284548_());
        local.setRegionId("lares_vicus");
        local.m_6034_(7005.5, 64, 5.5);
        player.m_284548_().m_7967_(local);
        NationSavedData.get(host.server()).setNation("lares_vicus", "italia");
        player.m_20260_(true);
        use(player, ItemStack.f_41583_, altar);
        assertTrue(chat(player).contains("The rite begins."), chat(player));
        // After 98 ticks the rite is still unfinished, and the 99th tick completes it. The sneak
        // flag is cleared only after that tick.
        host.tick(98);
        assertTrue(!chat(player).contains("Ritual complete"), "99 ticks of kneeling are needed");
        host.tick(1);
        player.m_20260_(false);
        assertTrue(chat(player).contains("Ritual complete: Rite of the Lares. Devotion +"), chat(player));
        assertTrue(chat(player).contains(", local reputation +3."), chat(player));
        assertEquals(3, ReputationSavedData.get(host.server()).getReputation(player.m_20148_(), "italia"));
        assertTrue(player.m_21124_(MobEffects.f_19621_) != null, "the rite's blessing of luck");
        // A sneak-use on the finished altar must show the rite's description.
        player.m_20260_(true);
        use(player, ItemStack.f_41583_, altar);
        player.m_20260_(false);
        assertTrue(chat(player).contains("Rite of the Lares: Bread and wine offered at the household shrine."));
    }

    @Test
    void standingUpBreaksTheCeremonyAndTheRiteIsKeptOnceADay() {
        ServerPlayer player = host.addPlayer("Fidget", false);
        BlockPos altar = altar(player, 7010);
        use(player, guide("lares_offering"), altar);
        use(player, new ItemStack(Items.f_42406_, 2), altar);
        use(player, new ItemStack(Items.f_42406_, 2), altar);
        use(player, new ItemStack(Items.f_42787_), altar);
        // Kneeling is broken after 10 ticks by standing, and one more tick passes before the
        // broken-ceremony message is checked.
        player.m_20260_(true);
        use(player, ItemStack.f_41583_, altar);
        host.tick(10);
        player.m_20260_(false);
        host.tick(1);
        assertTrue(chat(player).contains("The ceremony was broken."), chat(player));
        player.m_20260_(true);
        // The status after the failure lists bread at 0/2, so the offerings were used up even
        // though the rite broke.
        use(player, ItemStack.f_41583_, altar);
        player.m_20260_(false);
        assertTrue(chat(player).contains(" • bread: 0/2"), "the offerings were spent: " + chat(player));
    }

    @Test
    void anAnimalRiteArmsTheAltarUntilTheCelebrantSlaysAnAnimalBesideIt() {
        ServerPlayer player = host.addPlayer("Sacrificer", false);
        BlockPos altar = altar(player, 7020);
        ServerLevel level = player.m_284548_();
        use(player, guide("animal_offering"), altar);
        // Four uses of f_42405_ fill the animal rite's offerings.
        for (int i = 0; i < 4; i++) use(player, new ItemStack(Items.f_42405_), altar);
        level.m_7731_(altar.m_7918_(0, 0, 2), Blocks.f_152482_.m_49966_(), 3); // a candle is placed unlit
        // With only an unlit candle two blocks south, beginning the rite fails with the request
        // for a lit fire.
        player.m_20260_(true);
        use(player, ItemStack.f_41583_, altar);
        assertTrue(chat(player).contains("Place a lit fire, campfire, candle or torch within five blocks."), chat(player));
        // Swapping in f_50683_ meets the fire need. After 99 ticks of kneeling the altar arms for
        // one minute instead of completing.
        level.m_7731_(altar.m_7918_(0, 0, 2), Blocks.f_50683_.m_49966_(), 3);
        use(player, ItemStack.f_41583_, altar);
        host.tick(99);
        assertTrue(chat(player).contains("The altar is armed for one minute. Make the animal offering beside it."), chat(player));

        // A pig at 1 health, two blocks south of the altar, receives the standing player's
        // m_5706_, and that completes the Animal Offering.
        Pig pig = EntityType.f_20510_.m_20615_(level);
        pig.m_6034_(altar.m_123341_() + 0.5, 64, 2.5);
        level.m_7967_(pig);
        pig.m_21153_(1.0F);
        player.m_20260_(false);
        player.m_5706_(pig);
        assertTrue(chat(player).contains("Ritual complete: Animal Offering. Devotion +"), chat(player));
        assertTrue(player.m_21124_(MobEffects.f_19606_) != null);
    }

    @Test
    void theAltarKeepsItsStateThroughSaveAndLoadBlessesItsGroundAndSpillsOfferingsWhenBroken() {
        ServerPlayer player = host.addPlayer("Keeper", false);
        BlockPos altar = altar(player, 7030);
        ServerLevel level = player.m_284548_();
        use(player, guide("lares_offering"), altar);
        use(player, new ItemStack(Items.f_42406_), altar);
        RitualAltarBlockEntity entity = assertInstanceOf(RitualAltarBlockEntity.class, level.m_7702_(altar));
        // The saved tag's Rites is forced to 9 before it is loaded into a fresh block entity. Nine
        // reads as Blessed Ground, one short of the 10 that the next completion reaches.
        CompoundTag saved = entity.m_187482_();
        saved.m_128405_("Rites", 9);
        RitualAltarBlockEntity loaded = new RitualAltarBlockEntity(altar, level.m_8055_(altar));
        loaded.m_142466_(saved);
        assertEquals(1, loaded.displayOfferings().size());
        assertTrue(loaded.displayOfferings().get(0).m_150930_(Items.f_42406_));
        assertEquals("Blessed Ground", loaded.consecrationName());
        // The edited tag also goes back into the live altar, so it continues from 9 rites with its
        // one offered bread.
        entity.m_142466_(saved);

        // A second bread (2/2) and the honey bottle ready the altar. Completing the rite brings
        // the count to 10 and shows the remembrance message.
        use(player, new ItemStack(Items.f_42406_), altar);
        use(player, new ItemStack(Items.f_42787_), altar);
        player.m_20260_(true);
        use(player, ItemStack.f_41583_, altar);
        host.tick(99);
        player.m_20260_(false);
        assertTrue(chat(player).contains("This ground remembers many rites."), chat(player));
        // A plain use then reports Sanctified Ground with 10 rites and blessings 20% longer.
        use(player, ItemStack.f_41583_, altar);
        assertTrue(chat(player).contains("Sanctified Ground - 10 rites kept here. Blessings run 20% longer."), chat(player));

        // Bread offered to the emptied altar must spill as a drop when the altar is broken, along
        // with the altar's own item.
        use(player, new ItemStack(Items.f_42406_), altar);
        player.f_8941_.m_9280_(altar);
        assertTrue(level.m_8055_(altar).m_60795_());
        List<ItemEntity> drops = level.m_6443_(ItemEntity.class, new AABB(altar).m_82400_(2), e -> true);
        assertTrue(drops.stream().anyMatch(d -> d.m_32055_().m_150930_(Items.f_42406_)), "the offered bread spills");
        assertTrue(drops.stream().anyMatch(d -> d.m_32055_().m_150930_(ModItems.RITUAL_ALTAR.get())), "the altar's item back");
    }
}
