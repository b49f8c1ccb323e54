/*
 * Defines a mob that plays a nation's townsperson, soldier, trader or bandit, keeping its nation,
 * role, religion, name, skin, speech, hirer and bandit state in synced entity data so clients can
 * read them. A right-click is routed by hiring state, the player's reputation with the nation, the
 * role and sneaking, and ends in a spoken line, a guard toggle, or a hire, trade or quest screen.
 * Each server tick in m_8107_ runs, in order, self-defense, home capture, bandit warm-up and
 * despawn, protection of the hirer, the quest-offer timers and speech expiry. The goals set up in
 * m_8099_ read the same flags (hired, bandit armed, defending self) to decide who fights and whom.
 * m_7380_ and m_7378_ write and read one set of tag keys, so any key added to one must be added to
 * the other.
 */
package me.cysano.nativesandromans.entity;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.Optional;
import java.util.UUID;

import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.FaithSpeech;
import me.cysano.nativesandromans.data.FestivalCalendar;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NationSkinProfiles;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.Religion;
import me.cysano.nativesandromans.data.ReligionRegistry;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.ai.FollowHiredOwnerGoal;
import me.cysano.nativesandromans.entity.ai.NpcDailyRoutineGoal;
import me.cysano.nativesandromans.entity.ai.NpcSpeechGoal;
import me.cysano.nativesandromans.entity.ai.NpcWanderInRegionGoal;
import me.cysano.nativesandromans.gui.ReforgeMenu;
import me.cysano.nativesandromans.gui.TradeMenu;
import me.cysano.nativesandromans.manager.CaptainServiceManager;
import me.cysano.nativesandromans.manager.MarketManager;
import me.cysano.nativesandromans.manager.NpcSpawner;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class NpcEntity extends PathfinderMob implements RangedAttackMob {
    /**
     * Length of a self-defense window in ticks, counted from the latest new hit; a hit at tick
     * 1000 keeps the NPC defending until tick 1300 unless the target dies or is lost first.
     */
    private static final int SELF_DEFENSE_TICKS = 300;
    /**
     * Each accessor gets its default in m_8097_; the getters and setters below read and write
     * these values rather than plain fields, so the values reach clients.
     */
    private static final EntityDataAccessor<String> DATA_NATION_ID = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    /**
     * The role is held as an enum ordinal and is also saved as the int "NpcRole", so reordering
     * NpcRole constants changes the role of existing NPCs.
     */
    private static final EntityDataAccessor<Integer> DATA_ROLE = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> DATA_NPC_NAME = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> DATA_SKIN_INDEX = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The text and the tick it was spoken on are set together by speak; m_8107_ clears the text
     * once its display time has passed.
     */
    private static final EntityDataAccessor<String> DATA_SPEECH_TEXT = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> DATA_SPEECH_TICK = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> DATA_REGION_ID = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> DATA_RELIGION_ID = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> DATA_HAS_QUEST_OFFER = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_MALE = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Hired status is nothing more than this Optional being present; an empty value means unhired.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_HIRING_PLAYER = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> DATA_GUARD_MODE = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> DATA_UNIT_TITLE = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> DATA_BANDIT = SynchedEntityData.m_135353_(NpcEntity.class, EntityDataSerializers.f_135035_);

    /**
     * The four bounds carry meaning only once hasRegionBounds is true, and only then are they
     * saved.
     */
    private int regionMinX;
    private int regionMinZ;
    private int regionMaxX;
    private int regionMaxZ;
    private boolean hasRegionBounds;
    /**
     * Quest-offer state: the flag makes the first server update roll the starting offer only once,
     * and the cooldown and time fields count down in ticks.
     */
    private boolean questOfferInitialized;
    private int questOfferCooldown;
    private int questOfferTime;
    /**
     * Ticks left before a bandit counts as armed; isBanditArmed needs it to be zero or below.
     */
    private int banditWarmup;
    /**
     * Null until set; an unhired non-bandit NPC fills it from its own position on its first server
     * tick.
     */
    private BlockPos homePosition;
    private boolean defendingSelf;
    private int defendUntilTick;
    /**
     * Hurt timestamp already acted on, so one hit starts or extends defense only once; -1 lets the
     * very first hit count.
     */
    private int observedHurtTimestamp = -1;
    /**
     * Copy of the main-hand item from before self-defense, put back by endSelfDefense; it is the
     * empty stack while not defending.
     */
    private ItemStack preDefenseMainHand = ItemStack.f_41583_;

    public NpcEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    /**
     * Base values for new NPCs; configureHiredStats later overwrites the f_22276_ value (20.0) and
     * the f_22281_ value (3.0) for hired units.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22281_, 3.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults for a fresh NPC: empty strings, role ordinal 0, no hirer, not bandit, not
        // guarding.
        this.f_19804_.m_135372_(DATA_NATION_ID, "");
        this.f_19804_.m_135372_(DATA_ROLE, 0);
        this.f_19804_.m_135372_(DATA_NPC_NAME, "");
        this.f_19804_.m_135372_(DATA_SKIN_INDEX, 0);
        this.f_19804_.m_135372_(DATA_SPEECH_TEXT, "");
        this.f_19804_.m_135372_(DATA_SPEECH_TICK, 0);
        this.f_19804_.m_135372_(DATA_REGION_ID, "");
        this.f_19804_.m_135372_(DATA_RELIGION_ID, "");
        this.f_19804_.m_135372_(DATA_HAS_QUEST_OFFER, false);
        // Male defaults to true, matching m_7378_, which treats a missing "Male" key as true.
        this.f_19804_.m_135372_(DATA_MALE, true);
        this.f_19804_.m_135372_(DATA_HIRING_PLAYER, Optional.empty());
        this.f_19804_.m_135372_(DATA_GUARD_MODE, false);
        this.f_19804_.m_135372_(DATA_UNIT_TITLE, "");
        this.f_19804_.m_135372_(DATA_BANDIT, false);
    }


    public boolean isBandit() { return this.f_19804_.m_135370_(DATA_BANDIT); }

    public void setBandit(boolean b) { this.f_19804_.m_135381_(DATA_BANDIT, b); }

    /**
     * Only bandits whose warm-up has run out count as armed, and the bandit target goals below
     * test this, so bandits pick no targets during warm-up.
     */
    public boolean isBanditArmed() { return this.isBandit() && banditWarmup <= 0; }

    public void setBanditWarmup(int ticks) { this.banditWarmup = ticks; }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence, so floating and following the hirer come before ranged
        // and melee combat, and idle goals come last.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new FollowHiredOwnerGoal(this));
        // Shots from this goal go through m_6504_ below.
        this.f_21345_.m_25352_(2, new RangedBowAttackGoal(this, 1.0, 30, 18.0f));
        // Melee only for hired units, captains, bandits and NPCs defending themselves; archers never melee
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.15, true) {
            @Override
            public boolean m_8036_() {
                // Melee is allowed only while hired, a captain, a bandit or actively defending,
                // and never for archers; an unhired civilian that has not been hit therefore never
                // starts this goal.
                return (NpcEntity.this.isHired() || NpcEntity.this.getRole() == NpcRole.CAPTAIN || NpcEntity.this.isBandit() || NpcEntity.this.isDefendingSelf())
                        && NpcEntity.this.getRole() != NpcRole.ARCHER
                        && super.m_8036_();
            }
        });
        // Routine and wandering sit below combat, so a fight pre-empts daily movement.
        this.f_21345_.m_25352_(4, new NpcDailyRoutineGoal(this));
        this.f_21345_.m_25352_(5, new NpcWanderInRegionGoal(this, 0.6));
        this.f_21345_.m_25352_(6, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(8, new NpcSpeechGoal(this));

        // Retaliation against whoever hurt the NPC has the top target priority for every NPC.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Monsters are hunted only by hired NPCs; the extra check runs before the base goal's
        // search.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Monster.class, true) {
            @Override
            public boolean m_8036_() { return NpcEntity.this.isHired() && super.m_8036_(); }
        });

        // Hired units hunt armed bandits
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, NpcEntity.class, 10, true, false, e -> e instanceof NpcEntity n && n.isBanditArmed()) {
            // Gates the search on this NPC being hired, while the predicate picks only armed
            // bandits, so bandits still warming up are ignored.
            @Override
            public boolean m_8036_() { return NpcEntity.this.isHired() && super.m_8036_(); }
        });

        // Armed bandits hunt players outside creative and spectator mode, hired NPCs and owned recruits
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<Player>(this, Player.class, 10, true, false, e -> e instanceof Player p && !p.m_7500_() && !p.m_5833_()) {
            // Only an armed bandit runs this player search.
            @Override
            public boolean m_8036_() { return NpcEntity.this.isBanditArmed() && super.m_8036_(); }
        });

        // Priority 3 places hired NPCs and owned recruits after retaliation and the player search
        // at priority 2.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<NpcEntity>(this, NpcEntity.class, 10, true, false,
                e -> e instanceof NpcEntity n && n.isHired()) {
            @Override
            public boolean m_8036_() { return NpcEntity.this.isBanditArmed() && super.m_8036_(); }
        });
        // Recruits of the other mod count as targets only while they report being owned.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<AbstractRecruitEntity>(this, AbstractRecruitEntity.class, 10, true, false,
                e -> e instanceof AbstractRecruitEntity r && r.getIsOwned()) {
            @Override
            public boolean m_8036_() { return NpcEntity.this.isBanditArmed() && super.m_8036_(); }
        });
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only the main hand is handled, so a single click does not run this logic twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // Bandits accept no interaction at all.
        if (isBandit()) return InteractionResult.PASS;
        // The client just reports success; every effect below runs on the server.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;

        NpcRole role = this.getRole();
        if (this.isHired()) {
            // The filter leaves the Optional empty when the hirer differs from the clicking
            // player, so strangers are refused.
            if (this.getHiringPlayerId().filter(player.m_20148_()::equals).isEmpty()) {
                this.speak("I serve another commander.");
                return InteractionResult.CONSUME;
            }
            // Clicking by the hirer toggles guard mode; entering it also stops current navigation
            // so the unit halts where it stands.
            this.setGuardMode(!this.isGuardMode());
            if (this.isGuardMode()) {
                this.m_21573_().m_26573_();
                this.speak("I will hold this position.");
            } else {
                this.speak("I will follow you.");
            }
            return InteractionResult.CONSUME;
        }
        // Reputation is looked up per player and per nation; any negative value blocks hiring and
        // trading.
        int standing = ReputationSavedData.get(player.m_20194_()).getReputation(player.m_20148_(), this.getNationId());
        if (standing < 0) {
            // Civilians and captains still open the quest screen for a player in bad standing, as
            // a way back; other roles only speak.
            if (role == NpcRole.CIVILIAN || role == NpcRole.CAPTAIN) {
                this.speak("Your deeds have made you an enemy here. Complete this duty if you mean to make amends.");
                NpcNetworking.sendOpenQuestScreen((ServerPlayer) player, this);
            } else {
                this.speak("Your deeds have made you an enemy here. Earn back our trust before asking anything of us.");
            }
            return InteractionResult.CONSUME;
        }

        // Sneaking skips the hire screen, so a sneaking click on a captain falls through to the
        // briefing below.
        if ((role == NpcRole.CAPTAIN || role == NpcRole.FOREMAN) && !player.m_6144_()) {
            NpcNetworking.sendOpenHireScreen((ServerPlayer) player, this);
            return InteractionResult.CONSUME;
        }


        // Sneaking skips the trade screen as well; a sneaking click on a merchant or smith reaches
        // the speech and quest branch.
        if ((role == NpcRole.MERCHANT || role == NpcRole.SMITH) && !player.m_6144_()) {
            this.openTradeScreen((ServerPlayer) player);
            return InteractionResult.CONSUME;
        }
        // Sneaking at a captain gives their briefing
        if (player.m_6144_() && role == NpcRole.CAPTAIN) {
            // After the briefing, control reaches the quest screen at the end of the method.
            this.speak(CaptainServiceManager.briefing((ServerPlayer) player, this));
        }
        else {
            Nation nation = NationRegistry.get(this.getNationId());
            Religion religion = ReligionRegistry.get(this.getReligionId());
            if (player.m_6144_() && religion != null) {
                // Sneaking at anyone else gives a line of their faith, marked on festival days
                long day = this.m_9236_().m_46468_() / 24000L;
                boolean festival = FestivalCalendar.isFestivalDay(day, religion.id());
                this.speak(FaithSpeech.line(religion.id(), this.m_217043_(), festival));
            } else if (nation != null && this.getSpeechText().isEmpty()) {
                this.speak(nation.getRandomSpeech(this.m_217043_()));
            }
            // Every non-captain that reaches here opens the quest screen after speaking.
            NpcNetworking.sendOpenQuestScreen((ServerPlayer) player, this);
            return InteractionResult.CONSUME;
        }
        NpcNetworking.sendOpenQuestScreen((ServerPlayer) player, this);
        return InteractionResult.CONSUME;
    }

    /**
     * The server builds the menu with the NPC id and market seed, while the buffer carries, in
     * this order, id, seed, reputation tier, market condition, a smith flag and a
     * negative-standing flag; the client side must read them in the same order.
     */
    public void openTradeScreen(ServerPlayer player) {
        int npcId = this.m_19879_();
        int repTier = ReputationSavedData.get(player.m_20194_()).getReputationTier(player.m_20148_(), this.getNationId());
        // The same seed goes to the server menu and into the buffer, so both sides build their
        // market from one value.
        long marketSeed = TradeMenu.createMarketSeed(player, this);

        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (id, inv, p) -> new TradeMenu(id, inv, npcId, marketSeed),
                Component.m_237113_(this.getNpcName() + " - " + this.getRole().getDisplayName())
        ), buf -> {
            buf.writeInt(npcId);
            buf.writeLong(marketSeed);
            buf.writeInt(repTier);
            buf.writeInt(MarketManager.condition(player, this));
            buf.writeBoolean(this.getRole() == NpcRole.SMITH);
            buf.writeBoolean(ReputationSavedData.get(player.m_20194_()).getReputation(player.m_20148_(), this.getNationId()) < 0);
        });
    }

    /**
     * The buffer carries only the NPC id and the reputation tier, in that order.
     */
    public void openReforgeScreen(ServerPlayer player) {
        int npcId = this.m_19879_();
        int repTier = ReputationSavedData.get(player.m_20194_()).getReputationTier(player.m_20148_(), this.getNationId());
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (id, inv, p) -> new ReforgeMenu(id, inv, npcId),
                Component.m_237113_(this.getNpcName() + " - Forge")
        ), buf -> {
            buf.writeInt(npcId);
            buf.writeInt(repTier);
        });
    }

    // Never despawns when far from players
    @Override
    public boolean m_6785_(double distanceSq) {
        return false;
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        // Every key written here is read by m_7378_; "SkinDiversityVersion" is written as 1 so
        // loading keeps the stored skin index.
        super.m_7380_(tag);
        tag.m_128359_("NationId", this.getNationId());
        tag.m_128379_("Male", this.isMale());
        tag.m_128405_("NpcRole", this.f_19804_.m_135370_(DATA_ROLE));
        tag.m_128359_("NpcName", this.getNpcName());
        tag.m_128405_("SkinIndex", this.getSkinIndex());
        tag.m_128405_("SkinDiversityVersion", 1);
        tag.m_128359_("RegionId", this.getRegionId());
        tag.m_128359_("ReligionId", this.getReligionId());
        tag.m_128379_("QuestOfferInitialized", this.questOfferInitialized);
        tag.m_128379_("HasQuestOffer", this.hasQuestOffer());
        tag.m_128405_("QuestOfferCooldown", this.questOfferCooldown);
        tag.m_128405_("QuestOfferTime", this.questOfferTime);
        this.getHiringPlayerId().ifPresent(uuid -> tag.m_128362_("HiringPlayer", uuid));
        tag.m_128379_("GuardMode", this.isGuardMode());
        tag.m_128359_("UnitTitle", this.getUnitTitle());
        tag.m_128379_("Bandit", this.isBandit());
        tag.m_128405_("BanditWarmup", this.banditWarmup);

        // While defending, the original main-hand item is saved so that loading puts it back
        // rather than keeping the defense weapon.
        if (this.defendingSelf) {
            tag.m_128379_("DefendingSelf", true);
            tag.m_128365_("PreDefenseMainHand", this.preDefenseMainHand.m_41739_(new net.minecraft.nbt.CompoundTag()));
        }
        // The home position is packed into a single long and only written when it has been set.
        if (this.homePosition != null) tag.m_128356_("HomePosition", this.homePosition.m_121878_());

        // Bounds are written only when set, so an NPC with none loads with hasRegionBounds still
        // false.
        if (this.hasRegionBounds) {
            tag.m_128405_("RegionMinX", this.regionMinX);
            tag.m_128405_("RegionMinZ", this.regionMinZ);
            tag.m_128405_("RegionMaxX", this.regionMaxX);
            tag.m_128405_("RegionMaxZ", this.regionMaxZ);
            tag.m_128379_("HasRegionBounds", true);
        }
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        this.setNationId(tag.m_128461_("NationId"));
        // A missing "Male" key loads as male, the same as the synced default.
        this.setMale(!tag.m_128441_("Male") || tag.m_128471_("Male"));
        this.f_19804_.m_135381_(DATA_ROLE, tag.m_128451_("NpcRole"));
        this.setNpcName(tag.m_128461_("NpcName"));
        // Tags without the version key read 0, so the skin is derived from the UUID and nation
        // hashes; floorMod keeps the index in range even for negative sums, for example -7 with 4
        // skins gives 1, and an unknown nation gives a count of 1 and index 0.
        if (tag.m_128451_("SkinDiversityVersion") < 1) {
            Nation nation = NationRegistry.get(this.getNationId());
            int count = nation == null ? 1 : NationSkinProfiles.count(nation, this.isMale());
            this.setSkinIndex(Math.floorMod(this.m_20148_().hashCode() * 31 + this.getNationId().hashCode(), count));
        } else {
            this.setSkinIndex(tag.m_128451_("SkinIndex"));
        }
        this.setRegionId(tag.m_128461_("RegionId"));
        String religionId = tag.m_128461_("ReligionId");
        // A blank religion falls back to the nation's traditional religion.
        this.setReligionId(religionId.isBlank() ? ReligionRegistry.traditionalReligion(this.getNationId()) : religionId);
        this.setBandit(tag.m_128471_("Bandit"));
        this.banditWarmup = tag.m_128451_("BanditWarmup");

        // A save made mid-defense gets its old main-hand item back, or an empty hand;
        // defendingSelf itself is not reloaded, so the NPC loads calm.
        if (tag.m_128471_("DefendingSelf")) {
            this.m_8061_(EquipmentSlot.MAINHAND, tag.m_128441_("PreDefenseMainHand") ? ItemStack.m_41712_(tag.m_128469_("PreDefenseMainHand")) : ItemStack.f_41583_);
        }
        if (tag.m_128441_("HomePosition")) this.homePosition = BlockPos.m_122022_(tag.m_128454_("HomePosition"));

        this.questOfferInitialized = tag.m_128471_("QuestOfferInitialized");
        this.setHasQuestOffer(tag.m_128471_("HasQuestOffer"));
        this.questOfferCooldown = tag.m_128451_("QuestOfferCooldown");
        this.questOfferTime = tag.m_128451_("QuestOfferTime");

        // The hirer is set only when a UUID is stored, so unhired NPCs keep the empty default.
        if (tag.m_128403_("HiringPlayer")) this.setHiringPlayer(tag.m_128342_("HiringPlayer"));
        this.setGuardMode(tag.m_128471_("GuardMode"));
        this.setUnitTitle(tag.m_128461_("UnitTitle"));

        if (tag.m_128471_("HasRegionBounds")) {
            this.regionMinX = tag.m_128451_("RegionMinX");
            this.regionMinZ = tag.m_128451_("RegionMinZ");
            this.regionMaxX = tag.m_128451_("RegionMaxX");
            this.regionMaxZ = tag.m_128451_("RegionMaxZ");
            this.hasRegionBounds = true;
        }
    }

    @Override
    public net.minecraft.network.chat.Component m_7770_() {
        // With a name set, the label becomes name, "the", then the unit title or else the role
        // name; name "Aelia" with unit title "Scout" reads "Aelia the Scout". Without a name the
        // superclass result is used.
        String name = this.getNpcName();
        if (!name.isEmpty()) {
            String title = this.getUnitTitle().isEmpty() ? this.getRole().getDisplayName() : this.getUnitTitle();
            return Component.m_237113_(name + " the " + title);
        }
        return super.m_7770_();
    }

    @Override
    public boolean m_20151_() {
        return true;
    }

    public String getNationId() { return this.f_19804_.m_135370_(DATA_NATION_ID); }
    public void setNationId(String s) { this.f_19804_.m_135381_(DATA_NATION_ID, s); }
    public String getReligionId() { return this.f_19804_.m_135370_(DATA_RELIGION_ID); }
    public void setReligionId(String s) { this.f_19804_.m_135381_(DATA_RELIGION_ID, s); }
    /**
     * Reads the stored ordinal back through NpcRole.fromOrdinal.
     */
    public NpcRole getRole() { return NpcRole.fromOrdinal(this.f_19804_.m_135370_(DATA_ROLE)); }
    public void setRole(NpcRole r) { this.f_19804_.m_135381_(DATA_ROLE, r.ordinal()); }
    public String getNpcName() { return this.f_19804_.m_135370_(DATA_NPC_NAME); }
    public void setNpcName(String n) { this.f_19804_.m_135381_(DATA_NPC_NAME, n); }
    public int getSkinIndex() { return this.f_19804_.m_135370_(DATA_SKIN_INDEX); }
    public void setSkinIndex(int i) { this.f_19804_.m_135381_(DATA_SKIN_INDEX, i); }
    public String getSpeechText() { return this.f_19804_.m_135370_(DATA_SPEECH_TEXT); }
    public void setSpeechText(String t) { this.f_19804_.m_135381_(DATA_SPEECH_TEXT, t); }
    public int getSpeechTick() { return this.f_19804_.m_135370_(DATA_SPEECH_TICK); }
    /**
     * A null line is stored as empty text; the current tick count is stamped so m_8107_ can time
     * how long the text stays.
     */
    public void speak(String text) { this.setSpeechText(text == null ? "" : text); this.setSpeechTick(this.f_19797_); }


    /**
     * Native American nations get the native scream and all others, including an unknown nation,
     * the European one; pitch varies between 0.9 and 1.1.
     */
    private void playBanditScream() {
        Nation n = NationRegistry.get(this.getNationId());
        boolean native_ = n != null && n.getCultureGroup() == CultureGroup.NATIVE_AMERICAN;
        net.minecraft.sounds.SoundEvent snd = native_ ? ModSounds.RAID_SCREAM_NATIVE.get() : ModSounds.RAID_SCREAM_EUROPEAN.get();
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                snd, net.minecraft.sounds.SoundSource.HOSTILE, 1.7F, 0.9F + this.m_217043_().m_188501_() * 0.2F);
    }

    @Override
    public void m_8107_() {
        // Only the server runs the logic below apart from the superclass step, since state changes
        // here reach clients through the synced data.
        super.m_8107_();
        if (!this.m_9236_().f_46443_) {
            this.updateSelfDefense();
        }
        // An unhired NPC takes the spot where it first stands as its home
        if (!this.m_9236_().f_46443_ && !this.isHired() && !this.isBandit() && this.homePosition == null) {
            // The position is captured once; hired units and bandits never take a home this way.
            this.homePosition = this.m_20183_().m_7949_();
        }

        if (!this.m_9236_().f_46443_) {
            if (this.isBandit()) {
                // A warm-up of 200 ticks gives a wind-up scream 120 ticks in and a second one when
                // it reaches 0 and the bandit becomes armed.
                if (this.banditWarmup > 0) {
                    this.banditWarmup--;
                    if (this.banditWarmup == 80) this.playBanditScream(); // wind-up
                    if (this.banditWarmup == 0) this.playBanditScream();  // the charge begins
                } else {
                    // While armed and holding a target, every 80th tick has a 45% chance of a
                    // scream.
                    if (this.m_5448_() != null && this.f_19797_ % 80 == 0 && this.m_217043_().m_188501_() < 0.45f) {
                        this.playBanditScream();
                    }
                    // Every 100th tick, an armed bandit with no target and no player within 80
                    // blocks removes itself.
                    if (this.f_19797_ % 100 == 0 && this.m_5448_() == null && this.m_9236_().m_45930_(this, 80.0) == null) {
                        this.m_146870_();
                    }
                }
            }

            // Hired units attack whoever is fighting their owner
            if (this.isHired() && this.f_19797_ % 10 == 0 && this.m_5448_() == null) {
                // Checked every 10 ticks, and only when idle: the owner's m_21188_ entity is tried
                // first, and m_21214_ is the fallback when the first is missing, dead or too far.
                Player owner = this.getHiringPlayer();
                if (owner != null) {
                    net.minecraft.world.entity.LivingEntity threat = owner.m_21188_();
                    // 1024 is compared with squared distance, so threats beyond 32 blocks are
                    // ignored.
                    if (threat == null || !threat.m_6084_() || this.m_20280_(threat) > 1024) {
                        threat = owner.m_21214_();
                    }
                    // The allied check keeps the unit from turning on its owner or on fellow units
                    // of the same hirer.
                    if (threat != null && threat.m_6084_() && !this.m_7307_(threat) && this.m_20280_(threat) <= 1024) {
                        this.m_6710_(threat);
                    }
                }
            }
            // Quest-offer timers advance once per server tick for every NPC; the method itself
            // handles the role differences.
            this.updateQuestOffer();
        }
        if (!this.m_9236_().f_46443_ && !this.getSpeechText().isEmpty()) {
            // Display time is 40 plus 3 per character, kept within 100 and 240 ticks; 20
            // characters give 100, 50 give 190 and 80 or more give 240.
            int duration = Math.max(100, Math.min(240, 40 + this.getSpeechText().length() * 3));
            if (this.f_19797_ - this.getSpeechTick() > duration) this.setSpeechText("");
        }
    }

    private void updateSelfDefense() {
        // Hired units and bandits fight through their target goals, so any running self-defense is
        // ended and none starts.
        if (this.isHired() || this.isBandit()) {
            if (this.defendingSelf) this.endSelfDefense();
            return;
        }

        LivingEntity lastAttacker = this.m_21188_();
        int hurtTimestamp = this.m_21213_();
        // A changed hurt timestamp marks a new hit; each one pushes the window end to the current
        // tick plus 300 and retargets the attacker unless allied.
        if (lastAttacker != null && lastAttacker.m_6084_() && hurtTimestamp != this.observedHurtTimestamp) {
            this.observedHurtTimestamp = hurtTimestamp;
            this.defendUntilTick = this.f_19797_ + SELF_DEFENSE_TICKS;
            if (!this.defendingSelf) this.beginSelfDefense();
            if (!this.m_7307_(lastAttacker)) this.m_6710_(lastAttacker);
        }

        LivingEntity target = this.m_5448_();
        // Defense ends when the window passes or the target is gone or dead, and endSelfDefense
        // also clears the target.
        if (this.defendingSelf && (this.f_19797_ > this.defendUntilTick || target == null || !target.m_6084_())) {
            this.endSelfDefense();
        }
    }

    private void beginSelfDefense() {
        this.defendingSelf = true;
        // The held item is copied before it is replaced; when the nation is unknown the NPC keeps
        // what it holds.
        this.preDefenseMainHand = this.m_6844_(EquipmentSlot.MAINHAND).m_41777_();
        Nation nation = NationRegistry.get(this.getNationId());
        if (nation != null) this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(NpcSpawner.defenseWeapon(nation)));
    }

    private void endSelfDefense() {
        this.defendingSelf = false;
        this.defendUntilTick = 0;
        this.m_6710_(null);
        // The saved copy goes back into the hand and the field returns to the empty stack, ready
        // for the next defense.
        this.m_8061_(EquipmentSlot.MAINHAND, this.preDefenseMainHand.m_41777_());
        this.preDefenseMainHand = ItemStack.f_41583_;
    }

    private boolean isDefendingSelf() {
        // Used by the melee goal; it repeats the end conditions of updateSelfDefense so melee
        // stops even before the next server update.
        return this.defendingSelf && this.f_19797_ <= this.defendUntilTick && this.m_5448_() != null && this.m_5448_().m_6084_();
    }

    private void updateQuestOffer() {
        if (!this.questOfferInitialized) {
            this.questOfferInitialized = true;
            // First run only: a civilian has a 1-in-4 chance to start with an offer lasting 24000
            // ticks, and every NPC gets a starting cooldown of 12000 to 23999 ticks.
            this.setHasQuestOffer(this.getRole() == NpcRole.CIVILIAN && this.m_217043_().m_188503_(4) == 0);
            if (this.hasQuestOffer()) this.questOfferTime = 24000;
            this.questOfferCooldown = 12000 + this.m_217043_().m_188503_(12000);
        }

        // Captains hold an offer at all times and other non-civilians none, so only civilians use
        // the timers below.
        if (this.getRole() == NpcRole.CAPTAIN) {
            this.setHasQuestOffer(true);
            return;
        }
        if (this.getRole() != NpcRole.CIVILIAN) {
            this.setHasQuestOffer(false);
            return;
        }

        // A live offer counts down; when it runs out it is withdrawn and a fresh random cooldown
        // starts.
        if (this.hasQuestOffer()) {
            if (this.questOfferTime > 0) {
                this.questOfferTime--;
            } else {
                this.setHasQuestOffer(false);
                this.questOfferCooldown = 12000 + this.m_217043_().m_188503_(12000);
            }
            return;
        }
        if (this.questOfferCooldown > 0) {
            this.questOfferCooldown--;
        } else if (this.f_19797_ % 200 == 0 && this.m_217043_().m_188503_(100) == 0) {
            this.setHasQuestOffer(true);
            this.questOfferTime = 24000;
        }
    }

    public boolean isMale() { return this.f_19804_.m_135370_(DATA_MALE); }
    public void setMale(boolean b) { this.f_19804_.m_135381_(DATA_MALE, b); }
    public boolean hasQuestOffer() { return this.f_19804_.m_135370_(DATA_HAS_QUEST_OFFER); }
    public void setHasQuestOffer(boolean b) { this.f_19804_.m_135381_(DATA_HAS_QUEST_OFFER, b); }
    /**
     * Taking an offer clears it and starts the same 12000 to 23999 tick cooldown as an expired
     * one.
     */
    public void consumeQuestOffer() { this.setHasQuestOffer(false); this.questOfferTime = 0; this.questOfferCooldown = 12000 + this.m_217043_().m_188503_(12000); }
    public void setSpeechTick(int tick) { this.f_19804_.m_135381_(DATA_SPEECH_TICK, tick); }
    public String getRegionId() { return this.f_19804_.m_135370_(DATA_REGION_ID); }
    public void setRegionId(String id) { this.f_19804_.m_135381_(DATA_REGION_ID, id); }

    public void setRegionBounds(int minX, int minZ, int maxX, int maxZ) {
        // The bounds are stored as given and marked valid for the wander goal and saving.
        this.regionMinX = minX; this.regionMinZ = minZ; this.regionMaxX = maxX; this.regionMaxZ = maxZ; this.hasRegionBounds = true;
    }

    public boolean hasRegionBounds() { return this.hasRegionBounds; }
    public int getRegionMinX() { return this.regionMinX; }
    public int getRegionMinZ() { return this.regionMinZ; }
    public int getRegionMaxX() { return this.regionMaxX; }
    public int getRegionMaxZ() { return this.regionMaxZ; }
    public BlockPos getHomePosition() { return this.homePosition; }
    /**
     * Null clears the home; any other position is stored through m_7949_.
     */
    public void setHomePosition(BlockPos pos) { this.homePosition = pos == null ? null : pos.m_7949_(); }
    /**
     * Time of day is game time modulo 24000; unhired non-bandits stay home from 12500 to 23000
     * inclusive, so game time 30000 gives 6000 and returns false.
     */
    public boolean shouldStayHome() { long time = this.m_9236_().m_46468_() % 24000L; return !this.isHired() && !this.isBandit() && time >= 12500L && time <= 23000L; }
    public Optional<UUID> getHiringPlayerId() { return this.f_19804_.m_135370_(DATA_HIRING_PLAYER); }
    /**
     * Passing null stores an empty Optional, which makes the NPC unhired again.
     */
    public void setHiringPlayer(UUID id) { this.f_19804_.m_135381_(DATA_HIRING_PLAYER, Optional.ofNullable(id)); }
    public boolean isHired() { return this.getHiringPlayerId().isPresent(); }
    public boolean isGuardMode() { return this.f_19804_.m_135370_(DATA_GUARD_MODE); }
    public void setGuardMode(boolean guard) { this.f_19804_.m_135381_(DATA_GUARD_MODE, guard); }
    public String getUnitTitle() { return this.f_19804_.m_135370_(DATA_UNIT_TITLE); }
    public void setUnitTitle(String title) { this.f_19804_.m_135381_(DATA_UNIT_TITLE, title == null ? "" : title); }

    public Player getHiringPlayer() {
        // Returns null on the client, when unhired, and when the player list has no player with
        // that UUID.
        if (this.m_9236_().f_46443_ || this.getHiringPlayerId().isEmpty()) return null;
        return this.m_9236_().m_7654_().m_6846_().m_11259_(this.getHiringPlayerId().get());
    }

    public void configureHiredStats(double health, double attackDamage) {
        // Sets the base values of the two attributes and then heals to the new maximum, so a hired
        // unit starts at full health.
        this.m_21051_(Attributes.f_22276_).m_22100_(health);
        this.m_21051_(Attributes.f_22281_).m_22100_(attackDamage);
        this.m_21153_((float) health);
    }

    public void teleportNearOwner(LivingEntity owner) {
        // Up to ten random spots within 3 blocks on x and z at the owner's height are tried,
        // stopping at the first success; if all ten fail the NPC stays where it is.
        for (int i = 0; i < 10; i++) {
            double x = owner.m_20185_() + this.m_217043_().m_188503_(7) - 3.0;
            double z = owner.m_20189_() + this.m_217043_().m_188503_(7) - 3.0;
            if (this.m_20984_(x, owner.m_20186_(), z, true)) return;
        }
    }

    @Override
    public boolean m_7307_(net.minecraft.world.entity.Entity entity) {
        // Beyond the superclass rule, the hirer and other NPCs hired by the same player count as
        // allies; two unhired NPCs are not allied here.
        if (super.m_7307_(entity)) return true;
        if (entity instanceof Player player && this.getHiringPlayerId().filter(player.m_20148_()::equals).isPresent()) return true;
        return entity instanceof NpcEntity other && this.isHired() && other.isHired() && this.getHiringPlayerId().equals(other.getHiringPlayerId());
    }

    @Override
    public void m_6504_(net.minecraft.world.entity.LivingEntity target, float distanceFactor) {
        // The arrow aims at a third of the target's height and is lifted by 0.2 per block of
        // horizontal distance, so a target 10 blocks away gets 2 more upward; damage is 0.75 times
        // attack, at least 2, so attack 3 gives 2.25.
        net.minecraft.world.entity.projectile.Arrow arrow = new net.minecraft.world.entity.projectile.Arrow(this.m_9236_(), this);
        double x = target.m_20185_() - this.m_20185_();
        double y = target.m_20227_(0.33) - arrow.m_20186_();
        double z = target.m_20189_() - this.m_20189_();
        double horizontal = Math.sqrt(x * x + z * z);
        arrow.m_6686_(x, y + horizontal * 0.2D, z, 1.6F, 8.0F);
        arrow.m_36781_(Math.max(2.0, this.m_21133_(Attributes.f_22281_) * 0.75));
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_12382_, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0F, 1.0F);
        this.m_9236_().m_7967_(arrow);
    }
}
