/*
 * Holds an altar's inscribed ritual, the offerings placed so far and the progress of a running
 * ceremony, all saved to NBT and pushed to clients after each change. A ceremony moves through
 * phases driven by serverTick. begin sets a celebrant and starts kneelTicks. Each tick the
 * celebrant must stay crouched within four blocks or the rite breaks. After KNEEL_DURATION the
 * rite either finishes at once or, if the ritual demands a sacrifice, arms the altar for 1200
 * ticks, during which acceptSacrifice can finish it. Each finished rite raises ritesPerformed,
 * which sets a consecration level from 0 to 3 used for ambient particles and passed to
 * RitualManager.complete.
 */
package me.cysano.nativesandromans.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.cysano.nativesandromans.data.Ritual;
import me.cysano.nativesandromans.data.RitualRegistry;
import me.cysano.nativesandromans.manager.RitualManager;
import me.cysano.nativesandromans.registry.ModBlockEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class RitualAltarBlockEntity extends BlockEntity {
    /**
     * begin sets kneelTicks to 1 and serverTick pre-increments it before comparing, so the kneel
     * phase ends on the 99th tick after begin, when the count reaches 100.
     */
    private static final int KNEEL_DURATION = 100;

    /**
     * Looked up in RitualRegistry on each use; a lookup returning null is treated as an
     * uninscribed altar.
     */
    private String ritualId = "";
    /**
     * Maps an item registry id to the count offered. Insertion order is kept, so status lines,
     * display stacks and drops follow the order of offering.
     */
    private final Map<String, Integer> offerings = new LinkedHashMap<>();
    @Nullable
    private UUID celebrant;
    /**
     * Positive only during the kneel phase and reset to 0 when that phase ends or breaks.
     */
    private int kneelTicks;
    /**
     * Counts down from 1200 while the altar is armed; while it is positive, serverTick skips the
     * kneel logic entirely.
     */
    private int awaitingSacrificeTicks;
    private int ritesPerformed;
    /**
     * Built lazily from offerings; null marks it stale, and both syncAndSave and load clear it.
     */
    private List<ItemStack> displayCache;

    public RitualAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RITUAL_ALTAR.get(), pos, state);
    }

    public void selectRitual(ServerPlayer player, Ritual ritual) {
        // The inscription cannot change mid-ceremony, because serverTick looks the ritual up again
        // by this id.
        if (isActive()) {
            player.m_5661_(Component.m_237113_("The current ceremony must finish first.")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Switching to a different ritual returns offerings placed for the old one, while
        // re-selecting the same ritual keeps them.
        if (!ritualId.equals(ritual.id()) && !offerings.isEmpty()) {
            dropOfferings();
        }
        ritualId = ritual.id();
        syncAndSave();
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11713_, SoundSource.BLOCKS, 1.0F, 0.9F);
        player.m_5661_(Component.m_237113_("Altar inscribed for " + ritual.displayName() + ". "
                + ritual.description()).m_130940_(ChatFormatting.GOLD), false);
        describe(player);
    }

    public void offer(ServerPlayer player, ItemStack held) {
        Ritual ritual = RitualRegistry.get(ritualId);
        if (ritual == null) {
            player.m_5661_(Component.m_237113_("Inscribe the altar with a Ritual Guide first.")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }

        // The key is the item's registry name as a string, the same form as the keys in
        // Ritual.offerings.
        String id = String.valueOf(ForgeRegistries.ITEMS.getKey(held.m_41720_()));
        int required = ritual.offerings().getOrDefault(id, 0);
        int present = offerings.getOrDefault(id, 0);
        // An item the recipe does not list, or lists with count 0, is refused and not consumed.
        if (required <= 0) {
            player.m_5661_(Component.m_237113_("That is not an offering for this rite.")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // This cap means stored counts never exceed what the ritual requires.
        if (present >= required) {
            player.m_5661_(Component.m_237113_("The altar has enough of that offering."), true);
            return;
        }

        // Each click adds one item: with 3 required and 1 present, the store becomes 2 and the
        // message reads "(2/3)".
        offerings.put(id, present + 1);
        held.m_41774_(1);
        syncAndSave();
        ServerLevel server = (ServerLevel) f_58857_;
        server.m_5594_(null, f_58858_, SoundEvents.f_12013_, SoundSource.BLOCKS, 0.8F, 1.1F);
        server.m_8767_(ParticleTypes.f_175828_, f_58858_.m_123341_() + 0.5,
                f_58858_.m_123342_() + 1.1, f_58858_.m_123343_() + 0.5, 6, 0.25, 0.1, 0.25, 0.0);

        // Ready only when every required entry is met; items not in the recipe can never be
        // stored, so no extra entries affect this.
        boolean ready = ritual.offerings().entrySet().stream()
                .allMatch(entry -> offerings.getOrDefault(entry.getKey(), 0) >= entry.getValue());
        player.m_5661_(Component.m_237113_("Offered " + prettyName(id) + " ("
                + (present + 1) + "/" + required + ")" + (ready ? " - the altar is ready. Sneak-use to begin." : ""))
                .m_130940_(ChatFormatting.GREEN), true);
        if (ready) {
            server.m_5594_(null, f_58858_, SoundEvents.f_11700_, SoundSource.BLOCKS, 0.6F, 1.4F);
        }
    }

    public void describe(ServerPlayer player) {
        Ritual ritual = RitualRegistry.get(ritualId);
        if (ritual == null) {
            player.m_5661_(Component.m_237113_("This altar is uninscribed. Use a Ritual Guide on it.")
                    .m_130940_(ChatFormatting.GRAY), false);
            return;
        }

        player.m_5661_(Component.m_237113_(ritual.displayName() + ": " + ritual.description())
                .m_130940_(ChatFormatting.GOLD), false);
        ritual.offerings().forEach((id, count) -> player.m_5661_(Component.m_237113_(" • "
                + prettyName(id) + ": " + offerings.getOrDefault(id, 0) + "/" + count), false));
        // The condition's name is made readable, so a name such as SOME_CONDITION becomes "some
        // condition".
        player.m_5661_(Component.m_237113_("Condition: "
                + ritual.condition().name().toLowerCase().replace('_', ' ')
                + ". Sneak-use empty-handed, then remain kneeling nearby.")
                .m_130940_(ChatFormatting.GRAY), false);
        if (consecrationLevel() > 0) {
            // The percentage is ten times the level, so level 2 reads "20% longer".
            player.m_5661_(Component.m_237113_(consecrationName() + " - " + ritesPerformed
                            + " rites kept here. Blessings run " + consecrationLevel() * 10 + "% longer.")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        }
    }

    public void begin(ServerPlayer player) {
        Ritual ritual = RitualRegistry.get(ritualId);
        if (ritual == null) {
            describe(player);
            return;
        }
        if (isActive()) {
            player.m_5661_(Component.m_237113_("A ceremony is already active.")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Any unmet offering prints the status instead of starting the rite.
        for (Map.Entry<String, Integer> entry : ritual.offerings().entrySet()) {
            if (offerings.getOrDefault(entry.getKey(), 0) < entry.getValue()) {
                describe(player);
                return;
            }
        }
        // RitualManager returns a message explaining why the rite cannot start, or null when it
        // may start.
        String failure = RitualManager.startFailure(player, (ServerLevel) f_58857_, f_58858_, ritual);
        if (failure != null) {
            player.m_5661_(Component.m_237113_(failure).m_130940_(ChatFormatting.RED), false);
            return;
        }

        // Offerings are consumed only after every check has passed, so a refused start keeps them
        // on the altar.
        offerings.clear();
        celebrant = player.m_20148_();
        // Starting at 1 rather than 0 lets serverTick's kneelTicks <= 0 guard treat the altar as
        // kneeling.
        kneelTicks = 1;
        awaitingSacrificeTicks = 0;
        syncAndSave();
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11700_, SoundSource.BLOCKS, 1.0F, 0.8F);
        player.m_5661_(Component.m_237113_("The rite begins. Remain crouched within four blocks of the altar.")
                .m_130940_(ChatFormatting.GOLD), false);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RitualAltarBlockEntity altar) {
        ServerLevel server = (ServerLevel) level;
        altar.tickAmbientAura(server, pos);

        // The armed phase is handled on its own and returns early, so no kneel or distance checks
        // run while waiting for a sacrifice.
        if (altar.awaitingSacrificeTicks > 0) {
            // Smoke and flame particles appear every 10 ticks rather than every tick.
            if (altar.awaitingSacrificeTicks % 10 == 0) {
                server.m_8767_(ParticleTypes.f_123762_, pos.m_123341_() + 0.5,
                        pos.m_123342_() + 1.1, pos.m_123343_() + 0.5, 3, 0.25, 0.08, 0.25, 0.01);
                server.m_8767_(ParticleTypes.f_123745_, pos.m_123341_() + 0.5,
                        pos.m_123342_() + 1.05, pos.m_123343_() + 0.5, 1, 0.15, 0.05, 0.15, 0.0);
            }
            // Decrement first, then test: on reaching 0 the window closes and the celebrant is
            // cleared, and the offerings spent in begin are not returned.
            if (--altar.awaitingSacrificeTicks == 0) {
                ServerPlayer player = server.m_7654_().m_6846_().m_11259_(altar.celebrant);
                if (player != null) player.m_5661_(Component.m_237113_(
                                "The armed altar grows cold; the offering window has closed.")
                        .m_130940_(ChatFormatting.RED), false);
                server.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.8F, 0.8F);
                altar.celebrant = null;
                altar.syncAndSave();
            }
            return;
        }

        // An idle altar has nothing more to do.
        if (altar.celebrant == null || altar.kneelTicks <= 0) return;
        ServerPlayer player = server.m_7654_().m_6846_().m_11259_(altar.celebrant);
        // The squared distance is compared with 16, so the celebrant must stay within 4 blocks of
        // the altar's centre and keep crouching every tick.
        if (player == null || player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                pos.m_123343_() + 0.5) > 16.0D || !player.m_6144_()) {
            altar.kneelTicks = 0;
            altar.celebrant = null;
            altar.syncAndSave();
            server.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.6F, 1.0F);
            if (player != null) player.m_5661_(Component.m_237113_("The ceremony was broken.")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }

        altar.tickCeremony(server, pos, player);
        // The ceremony effects run before the increment, so they see kneel values 1 through 99.
        if (++altar.kneelTicks < KNEEL_DURATION) return;
        Ritual ritual = RitualRegistry.get(altar.ritualId);
        // If the ritual is no longer registered, the ceremony is dropped without a finish.
        if (ritual == null) {
            altar.celebrant = null;
            altar.kneelTicks = 0;
            return;
        }
        altar.kneelTicks = 0;
        if (ritual.sacrifice() != Ritual.Sacrifice.NONE) {
            // 1200 ticks matches the one-minute window in the message, at 20 ticks per second.
            altar.awaitingSacrificeTicks = 1_200;
            server.m_5594_(null, pos, SoundEvents.f_12404_, SoundSource.BLOCKS, 1.0F, 0.7F);
            player.m_5661_(Component.m_237113_(ritual.sacrifice() == Ritual.Sacrifice.HOSTILE_HUMAN
                            ? "The altar is armed for one minute. Defeat a hostile human bandit beside it."
                            : "The altar is armed for one minute. Make the animal offering beside it.")
                    .m_130940_(ChatFormatting.DARK_RED), false);
        } else {
            altar.finishRite(server, pos, player, ritual);
        }
        // A single save covers both the armed and the finished outcome.
        altar.syncAndSave();
    }

    private void tickCeremony(ServerLevel server, BlockPos pos, ServerPlayer player) {
        // Progress runs from 0.01 to 0.99, so the spiral radius shrinks from about 0.9 toward 0.4
        // while its height climbs. At kneelTicks 50, the radius is 0.65 and the height is 1.6
        // above the block.
        double progress = kneelTicks / (double) KNEEL_DURATION;
        double angle = kneelTicks * 0.35D;
        double radius = 0.9D - 0.5D * progress;
        server.m_8767_(ParticleTypes.f_123809_, pos.m_123341_() + 0.5 + Math.cos(angle) * radius,
                pos.m_123342_() + 0.9 + progress * 1.4, pos.m_123343_() + 0.5 + Math.sin(angle) * radius,
                2, 0.05, 0.05, 0.05, 0.0);
        server.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 1, 0.2, 0.3, 0.2, 0.0);
        // A chime plays every 25 ticks, its pitch rising from 0.8 toward 1.4 with progress.
        if (kneelTicks % 25 == 0) {
            server.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.7F, 0.8F + (float) progress * 0.6F);
        }
    }

    private void finishRite(ServerLevel server, BlockPos pos, ServerPlayer player, Ritual ritual) {
        // ritesPerformed is increased before consecrationLevel is read, so the completing rite
        // counts: going from 2 to 3 passes level 1 to RitualManager.complete.
        celebrant = null;
        ritesPerformed++;
        RitualManager.complete(player, server, pos, ritual, consecrationLevel());
        server.m_5594_(null, pos, SoundEvents.f_12275_, SoundSource.BLOCKS, 0.9F, 1.2F);
        server.m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.2,
                pos.m_123343_() + 0.5, 30, 0.4, 0.6, 0.4, 0.08);
        server.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.2,
                pos.m_123343_() + 0.5, 12, 1.5, 0.8, 1.5, 0.0);
    }

    private void tickAmbientAura(ServerLevel server, BlockPos pos) {
        int level = consecrationLevel();
        // The particle interval is 80/(level+1) ticks under integer division: 40 at level 1, 26 at
        // level 2 and 20 at level 3.
        if (level <= 0 || server.m_46467_() % (80 / (level + 1)) != 0) return;
        server.m_8767_(level >= 3 ? ParticleTypes.f_123810_ : ParticleTypes.f_175827_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 1.15, pos.m_123343_() + 0.5,
                1, 0.3, 0.15, 0.3, 0.005);
    }

    /** Completes the rite if the celebrant makes a valid sacrifice while the altar is armed. */
    public boolean acceptSacrifice(ServerPlayer player, LivingEntity victim) {
        Ritual ritual = RitualRegistry.get(ritualId);
        // Only the recorded celebrant can complete the rite, only while the window is open, and
        // only with a victim RitualManager accepts.
        if (ritual == null || awaitingSacrificeTicks <= 0 || !player.m_20148_().equals(celebrant)
                || !RitualManager.validSacrifice(ritual, victim)) return false;

        // Closing the window first stops the countdown in serverTick from later reporting a lapse.
        awaitingSacrificeTicks = 0;
        finishRite((ServerLevel) f_58857_, f_58858_, player, ritual);
        syncAndSave();
        return true;
    }

    public boolean isActive() {
        return celebrant != null;
    }

    public int consecrationLevel() {
        // The thresholds are 3, 10 and 25 completed rites for levels 1, 2 and 3.
        if (ritesPerformed >= 25) return 3;
        if (ritesPerformed >= 10) return 2;
        return ritesPerformed >= 3 ? 1 : 0;
    }

    public String consecrationName() {
        return switch (consecrationLevel()) {
            case 1 -> "Blessed Ground";
            case 2 -> "Sanctified Ground";
            case 3 -> "Holy Site";
            default -> "Unhallowed";
        };
    }

    public List<ItemStack> displayOfferings() {
        // The same list instance is returned until the next change, so callers share it between
        // changes.
        if (displayCache == null) {
            List<ItemStack> stacks = new ArrayList<>();
            offerings.forEach((id, count) -> {
                Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
                // Unknown item ids and zero counts are skipped.
                if (item != null && count > 0) stacks.add(new ItemStack(item, count));
            });
            displayCache = stacks;
        }
        return displayCache;
    }

    public boolean hasInscription() {
        return RitualRegistry.get(ritualId) != null;
    }

    public void dropOfferings() {
        // On the client, or before the entity has a level, nothing is spawned and the offerings
        // stay in place.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        offerings.forEach((id, count) -> {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
            // One stack is spawned per offering id, carrying that id's full count, above the
            // block's centre.
            if (item != null) Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5,
                    f_58858_.m_123342_() + 1.0, f_58858_.m_123343_() + 0.5, new ItemStack(item, count));
        });
        offerings.clear();
        syncAndSave();
    }

    private static String prettyName(String id) {
        // Strips the namespace and underscores, so "minecraft:golden_apple" becomes "golden
        // apple"; an id with no colon keeps its whole text.
        return id.substring(id.indexOf(':') + 1).replace('_', ' ');
    }

    private void syncAndSave() {
        // Every mutation goes through here: the cache is invalidated, the entity is marked dirty,
        // and the server sends a block update so clients receive the update packet below.
        displayCache = null;
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("Ritual", ritualId);
        CompoundTag offeringTag = new CompoundTag();
        offerings.forEach(offeringTag::m_128405_);
        tag.m_128365_("Offerings", offeringTag);
        if (celebrant != null) tag.m_128362_("Celebrant", celebrant);
        tag.m_128405_("Kneel", kneelTicks);
        tag.m_128405_("Awaiting", awaitingSacrificeTicks);
        tag.m_128405_("Rites", ritesPerformed);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ritualId = tag.m_128461_("Ritual");
        // The map is cleared before reading, so a reload never merges old and new offerings.
        offerings.clear();
        CompoundTag offeringTag = tag.m_128469_("Offerings");
        for (String key : offeringTag.m_128431_()) offerings.put(key, offeringTag.m_128451_(key));
        // A missing Celebrant key restores an idle altar.
        celebrant = tag.m_128403_("Celebrant") ? tag.m_128342_("Celebrant") : null;
        kneelTicks = tag.m_128451_("Kneel");
        awaitingSacrificeTicks = tag.m_128451_("Awaiting");
        ritesPerformed = tag.m_128451_("Rites");
        displayCache = null;
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full saved data, so client copies receive the offerings and counts
        // used for display.
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from the update tag above.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
