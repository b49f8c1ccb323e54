/*
 * Sets up the mod's one Forge SimpleChannel and defines every packet it carries: quest screens and
 * journal sync, captain hiring, banner claim editing, the tactical command table, commander voice,
 * line ranks, battle debug markers, the Book of Faith and the Nation Codex. Static send helpers
 * build a packet from saved server data or from client input and hand it to CHANNEL. Each packet
 * type pairs an encode and a decode that must keep the same field order, plus a handle that queues
 * its work and marks the packet handled. Server handlers read the sending player, check any named
 * entity, call a manager and often reply with fresh state. register must run before any helper,
 * because CHANNEL stays null until then.
 */
package me.cysano.nativesandromans.network;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import me.cysano.nativesandromans.client.ClientBattleDebug;
import me.cysano.nativesandromans.client.ClientCommanderVoice;
import me.cysano.nativesandromans.client.ClientFaithData;
import me.cysano.nativesandromans.client.ClientFormationPreferences;
import me.cysano.nativesandromans.client.ClientNationData;
import me.cysano.nativesandromans.client.ClientQuestData;
import me.cysano.nativesandromans.data.CommanderVoice;
import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.FormationPreferences;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.Quest;
import me.cysano.nativesandromans.data.QuestInstance;
import me.cysano.nativesandromans.data.Religion;
import me.cysano.nativesandromans.data.ReligionRegistry;
import me.cysano.nativesandromans.data.RitualRegistry;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.data.save.QuestSavedData;
import me.cysano.nativesandromans.data.save.ReligionSavedData;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.NationBannerEntity;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.gui.BannerClaimScreen;
import me.cysano.nativesandromans.gui.HireScreen;
import me.cysano.nativesandromans.item.RitualGuideItem;
import me.cysano.nativesandromans.manager.BannerClaimManager;
import me.cysano.nativesandromans.manager.FormationController;
import me.cysano.nativesandromans.manager.HireManager;
import me.cysano.nativesandromans.manager.ReligionManager;
import me.cysano.nativesandromans.registry.ModBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * All state is the static CHANNEL, so every helper and every packet handler in the process shares
 * one channel; nothing here is instantiated.
 */
public class NpcNetworking {

    /**
     * Both sides supply this string, and the two PROTOCOL_VERSION::equals predicates refuse a peer
     * that offers any other value, so a change to a packet's wire layout or to the registration
     * order needs a new value here.
     */
    private static final String PROTOCOL_VERSION = "14";
    /**
     * Null until register runs; every send helper dereferences it, so calling one earlier throws.
     */
    private static SimpleChannel CHANNEL;

    /**
     * Must run on both sides before any packet is sent or received, because the ids it hands out
     * must match on client and server.
     */
    public static void register() {
        CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("nativesandromans", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
        );

        // Ids come from the order of the registerMessage calls, starting at 0:
        // S2COpenQuestScreenPacket gets 0, C2SQuestAcceptPacket 1, and so on up to
        // C2SNationJoinPacket at 20. Inserting or reordering a line shifts every later id, so the
        // order is part of the protocol.
        int id = 0;
        CHANNEL.registerMessage(id++, S2COpenQuestScreenPacket.class,
            S2COpenQuestScreenPacket::encode, S2COpenQuestScreenPacket::decode, S2COpenQuestScreenPacket::handle);
        CHANNEL.registerMessage(id++, C2SQuestAcceptPacket.class,
            C2SQuestAcceptPacket::encode, C2SQuestAcceptPacket::decode, C2SQuestAcceptPacket::handle);
        CHANNEL.registerMessage(id++, C2SQuestCompletePacket.class,
            C2SQuestCompletePacket::encode, C2SQuestCompletePacket::decode, C2SQuestCompletePacket::handle);
        CHANNEL.registerMessage(id++, S2CQuestSyncPacket.class,
            S2CQuestSyncPacket::encode, S2CQuestSyncPacket::decode, S2CQuestSyncPacket::handle);
        CHANNEL.registerMessage(id++, S2COpenHireScreenPacket.class,
            S2COpenHireScreenPacket::encode, S2COpenHireScreenPacket::decode, S2COpenHireScreenPacket::handle);
        CHANNEL.registerMessage(id++, C2SHireUnitPacket.class,
            C2SHireUnitPacket::encode, C2SHireUnitPacket::decode, C2SHireUnitPacket::handle);
        CHANNEL.registerMessage(id++, C2SCaptainQuestPacket.class,
            C2SCaptainQuestPacket::encode, C2SCaptainQuestPacket::decode, C2SCaptainQuestPacket::handle);
        CHANNEL.registerMessage(id++, S2CCommandTablePacket.class,
            S2CCommandTablePacket::encode, S2CCommandTablePacket::decode, S2CCommandTablePacket::handle);
        CHANNEL.registerMessage(id++, C2SCommandSnapshotRequest.class,
            C2SCommandSnapshotRequest::encode, C2SCommandSnapshotRequest::decode, C2SCommandSnapshotRequest::handle);
        CHANNEL.registerMessage(id++, C2STacticalOrderPacket.class,
            C2STacticalOrderPacket::encode, C2STacticalOrderPacket::decode, C2STacticalOrderPacket::handle);
        CHANNEL.registerMessage(id++, S2CBannerClaimPacket.class,
            S2CBannerClaimPacket::encode, S2CBannerClaimPacket::decode, S2CBannerClaimPacket::handle);
        CHANNEL.registerMessage(id++, C2SBannerClaimEditPacket.class,
            C2SBannerClaimEditPacket::encode, C2SBannerClaimEditPacket::decode, C2SBannerClaimEditPacket::handle);
        CHANNEL.registerMessage(id++, C2SSetCommanderVoicePacket.class,
            C2SSetCommanderVoicePacket::encode, C2SSetCommanderVoicePacket::decode, C2SSetCommanderVoicePacket::handle);
        CHANNEL.registerMessage(id++, S2CCommanderVoicePacket.class,
            S2CCommanderVoicePacket::encode, S2CCommanderVoicePacket::decode, S2CCommanderVoicePacket::handle);
        CHANNEL.registerMessage(id++, C2SSetLineRanksPacket.class,
            C2SSetLineRanksPacket::encode, C2SSetLineRanksPacket::decode, C2SSetLineRanksPacket::handle);
        CHANNEL.registerMessage(id++, S2CLineRanksPacket.class,
            S2CLineRanksPacket::encode, S2CLineRanksPacket::decode, S2CLineRanksPacket::handle);
        CHANNEL.registerMessage(id++, S2CBattleDebugPacket.class,
            S2CBattleDebugPacket::encode, S2CBattleDebugPacket::decode, S2CBattleDebugPacket::handle);
        CHANNEL.registerMessage(id++, S2CFaithBookPacket.class,
            S2CFaithBookPacket::encode, S2CFaithBookPacket::decode, S2CFaithBookPacket::handle);
        CHANNEL.registerMessage(id++, C2SFaithActionPacket.class,
            C2SFaithActionPacket::encode, C2SFaithActionPacket::decode, C2SFaithActionPacket::handle);
        CHANNEL.registerMessage(id++, S2CNationCodexPacket.class,
            S2CNationCodexPacket::encode, S2CNationCodexPacket::decode, S2CNationCodexPacket::handle);
        CHANNEL.registerMessage(id++, C2SNationJoinPacket.class,
            C2SNationJoinPacket::encode, C2SNationJoinPacket::decode, C2SNationJoinPacket::handle);
    }

    // ─── Commander voice ────────────────────────────────────────────────────

    // C2S: player picks their battle-commander voice.
    public static void sendSetCommanderVoice(int index) {
        // Runs on the client; the server side of this packet passes index to CommanderVoice.set
        // for the sending player and sends nothing back from its handler.
        CHANNEL.sendToServer(new C2SSetCommanderVoicePacket(index));
    }

    // Push the player's commander voice to their client.
    public static void sendCommanderVoice(ServerPlayer player, int index) {
        CHANNEL.sendTo(new S2CCommanderVoicePacket(index), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    // Server → client: battle debug markers and the current battle phase.
    public static void sendBattleDebug(ServerPlayer player, List<BattleDebugMarker> markers, String phase) {
        // Callers may pass any number of markers and any phase length, since the packet's encode
        // sends at most the first 32 markers and at most 256 phase characters.
        CHANNEL.sendTo(new S2CBattleDebugPacket(markers, phase), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    // C2S: set formation line ranks.
    public static void sendSetLineRanks(int ranks) {
        // The server stores ranks through FormationPreferences and answers with the value
        // getLineRanks then returns, so the client ends up holding the stored value and not
        // necessarily the one it sent.
        CHANNEL.sendToServer(new C2SSetLineRanksPacket(ranks));
    }

    // Push the saved line-rank count to a client.
    public static void sendLineRanks(ServerPlayer player, int ranks) {
        // Also used as the reply to C2SSetLineRanksPacket, so a client gets this packet both on
        // demand and after each change it asks for.
        CHANNEL.sendTo(new S2CLineRanksPacket(ranks), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    // ─── Quest packets ───────────────────────────────────────────────────────

    /** Server → Client: open quest screen for a specific NPC, plus all quest state */
    public static void sendOpenQuestScreen(ServerPlayer player, NpcEntity npc) {
        // An NPC whose nation id is not in NationRegistry gets no interaction at all: no quest
        // hooks run, the journal is not synced and the NPC does not speak.
        Nation nation = NationRegistry.get(npc.getNationId());
        if (nation == null) return;

        // onNpcInteraction and refreshFetchProgress both run before the visible and active lists
        // are read, so whatever they change is already reflected in what the screen and the
        // journal receive.
        me.cysano.nativesandromans.manager.QuestManager.onNpcInteraction(player, npc);
        me.cysano.nativesandromans.manager.QuestManager.refreshFetchProgress(player);
        // active is the stored list for this player and this NPC; the giver loop below edits its
        // instances in place, which is why the saved data has to be marked afterwards.
        QuestSavedData saved = QuestSavedData.get(player.m_20194_());
        List<Quest> available = me.cysano.nativesandromans.manager.QuestManager.getVisibleQuests(player, npc);
        List<QuestInstance> active = saved.getQuests(player.m_20148_(), npc.m_20148_());

        // fill in the giver for quests that have none recorded yet
        boolean migrated = false;
        for (QuestInstance instance : active) {
            if (instance.getGiverName().isEmpty()) {
                instance.setGiverInfo(npc.getNpcName(), npc.getNationId());
                migrated = true;
            }
        }
        // m_77762_ on saved is called only if at least one instance got giver info, so a visit
        // that changes nothing leaves the saved data untouched.
        if (migrated) saved.m_77762_();

        // This sync comes before the early return below, so the journal refreshes even when the
        // NPC has nothing to offer and no quest screen opens.
        sendQuestSync(player, false); // refresh the journal too

        // the NPC may greet a player it remembers
        String recognition = me.cysano.nativesandromans.manager.NpcMemoryManager.recognition(player, npc);
        // Recognition is spoken only when the NPC's speech text is empty, and the random nation
        // line below has the same guard, so an NPC already speaking is never interrupted.
        if (!recognition.isEmpty() && npc.getSpeechText().isEmpty()) npc.speak(recognition);

        // With no visible quests no screen opens even if active quests exist for this NPC; the
        // player only gets speech and the journal sync above.
        if (available.isEmpty()) {
            // No quest available — just speak
            if (npc.getSpeechText().isEmpty()) {
                npc.speak(nation.getRandomSpeech(npc.m_217043_()));
            }
            return;
        }

        // The screen receives both the visible quests and this NPC's active instances, plus the
        // entity id that the accept and complete handlers on the server resolve later.
        CHANNEL.sendTo(
            new S2COpenQuestScreenPacket(npc.m_20148_(), npc.m_19879_(), npc.getNpcName(), available, active),
            player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT
        );
    }

    /** Client → Server: accept a quest from an NPC */
    public static void sendQuestAccept(int npcEntityId, String questId) {
        // The server resolves npcEntityId in the sender's own level and ignores the request unless
        // it finds an NpcEntity whose m_20270_ to the player is at most 8.
        CHANNEL.sendToServer(new C2SQuestAcceptPacket(npcEntityId, questId));
    }

    /** Client → Server: complete a quest and claim reward */
    public static void sendQuestComplete(int npcEntityId, String questId) {
        CHANNEL.sendToServer(new C2SQuestCompletePacket(npcEntityId, questId));
    }

    /** Server → Client: resync quest data only when fetch progress changed */
    public static void sendQuestSyncIfChanged(ServerPlayer player) {
        // The boolean from refreshFetchProgress gates the sync, so a call with no fetch progress
        // change sends nothing; when it is true, sendQuestSync runs its own refresh again before
        // building entries.
        if (me.cysano.nativesandromans.manager.QuestManager.refreshFetchProgress(player)) sendQuestSync(player, false);
    }

    /**
     * Sends the player's whole quest journal across all NPCs together with career stage and chosen
     * nation; openBook makes the client open QuestBookScreen once the data is in place.
     */
    public static void sendQuestSync(ServerPlayer player, boolean openBook) {
        me.cysano.nativesandromans.manager.QuestManager.refreshFetchProgress(player);
        List<QuestSyncEntry> entries = new ArrayList<>();
        QuestSavedData saved = QuestSavedData.get(player.m_20194_());
        // getQuestEntries is keyed by NPC UUID, and each instance under a key becomes one entry
        // tagged with that key and the instance's own giver name and nation id.
        for (var e : saved.getQuestEntries(player.m_20148_()).entrySet()) {
            for (QuestInstance instance : e.getValue()) {
                Quest quest = me.cysano.nativesandromans.manager.QuestManager.questForInstance(instance);
                // An instance for which questForInstance returns null is left out of the sync, so
                // the client never sees it in the journal.
                if (quest != null) {
                    entries.add(new QuestSyncEntry(e.getKey(), instance.getGiverName(), instance.getNationId(), quest, instance));
                }
            }
        }
        // Career stage travels as an enum ordinal, so the client side must read it against the
        // same constant order; reordering that enum's constants changes what arrives.
        int career = me.cysano.nativesandromans.data.save.CareerSavedData.get(player.m_20194_()).stage(player.m_20148_()).ordinal();
        String afNation = me.cysano.nativesandromans.data.save.PlayerNationSavedData.get(player.m_20194_()).getNation(player.m_20148_());
        // A player with no nation has null mapped to an empty string before it reaches the packet,
        // so the client receives an empty id rather than nothing.
        CHANNEL.sendTo(new S2CQuestSyncPacket(entries, openBook, career, afNation == null ? "" : afNation), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    // ─── Captain hire screen ────────────────────────────────────────────────

    /** Server → Client: open the hire screen for a captain NPC. */
    public static void sendOpenHireScreen(ServerPlayer player, NpcEntity captain) {
        // Same registry check as the quest screen: if the captain's nation id is unknown, no hire
        // screen opens and nothing is sent.
        me.cysano.nativesandromans.data.Nation nation =
                me.cysano.nativesandromans.data.NationRegistry.get(captain.getNationId());
        if (nation == null) return;
        // Reputation is read for this player against the captain's own nation, so the screen shows
        // standing with that one nation only.
        int reputation = me.cysano.nativesandromans.data.save.ReputationSavedData
                .get(player.m_20194_()).getReputation(player.m_20148_(), captain.getNationId());
        // Only a FOREMAN sets the worker-shop flag; every other role, CAPTAIN included, sends
        // false.
        boolean laborers = captain.getRole() == NpcRole.FOREMAN;
        CHANNEL.sendTo(new S2COpenHireScreenPacket(captain.m_19879_(), captain.getNpcName(),
                nation.getId(), nation.getDisplayName(), nation.getCultureGroup(), reputation, laborers),
                player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    /** Client → Server: hire an offer from a captain. */
    public static void sendHireUnit(int captainEntityId, int offerIndex) {
        // Only names the offer by index; the server looks the captain up again and passes this
        // index to HireManager.hire.
        CHANNEL.sendToServer(new C2SHireUnitPacket(captainEntityId, offerIndex));
    }

    /** Client → Server: ask a captain for a quest (reuses the quest screen). */
    public static void sendCaptainQuestRequest(int captainEntityId) {
        // The server acts only if the entity is an NpcEntity with role CAPTAIN and m_20270_ to the
        // player is at most 8, and then runs the whole sendOpenQuestScreen path for that captain.
        CHANNEL.sendToServer(new C2SCaptainQuestPacket(captainEntityId));
    }

    // ─── Banner claim permissions ───────────────────────────────────────────

    /** Server → Client: open the claim editor for a banner. */
    public static void sendOpenBannerClaimScreen(ServerPlayer player,
                                                 me.cysano.nativesandromans.entity.NationBannerEntity banner) {
        // info holds the claim summary values that S2CBannerClaimPacket.encode writes one by one
        // ahead of the whitelist.
        me.cysano.nativesandromans.manager.BannerClaimManager.BannerInfo info =
                me.cysano.nativesandromans.manager.BannerClaimManager.infoFor(banner);
        // The whitelist is copied into two parallel arrays of equal length; a null name becomes an
        // empty string so every slot has a value when writeWhitelist runs.
        int count = banner.getWhitelistLength();
        String[] names = new String[count];
        int[] perms = new int[count];
        for (int i = 0; i < count; i++) {
            String n = banner.getWhitelistName(i);
            names[i] = n == null ? "" : n;
            perms[i] = banner.getWhitelistPerms(i);
        }
        CHANNEL.sendTo(new S2CBannerClaimPacket(banner.m_19879_(), banner.getNationId(),
                banner.getClaimRegionId(), info, names, perms, banner.getDefaultPerms()),
                player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    /** Client → Server: save edited claim rules. */
    public static void sendBannerClaimEdit(int bannerId, boolean playerSpecific, boolean solitary,
                                           float solitaryAlignment, String[] wlNames, int[] wlPerms, int defaultPerms) {
        // The two arrays must be the same length, because writeWhitelist writes one perm per name
        // by index.
        CHANNEL.sendToServer(new C2SBannerClaimEditPacket(bannerId, playerSpecific, solitary,
                solitaryAlignment, wlNames, wlPerms, defaultPerms));
    }

    // ── S2C: Open hire screen ──
    public static class S2COpenHireScreenPacket {
        private final int entityId;
        private final String captainName;
        private final String nationId;
        private final String nationName;
        private final CultureGroup culture;
        private final int reputation;
        private final boolean workerShop;

        public S2COpenHireScreenPacket(int entityId, String captainName, String nationId, String nationName,
                                       CultureGroup culture, int reputation, boolean workerShop) {
            this.entityId = entityId;
            this.captainName = captainName;
            this.nationId = nationId;
            this.nationName = nationName;
            this.culture = culture;
            this.reputation = reputation;
            this.workerShop = workerShop;
        }

        /**
         * Write order is entity id, captain name, nation id, nation name, culture, reputation,
         * worker-shop flag; decode reads in exactly this order, so any new field must be added to
         * both at the same position.
         */
        private static void encode(S2COpenHireScreenPacket packet, FriendlyByteBuf buf) {
            buf.writeInt(packet.entityId);
            buf.m_130070_(packet.captainName);
            buf.m_130070_(packet.nationId);
            buf.m_130070_(packet.nationName);
            buf.m_130068_(packet.culture);
            buf.writeInt(packet.reputation);
            buf.writeBoolean(packet.workerShop);
        }

        /**
         * Java evaluates the constructor arguments left to right, which is what lines these reads
         * up with encode; the three string reads fill captainName, nationId and nationName in that
         * order.
         */
        private static S2COpenHireScreenPacket decode(FriendlyByteBuf buf) {
            return new S2COpenHireScreenPacket(buf.readInt(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_(),
                    buf.m_130066_(CultureGroup.class), buf.readInt(), buf.readBoolean());
        }

        /**
         * Forge calls handle on the network thread, so the screen work is queued with enqueueWork
         * to run on the main thread, and setPacketHandled marks the packet consumed.
         */
        private static void handle(S2COpenHireScreenPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> openHireClient(packet));
            ctx.get().setPacketHandled(true);
        }

        /**
         * Client-only and reached only through the queued lambda, so Minecraft and HireScreen are
         * touched only on the client side.
         */
        @OnlyIn(Dist.CLIENT)
        private static void openHireClient(S2COpenHireScreenPacket packet) {
            // HireScreen takes nationName before nationId, the reverse of the packet's own field
            // order, so swapping these arguments would not be caught by the types.
            Minecraft.m_91087_().m_91152_(new HireScreen(packet.entityId, packet.captainName, packet.nationName,
                    packet.nationId, packet.culture, packet.reputation, packet.workerShop));
        }
    }

    // ── C2S: Hire unit ──
    public static class C2SHireUnitPacket {
        private final int entityId;
        private final int offerIndex;

        private C2SHireUnitPacket(int entityId, int offerIndex) {
            this.entityId = entityId;
            this.offerIndex = offerIndex;
        }

        /**
         * entityId is written with writeInt and offerIndex with m_130130_; decode pairs readInt
         * with m_130242_ the same way, and the two must stay paired.
         */
        private static void encode(C2SHireUnitPacket packet, FriendlyByteBuf buf) {
            buf.writeInt(packet.entityId);
            buf.m_130130_(packet.offerIndex);
        }

        private static C2SHireUnitPacket decode(FriendlyByteBuf buf) {
            return new C2SHireUnitPacket(buf.readInt(), buf.m_130242_());
        }

        private static void handle(C2SHireUnitPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                // getSender is the player whose connection delivered the packet; when it is null
                // the request is dropped.
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                // The id is looked up only in the sender's own level, so an entity id from another
                // level finds nothing.
                Entity entity = player.m_9236_().m_6815_(packet.entityId);
                // Only the entity type is checked here before HireManager.hire gets the player,
                // the captain and the offer index.
                if (entity instanceof NpcEntity captain) {
                    HireManager.hire(player, captain, packet.offerIndex);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S: Captain quest request ──
    public static class C2SCaptainQuestPacket {
        private final int entityId;

        private C2SCaptainQuestPacket(int entityId) {
            this.entityId = entityId;
        }

        private static void encode(C2SCaptainQuestPacket packet, FriendlyByteBuf buf) {
            buf.writeInt(packet.entityId);
        }

        private static C2SCaptainQuestPacket decode(FriendlyByteBuf buf) {
            return new C2SCaptainQuestPacket(buf.readInt());
        }

        private static void handle(C2SCaptainQuestPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                Entity entity = player.m_9236_().m_6815_(packet.entityId);
                // Three gates, all required: the entity is an NpcEntity, its role is CAPTAIN, and
                // m_20270_ to the player is at most 8.0; failing any one drops the request without
                // a reply.
                if (entity instanceof NpcEntity captain
                        && captain.getRole() == NpcRole.CAPTAIN && captain.m_20270_(player) <= 8.0F) {
                    sendOpenQuestScreen(player, captain);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── S2C: Banner claim editor ──
    public static class S2CBannerClaimPacket {
        /**
         * Fields are public because BannerClaimScreen is built from the whole packet and reads
         * them directly.
         */
        public final int entityId;
        public final String nationId;
        public final String regionId;
        public final BannerClaimManager.BannerInfo info;
        public final String[] whitelistNames;
        public final int[] whitelistPerms;
        public final int defaultPerms;

        private S2CBannerClaimPacket(int entityId, String nationId, String regionId, BannerClaimManager.BannerInfo info,
                                     String[] whitelistNames, int[] whitelistPerms, int defaultPerms) {
            this.entityId = entityId;
            this.nationId = nationId;
            this.regionId = regionId;
            this.info = info;
            this.whitelistNames = whitelistNames;
            this.whitelistPerms = whitelistPerms;
            this.defaultPerms = defaultPerms;
        }

        /**
         * Wire layout is entity id, nation id, region id, the ten BannerInfo values, then the
         * whitelist block; decode rebuilds BannerInfo from them in this same order.
         */
        private static void encode(S2CBannerClaimPacket packet, FriendlyByteBuf buf) {
            buf.writeInt(packet.entityId);
            buf.m_130070_(packet.nationId);
            buf.m_130070_(packet.regionId);
            buf.m_130070_(packet.info.regionName());
            buf.m_130070_(packet.info.teamName());
            buf.m_130130_(packet.info.placed());
            buf.m_130130_(packet.info.needed());
            buf.m_130130_(packet.info.range());
            buf.writeBoolean(packet.info.claimed());
            buf.writeBoolean(packet.info.timerActive());
            buf.writeBoolean(packet.info.playerSpecific());
            buf.writeBoolean(packet.info.selfProtection());
            buf.writeFloat(packet.info.alignment());
            // writeWhitelist writes the count, each name and perm pair, then defaultPerms, which
            // is why decode reads defaultPerms only after readWhitelist.
            writeWhitelist(buf, packet.whitelistNames, packet.whitelistPerms, packet.defaultPerms);
        }

        private static S2CBannerClaimPacket decode(FriendlyByteBuf buf) {
            int entityId = buf.readInt();
            String nationId = buf.m_130277_();
            String regionId = buf.m_130277_();
            // Argument order must match both the write order above and the BannerInfo constructor:
            // two strings, three values read with m_130242_, four booleans, then the float.
            BannerClaimManager.BannerInfo info = new BannerClaimManager.BannerInfo(buf.m_130277_(), buf.m_130277_(),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.readFloat());
            // The count is read here rather than inside readWhitelist so the caller can size both
            // arrays; readWhitelist then fills exactly names.length pairs.
            int count = buf.m_130242_();
            String[] names = new String[count];
            int[] perms = new int[count];
            readWhitelist(buf, names, perms);
            int defaultPerms = buf.m_130242_();
            return new S2CBannerClaimPacket(entityId, nationId, regionId, info, names, perms, defaultPerms);
        }

        private static void handle(S2CBannerClaimPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> openBannerClaimClient(packet));
            ctx.get().setPacketHandled(true);
        }

        @OnlyIn(Dist.CLIENT)
        private static void openBannerClaimClient(S2CBannerClaimPacket packet) {
            // The screen receives the packet object itself and reads its public fields.
            Minecraft.m_91087_().m_91152_(new BannerClaimScreen(packet));
        }
    }

    // ── C2S: Banner claim edit ──
    public record C2SBannerClaimEditPacket(int entityId, boolean playerSpecific, boolean selfProtection,
            float alignment, String[] whitelistNames, int[] whitelistPerms, int defaultPerms) {
        /**
         * Same whitelist block as the server-to-client packet, preceded by the entity id and the
         * three protection values the player edited.
         */
        private static void encode(C2SBannerClaimEditPacket packet, FriendlyByteBuf buf) {
            buf.writeInt(packet.entityId);
            buf.writeBoolean(packet.playerSpecific);
            buf.writeBoolean(packet.selfProtection);
            buf.writeFloat(packet.alignment);
            writeWhitelist(buf, packet.whitelistNames, packet.whitelistPerms, packet.defaultPerms);
        }

        private static C2SBannerClaimEditPacket decode(FriendlyByteBuf buf) {
            int entityId = buf.readInt();
            boolean playerSpecific = buf.readBoolean();
            boolean selfProtection = buf.readBoolean();
            float alignment = buf.readFloat();
            // The count is clamped into WHITELIST_MIN..WHITELIST_MAX before the arrays are sized,
            // so they are never longer than WHITELIST_MAX; for example a sent count above the
            // maximum becomes WHITELIST_MAX.
            int count = Mth.m_14045_(buf.m_130242_(), NationBannerEntity.WHITELIST_MIN, NationBannerEntity.WHITELIST_MAX);
            String[] names = new String[count];
            int[] perms = new int[count];
            readWhitelist(buf, names, perms);
            int defaultPerms = buf.m_130242_();
            return new C2SBannerClaimEditPacket(entityId, playerSpecific, selfProtection, alignment, names, perms,
                    defaultPerms);
        }

        private static void handle(C2SBannerClaimEditPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                // The banner is looked up in the sender's own level only.
                Entity entity = player.m_9236_().m_6815_(packet.entityId);
                if (!(entity instanceof NationBannerEntity banner)) return;
                // An edit needs the banner within 8 by m_20270_ and
                // BannerClaimManager.isPlayerPermitted to accept the player; if either fails the
                // banner is left as it was.
                if (banner.m_20270_(player) > 8.0 || !BannerClaimManager.isPlayerPermitted(banner, player)) return;
                banner.setPlayerSpecificProtection(packet.playerSpecific);
                banner.setSelfProtection(packet.selfProtection);
                banner.setAlignmentProtection(packet.alignment);
                // The whitelist is resized to the sent length before entries are written, and the
                // loop below is bounded by both the banner's resulting length and the sent array
                // length.
                banner.resizeWhitelist(packet.whitelistNames.length);
                // entry 0 is not taken from the client
                for (int i = 1; i < banner.getWhitelistLength() && i < packet.whitelistNames.length; i++) {
                    // Names are trimmed and null becomes empty, so "  guard " is stored as
                    // "guard".
                    String name = packet.whitelistNames[i] == null ? "" : packet.whitelistNames[i].trim();
                    banner.setWhitelistEntry(i, name, packet.whitelistPerms[i]);
                }
                // Default perms are set last, after the protection flags and whitelist entries.
                banner.setDefaultPerms(packet.defaultPerms);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ─── Whitelist helpers ──────────────────────────────────────────────────

    private static void writeWhitelist(FriendlyByteBuf buf, String[] names, int[] perms, int defaultPerms) {
        // The count comes first so the reader can size its arrays before calling readWhitelist.
        buf.m_130130_(names.length);
        for (int i = 0; i < names.length; i++) {
            String name = names[i] == null ? "" : names[i];
            buf.m_130072_(name.length() > 48 ? name.substring(0, 48) : name, 48);
            buf.m_130130_(perms[i]);
        }
        // defaultPerms trails the pairs, so readers take it right after readWhitelist.
        buf.m_130130_(defaultPerms);
    }

    /**
     * Does not read the count itself: the caller reads it and must pass two arrays of that same
     * length.
     */
    private static void readWhitelist(FriendlyByteBuf buf, String[] names, int[] perms) {
        for (int i = 0; i < names.length; i++) {
            names[i] = buf.m_130136_(48);
            perms[i] = buf.m_130242_();
        }
    }

    // ─── Inner packet classes ───────────────────────────────────────────────

    // ── S2C: Open quest screen ──
    public static class S2COpenQuestScreenPacket {
        private final UUID npcUuid;
        private final int npcEntityId;
        private final String npcName;
        private final List<Quest> quests;
        private final List<QuestInstance> activeQuests;

        public S2COpenQuestScreenPacket(UUID npcUuid, int npcEntityId, String npcName, List<Quest> quests, List<QuestInstance> activeQuests) {
            this.npcUuid = npcUuid;
            this.npcEntityId = npcEntityId;
            this.npcName = npcName;
            this.quests = quests;
            this.activeQuests = activeQuests;
        }

        /**
         * Each Quest is written as the same eight fields in the same order writeQuest uses, then
         * each active instance as id, progress, completed, claimed, target count; decode relies on
         * both orders.
         */
        public static void encode(S2COpenQuestScreenPacket pkt, FriendlyByteBuf buf) {
            buf.m_130077_(pkt.npcUuid);
            buf.writeInt(pkt.npcEntityId);
            buf.m_130070_(pkt.npcName);
            buf.writeInt(pkt.quests.size());
            for (Quest q : pkt.quests) {
                buf.m_130070_(q.getId());
                // Quest type travels as its enum ordinal and decode indexes QuestType.values()
                // with it, so both sides need the same constant order.
                buf.writeInt(q.getType().ordinal());
                buf.m_130070_(q.getDescription());
                buf.m_130070_(q.getTargetName());
                buf.writeInt(q.getTargetCount());
                buf.m_130055_(q.getReward());
                buf.writeInt(q.getReputationReward());
                buf.writeInt(q.getMinReputationTier());
            }
            // Active instances on this screen carry no giver name or nation, unlike the journal
            // sync; decode builds them with the four-argument QuestInstance constructor.
            buf.writeInt(pkt.activeQuests.size());
            for (QuestInstance qi : pkt.activeQuests) {
                buf.m_130070_(qi.getQuestId());
                buf.writeInt(qi.getProgress());
                buf.writeBoolean(qi.isCompleted());
                buf.writeBoolean(qi.isRewardClaimed());
                buf.writeInt(qi.getTargetCount());
            }
        }

        public static S2COpenQuestScreenPacket decode(FriendlyByteBuf buf) {
            UUID npcUuid = buf.m_130259_();
            int npcEntityId = buf.readInt();
            String npcName = buf.m_130277_();
            int questCount = buf.readInt();
            List<Quest> quests = new ArrayList<>();
            for (int i = 0; i < questCount; i++) {
                quests.add(new Quest(buf.m_130277_(), Quest.QuestType.values()[buf.readInt()],
                    buf.m_130277_(), buf.m_130277_(), buf.readInt(), buf.m_130267_(), buf.readInt(), buf.readInt()));
            }
            int activeCount = buf.readInt();
            List<QuestInstance> active = new ArrayList<>();
            for (int i = 0; i < activeCount; i++) {
                // Target count is set after construction because the constructor used here takes
                // only the quest id, progress and the two flags.
                QuestInstance qi = new QuestInstance(buf.m_130277_(), buf.readInt(), buf.readBoolean(), buf.readBoolean());
                qi.setTargetCount(buf.readInt());
                active.add(qi);
            }
            return new S2COpenQuestScreenPacket(npcUuid, npcEntityId, npcName, quests, active);
        }

        public static void handle(S2COpenQuestScreenPacket pkt, Supplier<NetworkEvent.Context> ctx) {
            // Only the screen opening is queued; the packet data was fully decoded on the network
            // thread.
            ctx.get().enqueueWork(() -> handleClient(pkt));
            ctx.get().setPacketHandled(true);
        }

        @OnlyIn(Dist.CLIENT)
        private static void handleClient(S2COpenQuestScreenPacket pkt) {
            // QuestScreen gets both the NPC's UUID and its entity id; the entity id is the value
            // the server's accept and complete handlers resolve.
            net.minecraft.client.Minecraft.m_91087_().m_91152_(
                new me.cysano.nativesandromans.gui.QuestScreen(
                    pkt.npcUuid, pkt.npcEntityId, pkt.npcName, pkt.quests, pkt.activeQuests
                )
            );
        }
    }

    // ── C2S: Accept quest ──
    public static class C2SQuestAcceptPacket {
        private final int npcEntityId;
        private final String questId;

        public C2SQuestAcceptPacket(int npcEntityId, String questId) {
            this.npcEntityId = npcEntityId;
            this.questId = questId;
        }

        public static void encode(C2SQuestAcceptPacket pkt, FriendlyByteBuf buf) {
            buf.writeInt(pkt.npcEntityId);
            buf.m_130070_(pkt.questId);
        }

        public static C2SQuestAcceptPacket decode(FriendlyByteBuf buf) {
            return new C2SQuestAcceptPacket(buf.readInt(), buf.m_130277_());
        }

        public static void handle(C2SQuestAcceptPacket pkt, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                Entity entity = player.m_9236_().m_6815_(pkt.npcEntityId);
                if (!(entity instanceof NpcEntity npc)) return;
                // Accepting needs the NPC within 8 by m_20270_; a farther request is dropped with
                // no sync.
                if (npc.m_20270_(player) > 8.0) return;
                // The full journal sync follows whatever accept did, so the client shows the
                // outcome whether or not the quest was taken.
                me.cysano.nativesandromans.manager.QuestManager.accept(player, npc, pkt.questId);
                sendQuestSync(player, false);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── C2S: Complete quest ──
    public static class C2SQuestCompletePacket {
        private final int npcEntityId;
        private final String questId;

        public C2SQuestCompletePacket(int npcEntityId, String questId) {
            this.npcEntityId = npcEntityId;
            this.questId = questId;
        }

        public static void encode(C2SQuestCompletePacket pkt, FriendlyByteBuf buf) {
            buf.writeInt(pkt.npcEntityId);
            buf.m_130070_(pkt.questId);
        }

        public static C2SQuestCompletePacket decode(FriendlyByteBuf buf) {
            return new C2SQuestCompletePacket(buf.readInt(), buf.m_130277_());
        }

        public static void handle(C2SQuestCompletePacket pkt, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                Entity entity = player.m_9236_().m_6815_(pkt.npcEntityId);
                if (!(entity instanceof NpcEntity npc)) return;
                // Same 8 limit as accepting; a farther claim is dropped and no sync follows.
                if (npc.m_20270_(player) > 8.0) return;
                // claim gets the NPC as well as the quest id, and the sync after it runs even if
                // nothing was claimed.
                me.cysano.nativesandromans.manager.QuestManager.claim(player, npc, pkt.questId);
                sendQuestSync(player, false);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── S2C: Sync quest data ──
    private record QuestSyncEntry(UUID npcUuid, String giverName, String nationId, Quest quest, QuestInstance instance) {}

    /**
     * Layout is openBook, career stage, nation id, entry count, then for each entry the NPC UUID,
     * giver name, giver nation, the Quest via writeQuest, and four instance values.
     */
    public static class S2CQuestSyncPacket {
        private final List<QuestSyncEntry> entries;
        private final boolean openBook;
        private final int careerStage;
        private final String nationId;

        private S2CQuestSyncPacket(List<QuestSyncEntry> entries, boolean openBook, int careerStage, String nationId) {
            this.entries = entries;
            this.openBook = openBook;
            this.careerStage = careerStage;
            this.nationId = nationId;
        }

        private static void encode(S2CQuestSyncPacket packet, FriendlyByteBuf buf) {
            buf.writeBoolean(packet.openBook);
            // Career stage and the entry count use m_130130_ while instance progress and target
            // count use writeInt; decode mirrors each choice, so changing one side alone breaks
            // the stream.
            buf.m_130130_(packet.careerStage);
            buf.m_130070_(packet.nationId);
            buf.m_130130_(packet.entries.size());
            for (QuestSyncEntry entry : packet.entries) {
                buf.m_130077_(entry.npcUuid());
                buf.m_130070_(entry.giverName());
                buf.m_130070_(entry.nationId());
                writeQuest(buf, entry.quest());
                QuestInstance instance = entry.instance();
                buf.writeInt(instance.getProgress());
                buf.writeBoolean(instance.isCompleted());
                buf.writeBoolean(instance.isRewardClaimed());
                buf.writeInt(instance.getTargetCount());
            }
        }

        private static S2CQuestSyncPacket decode(FriendlyByteBuf buf) {
            boolean openBook = buf.readBoolean();
            int careerStage = buf.m_130242_();
            String nationId = buf.m_130277_();
            List<QuestSyncEntry> entries = new ArrayList<>();
            int count = buf.m_130242_();
            for (int i = 0; i < count; i++) {
                UUID npcUuid = buf.m_130259_();
                String giverName = buf.m_130277_();
                String giverNationId = buf.m_130277_();
                Quest quest = readQuest(buf);
                // The instance is rebuilt from the quest's own id and the giver data read just
                // before, using the six-argument constructor; target count is set afterwards as on
                // the quest screen.
                QuestInstance instance = new QuestInstance(quest.getId(), buf.readInt(), buf.readBoolean(), buf.readBoolean(), giverName, giverNationId);
                instance.setTargetCount(buf.readInt());
                entries.add(new QuestSyncEntry(npcUuid, giverName, giverNationId, quest, instance));
            }
            return new S2CQuestSyncPacket(entries, openBook, careerStage, nationId);
        }

        private static void handle(S2CQuestSyncPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> handleClientSync(packet));
            ctx.get().setPacketHandled(true);
        }

        @OnlyIn(Dist.CLIENT)
        private static void handleClientSync(S2CQuestSyncPacket packet) {
            // Each entry becomes one QuestView in sync order, and both ClientQuestData and
            // ClientCareerData are handed their data before any book opens, so a newly opened
            // QuestBookScreen already has it.
            List<ClientQuestData.QuestView> views = new ArrayList<>();
            for (QuestSyncEntry entry : packet.entries) {
                views.add(new ClientQuestData.QuestView(entry.npcUuid(), entry.giverName(), entry.nationId(), entry.quest(), entry.instance()));
            }
            ClientQuestData.replace(views);
            me.cysano.nativesandromans.client.ClientCareerData.replace(packet.careerStage, packet.nationId);

            if (packet.openBook) {
                net.minecraft.client.Minecraft.m_91087_().m_91152_(new me.cysano.nativesandromans.gui.QuestBookScreen());
            }
        }
    }

    // ─── Quest serialization helpers ────────────────────────────────────────

    private static void writeQuest(FriendlyByteBuf buf, Quest quest) {
        // Writes the same eight fields in the same order as the quest screen's own loop, and
        // readQuest reverses it; adding a field means changing all three places.
        buf.m_130070_(quest.getId());
        buf.writeInt(quest.getType().ordinal());
        buf.m_130070_(quest.getDescription());
        buf.m_130070_(quest.getTargetName());
        buf.writeInt(quest.getTargetCount());
        buf.m_130055_(quest.getReward());
        buf.writeInt(quest.getReputationReward());
        buf.writeInt(quest.getMinReputationTier());
    }

    private static Quest readQuest(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, which is what makes this single
        // expression match the write order in writeQuest.
        return new Quest(buf.m_130277_(), Quest.QuestType.values()[buf.readInt()],
            buf.m_130277_(), buf.m_130277_(), buf.readInt(), buf.m_130267_(), buf.readInt(), buf.readInt());
    }

    // ── Tactical command table ───────────────────────────────────────────

    public record TacticalGroup(UUID id, String name, int count, double x, double z, int shape) {}
    /**
     * group is the recruit group UUID that matches a TacticalGroup id, letting the client attach
     * each unit to its group.
     */
    public record TacticalUnit(UUID id, UUID group, double x, double z) {}
    /**
     * line is the enemy recruit's group UUID, or the entity's own UUID when it has none, so each
     * ungrouped enemy and each monster forms a line of its own.
     */
    public record TacticalEnemy(UUID id, UUID line, double x, double z) {}

    /** Server → Client: the player's recruit groups and nearby enemies around a command table. */
    public static void sendCommandTableSnapshot(ServerPlayer player, BlockPos pos, boolean open) {
        // validCommandTable needs the player within the 256.0 bound and a command table block at
        // pos; otherwise nothing is sent at all.
        if (!validCommandTable(player, pos)) return;
        // LinkedHashMap keeps groups in the order their first member was found, which fixes the
        // number each group gets in its name below.
        Map<UUID, List<AbstractRecruitEntity>> byGroup = new LinkedHashMap<>();
        List<TacticalEnemy> enemies = new ArrayList<>();
        // Holds 65536, the square of 256, and is compared with m_20238_ against the centre of pos
        // for each entity in the box.
        double maxDistanceSq = 256.0 * 256.0;

        // The box grows around the table's block by 256 on the two horizontal axes and 128
        // vertically; the per-entity check below is applied on top of it.
        AABB tacticalBox = new AABB(pos).m_82377_(256.0, 128.0, 256.0);
        for (Entity entity : player.m_284548_().m_6249_(player, tacticalBox, Entity::m_6084_)) {
            if (!entity.m_6084_() || entity.m_20238_(Vec3.m_82512_(pos)) > maxDistanceSq) continue;
            if (entity instanceof AbstractRecruitEntity recruit) {
                // Recruits the player owns that have a group are collected per group; any other
                // recruit goes to the enemy list.
                if (recruit.isOwnedBy(player) && recruit.getGroup() != null) {
                    byGroup.computeIfAbsent(recruit.getGroup(), ignored -> new ArrayList<>()).add(recruit);
                } else if (enemies.size() < 512) {
                    enemies.add(new TacticalEnemy(recruit.m_20148_(), recruit.getGroup() == null ? recruit.m_20148_() : recruit.getGroup(), recruit.m_20185_(), recruit.m_20189_()));
                }
            } else if (entity instanceof Monster && enemies.size() < 512) {
                enemies.add(new TacticalEnemy(entity.m_20148_(), entity.m_20148_(), entity.m_20185_(), entity.m_20189_()));
            }
        }

        List<TacticalGroup> groups = new ArrayList<>();
        List<TacticalUnit> units = new ArrayList<>();
        // Numbering starts at 1 and runs across both kinds: the first group found becomes Ranged 1
        // or Infantry 1, the second gets 2 whichever kind it is.
        int ordinal = 1;
        for (Map.Entry<UUID, List<AbstractRecruitEntity>> group : byGroup.entrySet()) {
            double x = 0, z = 0;
            // A group is Ranged only if every member's m_6095_ string contains bow, ignoring case;
            // one member without it makes the whole group Infantry.
            boolean ranged = true;
            for (AbstractRecruitEntity unit : group.getValue()) {
                x += unit.m_20185_(); z += unit.m_20189_();
                units.add(new TacticalUnit(unit.m_20148_(), group.getKey(), unit.m_20185_(), unit.m_20189_()));
                ranged &= unit.m_6095_().toString().toLowerCase(java.util.Locale.ROOT).contains("bow");
            }
            // count is at least 1, because a group key only enters byGroup together with a
            // recruit, so the averages below never divide by zero.
            int count = group.getValue().size();
            String name = (ranged ? "Ranged" : "Infantry") + " " + ordinal++;
            // The group's position is the mean x and z of its members, e.g. members at x 10 and 20
            // give 15; shape is the current FormationController shape for the group, sent as its
            // ordinal.
            groups.add(new TacticalGroup(group.getKey(), name, count, x / count, z / count,
                    FormationController.getShape(group.getKey()).ordinal()));
        }
        // open decides on the client whether a new CommandTableScreen opens or an open one just
        // takes the snapshot.
        CHANNEL.sendTo(new S2CCommandTablePacket(pos, open, groups, units, enemies), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    /**
     * The server answers with a snapshot whose open flag is false, which refreshes only a table
     * screen that is already showing.
     */
    public static void requestCommandTableSnapshot(BlockPos pos) { CHANNEL.sendToServer(new C2SCommandSnapshotRequest(pos)); }

    /**
     * Shape travels as its ordinal; the server checks it against Shape.values().length before
     * indexing.
     */
    public static void sendTacticalOrder(BlockPos pos, UUID group, FormationController.Shape shape, double x, double z) {
        CHANNEL.sendToServer(new C2STacticalOrderPacket(pos, group, shape.ordinal(), x, z));
    }

    /**
     * Shared by the snapshot and order paths: m_123331_ from the player's block position to pos
     * must be at most 256.0, and the block state at pos must be COMMAND_TABLE.
     */
    private static boolean validCommandTable(ServerPlayer player, BlockPos pos) {
        return player.m_20183_().m_123331_(pos) <= 256.0
                && player.m_284548_().m_8055_(pos).m_60713_(ModBlocks.COMMAND_TABLE.get());
    }

    public static class S2CCommandTablePacket {
        public final BlockPos tablePos; public final boolean open; public final List<TacticalGroup> groups;
        public final List<TacticalUnit> units; public final List<TacticalEnemy> enemies;
        private S2CCommandTablePacket(BlockPos tablePos, boolean open, List<TacticalGroup> groups, List<TacticalUnit> units, List<TacticalEnemy> enemies) {
            this.tablePos = tablePos; this.open = open; this.groups = groups; this.units = units; this.enemies = enemies;
        }
        /**
         * Three counted lists follow pos and open, in the order groups, units, enemies, each
         * preceded by its size; decode reads them in the same order.
         */
        private static void encode(S2CCommandTablePacket packet, FriendlyByteBuf buf) {
            buf.m_130064_(packet.tablePos); buf.writeBoolean(packet.open); buf.m_130130_(packet.groups.size());
            for (var g : packet.groups) { buf.m_130077_(g.id()); buf.m_130070_(g.name()); buf.m_130130_(g.count()); buf.writeDouble(g.x()); buf.writeDouble(g.z()); buf.m_130130_(g.shape()); }
            buf.m_130130_(packet.units.size());
            for (var u : packet.units) { buf.m_130077_(u.id()); buf.m_130077_(u.group()); buf.writeDouble(u.x()); buf.writeDouble(u.z()); }
            buf.m_130130_(packet.enemies.size());
            for (var e : packet.enemies) { buf.m_130077_(e.id()); buf.m_130077_(e.line()); buf.writeDouble(e.x()); buf.writeDouble(e.z()); }
        }
        private static S2CCommandTablePacket decode(FriendlyByteBuf buf) {
            BlockPos pos = buf.m_130135_(); boolean open = buf.readBoolean(); List<TacticalGroup> g = new ArrayList<>();
            // n is read once in the loop header before any element, matching the count written
            // ahead of each list, and the element reads line up with encode because arguments
            // evaluate left to right.
            for (int i = 0, n = buf.m_130242_(); i < n; i++) g.add(new TacticalGroup(buf.m_130259_(), buf.m_130277_(), buf.m_130242_(), buf.readDouble(), buf.readDouble(), buf.m_130242_()));
            List<TacticalUnit> u = new ArrayList<>();
            for (int i = 0, n = buf.m_130242_(); i < n; i++) u.add(new TacticalUnit(buf.m_130259_(), buf.m_130259_(), buf.readDouble(), buf.readDouble()));
            List<TacticalEnemy> e = new ArrayList<>();
            for (int i = 0, n = buf.m_130242_(); i < n; i++) e.add(new TacticalEnemy(buf.m_130259_(), buf.m_130259_(), buf.readDouble(), buf.readDouble()));
            return new S2CCommandTablePacket(pos, open, g, u, e);
        }
        private static void handle(S2CCommandTablePacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> handleCommandTableClient(packet));
            ctx.get().setPacketHandled(true);
        }
        @OnlyIn(Dist.CLIENT)
        private static void handleCommandTableClient(S2CCommandTablePacket packet) {
            // With open false the snapshot is applied only when a CommandTableScreen is the
            // current screen; otherwise it is dropped.
            if (packet.open) Minecraft.m_91087_().m_91152_(new me.cysano.nativesandromans.gui.CommandTableScreen(packet));
            else if (Minecraft.m_91087_().f_91080_ instanceof me.cysano.nativesandromans.gui.CommandTableScreen) me.cysano.nativesandromans.gui.CommandTableScreen.acceptSnapshot(packet);
        }
    }

    /**
     * Sent by the client to refresh an open table; all checks happen inside
     * sendCommandTableSnapshot, which answers with open false.
     */
    public record C2SCommandSnapshotRequest(BlockPos tablePos) {
        private static void encode(C2SCommandSnapshotRequest packet, FriendlyByteBuf buf) {
            buf.m_130064_(packet.tablePos);
        }
        private static C2SCommandSnapshotRequest decode(FriendlyByteBuf buf) {
            return new C2SCommandSnapshotRequest(buf.m_130135_());
        }
        private static void handle(C2SCommandSnapshotRequest packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player != null) sendCommandTableSnapshot(player, packet.tablePos, false);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Orders one of the player's recruit groups into a shape at an x and z point near a command
     * table.
     */
    public record C2STacticalOrderPacket(BlockPos tablePos, UUID group, int shape, double x, double z) {
        private static void encode(C2STacticalOrderPacket packet, FriendlyByteBuf buf) {
            buf.m_130064_(packet.tablePos); buf.m_130077_(packet.group); buf.m_130130_(packet.shape); buf.writeDouble(packet.x); buf.writeDouble(packet.z);
        }
        private static C2STacticalOrderPacket decode(FriendlyByteBuf buf) {
            return new C2STacticalOrderPacket(buf.m_130135_(), buf.m_130259_(), buf.m_130242_(), buf.readDouble(), buf.readDouble());
        }
        private static void handle(C2STacticalOrderPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                // The order is ignored unless the table is valid, shape indexes a real Shape, x
                // and z are finite, and each lies within 256 of m_123341_ and m_123343_ of
                // tablePos; e.g. with m_123341_ at 100, x may range from -156 to 356.
                if (player == null || !validCommandTable(player, packet.tablePos) || packet.shape < 0 || packet.shape >= FormationController.Shape.values().length
                        || !Double.isFinite(packet.x) || !Double.isFinite(packet.z)
                        || Math.abs(packet.x - packet.tablePos.m_123341_()) > 256.0 || Math.abs(packet.z - packet.tablePos.m_123343_()) > 256.0) return;
                List<AbstractRecruitEntity> units = new ArrayList<>();
                // Same 256 by 128 by 256 box as the snapshot scan; only live recruits owned by the
                // player and in the named group are moved.
                AABB box = new AABB(packet.tablePos).m_82377_(256.0, 128.0, 256.0);
                units.addAll(player.m_284548_().m_6443_(AbstractRecruitEntity.class, box,
                        unit -> unit.m_6084_() && unit.isOwnedBy(player) && packet.group.equals(unit.getGroup())));
                // When no recruit matches, nothing is laid out and no snapshot is sent.
                if (units.isEmpty()) return;
                // The target height comes from the MOTION_BLOCKING_NO_LEAVES heightmap at the
                // order's x and z; the player's own height only fills the lookup position and is
                // replaced by the surface height.
                BlockPos surface = player.m_284548_().m_5452_(
                        net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        BlockPos.m_274561_(packet.x, player.m_20186_(), packet.z));
                FormationController.layout(FormationController.Shape.values()[packet.shape], player, units,
                        new Vec3(packet.x, surface.m_123342_(), packet.z), 1.0, true);
                // A fresh snapshot with open false follows, so an open table screen shows the
                // state after the order.
                sendCommandTableSnapshot(player, packet.tablePos, false);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    // ── Commander voice ──────────────────────────────────────────────────

    /** C2S: change this player's battle-commander voice. */
    public record C2SSetCommanderVoicePacket(int voice) {
        private static void encode(C2SSetCommanderVoicePacket p, FriendlyByteBuf buf) { buf.m_130130_(p.voice); }
        private static C2SSetCommanderVoicePacket decode(FriendlyByteBuf buf) { return new C2SSetCommanderVoicePacket(buf.m_130242_()); }
        private static void handle(C2SSetCommanderVoicePacket p, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                // The voice goes to CommanderVoice.set for the sender; this handler sends no reply
                // of its own.
                if (sp != null) CommanderVoice.set(sp, p.voice);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** S2C: the player's commander voice. */
    public record S2CCommanderVoicePacket(int voice) {
        private static void encode(S2CCommanderVoicePacket p, FriendlyByteBuf buf) { buf.m_130130_(p.voice); }
        private static S2CCommanderVoicePacket decode(FriendlyByteBuf buf) { return new S2CCommanderVoicePacket(buf.m_130242_()); }
        private static void handle(S2CCommanderVoicePacket p, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> handleClient(p));
            ctx.get().setPacketHandled(true);
        }
        @OnlyIn(Dist.CLIENT)
        private static void handleClient(S2CCommanderVoicePacket p) { ClientCommanderVoice.set(p.voice); }
    }

    /** C2S: set how many ranks formation lines use. */
    public record C2SSetLineRanksPacket(int ranks) {
        private static void encode(C2SSetLineRanksPacket p, FriendlyByteBuf buf) { buf.m_130130_(p.ranks); }
        private static C2SSetLineRanksPacket decode(FriendlyByteBuf buf) { return new C2SSetLineRanksPacket(buf.m_130242_()); }
        private static void handle(C2SSetLineRanksPacket p, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer sp = ctx.get().getSender();
                if (sp != null) {
                    // getLineRanks is read back after setLineRanks, so if the stored value differs
                    // from p.ranks the client learns the stored one.
                    FormationPreferences.setLineRanks(sp, p.ranks);
                    sendLineRanks(sp, FormationPreferences.getLineRanks(sp));
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** S2C: saved line-rank count for the client. */
    public record S2CLineRanksPacket(int ranks) {
        private static void encode(S2CLineRanksPacket p, FriendlyByteBuf buf) { buf.m_130130_(p.ranks); }
        private static S2CLineRanksPacket decode(FriendlyByteBuf buf) { return new S2CLineRanksPacket(buf.m_130242_()); }
        private static void handle(S2CLineRanksPacket p, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> handleClient(p));
            ctx.get().setPacketHandled(true);
        }
        @OnlyIn(Dist.CLIENT)
        private static void handleClient(S2CLineRanksPacket p) { ClientFormationPreferences.setLineRanks(p.ranks); }
    }

    /** S2C: battle debug markers (at most 32) and the current phase. */
    public record BattleDebugMarker(double x, double y, double z, int color, int kind) {}
    /**
     * The 32 cap is kept on both sides: encode writes at most 32 markers and decode clamps the
     * count it reads into 0..32.
     */
    public record S2CBattleDebugPacket(List<BattleDebugMarker> markers, String phase) {
        /**
         * One constant serves the truncation, the write limit and the read limit, so all three
         * stay equal.
         */
        private static final int MAX_PHASE_CHARS = 256;
        private static void encode(S2CBattleDebugPacket p, FriendlyByteBuf buf) {
            // A null phase goes out as empty, and a 300-character phase is cut to its first 256.
            String phase = p.phase == null ? "" : p.phase;
            if (phase.length() > MAX_PHASE_CHARS) phase = phase.substring(0, MAX_PHASE_CHARS);
            buf.m_130072_(phase, MAX_PHASE_CHARS);
            // The written count equals the loop bound, so 40 markers give a count of 32 and
            // exactly 32 markers written.
            buf.m_130130_(Math.min(32, p.markers.size()));
            for (int i = 0; i < Math.min(32, p.markers.size()); i++) {
                BattleDebugMarker m = p.markers.get(i);
                buf.writeDouble(m.x); buf.writeDouble(m.y); buf.writeDouble(m.z); buf.writeInt(m.color); buf.m_130130_(m.kind);
            }
        }
        private static S2CBattleDebugPacket decode(FriendlyByteBuf buf) {
            String phase = buf.m_130136_(MAX_PHASE_CHARS);
            // n is clamped into 0..32 before it sizes the list and bounds the read loop.
            int n = Mth.m_14045_(buf.m_130242_(), 0, 32); List<BattleDebugMarker> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(new BattleDebugMarker(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readInt(), buf.m_130242_()));
            return new S2CBattleDebugPacket(list, phase);
        }
        private static void handle(S2CBattleDebugPacket p, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> handleClient(p));
            ctx.get().setPacketHandled(true);
        }
        @OnlyIn(Dist.CLIENT)
        private static void handleClient(S2CBattleDebugPacket p) { ClientBattleDebug.set(p.markers, p.phase); }
    }

    // ── Faith packets ────────────────────────────────────────────────────────

    /** Server → Client: open the Book of Faith and refresh its data. */
    public static void sendFaithBook(ServerPlayer player, boolean openScreen) {
        net.minecraft.server.MinecraftServer server = player.m_20194_();
        ReligionSavedData data = ReligionSavedData.get(server);
        ReligionSavedData.PersonFaith faith = data.person(player.m_20148_());
        // The same day is used to test practicedToday for every registered religion and is sent
        // along with the result.
        long day = ReligionManager.currentDay(server);
        Set<String> practiced = new HashSet<>();
        // Only ids from ReligionRegistry.getAllIds are checked, so practicedToday lists just those
        // registered religions practiced on this day.
        for (String id : ReligionRegistry.getAllIds()) if (data.practicedToday(player.m_20148_(), id, day)) practiced.add(id);
        String regionId = ReligionManager.nearbyRegion(player);
        String nationId = "";
        Map<String, Double> regional = new LinkedHashMap<>();
        // A blank region id leaves nationId empty and regional empty, and the rest of the packet
        // is still sent.
        if (!regionId.isBlank()) {
            String nation = NationSavedData.get(server).getNation(regionId);
            // ensureRegion runs before regionalShares is read and only when the region has a
            // nation; a region with no nation still reports its shares.
            if (nation != null) { nationId = nation; data.ensureRegion(regionId, nation); }
            regional.putAll(data.regionalShares(regionId));
        }
        String activeRitual = "";
        // Both hands are checked in InteractionHand order; the first held RitualGuideItem wins and
        // its selected ritual id is sent, otherwise activeRitual stays empty.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (held.m_41720_() instanceof RitualGuideItem) { activeRitual = RitualGuideItem.selected(held).id(); break; }
        }
        // devotions is copied into a new HashMap before it goes into the packet.
        CHANNEL.sendTo(new S2CFaithBookPacket(openScreen, faith.identity(), new HashMap<>(faith.devotions()),
                practiced, regionId, nationId, regional, day, activeRitual),
                player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    /** Client → Server: make a choice inside the Book of Faith. */
    public static void sendFaithAction(int action, String id, String extra) {
        CHANNEL.sendToServer(new C2SFaithActionPacket(action, id, extra));
    }

    /**
     * Layout is open, identity, devotions as counted id and value pairs, practiced ids, region and
     * nation ids, regional shares as id and double pairs, day, then the selected ritual id.
     */
    public record S2CFaithBookPacket(boolean open, String identity, Map<String, Integer> devotions,
            Set<String> practicedToday, String regionId, String nationId, Map<String, Double> regionShares,
            long day, String selectedRitualId) {
        private static void encode(S2CFaithBookPacket p, FriendlyByteBuf buf) {
            buf.writeBoolean(p.open); buf.m_130070_(p.identity);
            buf.m_130130_(p.devotions.size()); p.devotions.forEach((id, value) -> { buf.m_130070_(id); buf.m_130130_(value); });
            buf.m_130130_(p.practicedToday.size()); p.practicedToday.forEach(buf::m_130070_);
            buf.m_130070_(p.regionId); buf.m_130070_(p.nationId);
            buf.m_130130_(p.regionShares.size()); p.regionShares.forEach((id, share) -> { buf.m_130070_(id); buf.writeDouble(share); });
            // day is written with m_130103_ and read with m_130258_, and these two must stay
            // paired.
            buf.m_130103_(p.day); buf.m_130070_(p.selectedRitualId);
        }
        private static S2CFaithBookPacket decode(FriendlyByteBuf buf) {
            boolean open = buf.readBoolean(); String identity = buf.m_130277_();
            Map<String, Integer> devotions = new HashMap<>();
            for (int i = 0, n = buf.m_130242_(); i < n; i++) devotions.put(buf.m_130277_(), buf.m_130242_());
            Set<String> practiced = new HashSet<>();
            for (int i = 0, n = buf.m_130242_(); i < n; i++) practiced.add(buf.m_130277_());
            String regionId = buf.m_130277_(); String nationId = buf.m_130277_();
            // LinkedHashMap on decode keeps the regional shares in the order they were written.
            Map<String, Double> regional = new LinkedHashMap<>();
            for (int i = 0, n = buf.m_130242_(); i < n; i++) regional.put(buf.m_130277_(), buf.readDouble());
            long day = buf.m_130258_(); String selectedRitual = buf.m_130277_();
            return new S2CFaithBookPacket(open, identity, devotions, practiced, regionId, nationId, regional, day, selectedRitual);
        }
        private static void handle(S2CFaithBookPacket p, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> handleClient(p));
            ctx.get().setPacketHandled(true);
        }
        @OnlyIn(Dist.CLIENT)
        private static void handleClient(S2CFaithBookPacket p) {
            // Client data is replaced before the screen opens or refreshes, so either one reads
            // the new values.
            ClientFaithData.replace(p.identity, p.devotions, p.practicedToday, p.regionId, p.nationId,
                    p.regionShares, p.day, p.selectedRitualId);
            // With open false only an already open FaithBookScreen refreshes; otherwise the data
            // just sits in ClientFaithData until a screen reads it.
            if (p.open) Minecraft.m_91087_().m_91152_(new me.cysano.nativesandromans.gui.FaithBookScreen());
            else if (Minecraft.m_91087_().f_91080_ instanceof me.cysano.nativesandromans.gui.FaithBookScreen screen)
                screen.onFaithDataRefresh();
        }
    }

    /** Server → Client: open the Nation Codex and refresh nation data. */
    public static void sendNationCodex(ServerPlayer player, boolean openScreen) {
        net.minecraft.server.MinecraftServer server = player.m_20194_();
        PlayerNationSavedData af = PlayerNationSavedData.get(server);
        // chosen is null when the player has no nation; that null sets canSelect to true and sends
        // an empty id.
        String chosen = af.getNation(player.m_20148_());
        ReputationSavedData rep = ReputationSavedData.get(server);
        Map<String, Integer> reputations = new LinkedHashMap<>();
        // Only playable nations are checked and zero reputations are left out; e.g. values 0, 15
        // and -5 send just the 15 and the -5 entries.
        for (var nation : me.cysano.nativesandromans.data.NationAffiliations.playableNations()) {
            String id = nation.getId();
            int v = rep.getReputation(player.m_20148_(), id);
            if (v != 0) reputations.put(id, v);
        }
        // Every region to nation mapping is copied into the packet.
        Map<String, String> regionNations = new LinkedHashMap<>(NationSavedData.get(server).getAllMappings());
        CHANNEL.sendTo(new S2CNationCodexPacket(openScreen, chosen == null, chosen == null ? "" : chosen,
                reputations, regionNations), player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    /** Client → Server: join a nation from the Codex. */
    public static void sendNationJoin(String nationId) {
        CHANNEL.sendToServer(new C2SNationJoinPacket(nationId));
    }

    /**
     * canSelect tells the client whether joining is offered; the server sets it true only when the
     * player has no chosen nation.
     */
    public record S2CNationCodexPacket(boolean open, boolean canSelect, String chosenNationId,
            Map<String, Integer> reputations, Map<String, String> regionNations) {
        private static void encode(S2CNationCodexPacket p, FriendlyByteBuf buf) {
            buf.writeBoolean(p.open); buf.writeBoolean(p.canSelect); buf.m_130070_(p.chosenNationId);
            buf.m_130130_(p.reputations.size()); p.reputations.forEach((id, rep) -> { buf.m_130070_(id); buf.m_130130_(rep); });
            buf.m_130130_(p.regionNations.size()); p.regionNations.forEach((region, nation) -> { buf.m_130070_(region); buf.m_130070_(nation); });
        }
        private static S2CNationCodexPacket decode(FriendlyByteBuf buf) {
            boolean open = buf.readBoolean(); boolean canSelect = buf.readBoolean(); String chosen = buf.m_130277_();
            Map<String, Integer> reputations = new LinkedHashMap<>();
            for (int i = 0, n = buf.m_130242_(); i < n; i++) reputations.put(buf.m_130277_(), buf.m_130242_());
            Map<String, String> regions = new LinkedHashMap<>();
            for (int i = 0, n = buf.m_130242_(); i < n; i++) regions.put(buf.m_130277_(), buf.m_130277_());
            return new S2CNationCodexPacket(open, canSelect, chosen, reputations, regions);
        }
        private static void handle(S2CNationCodexPacket p, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> handleClient(p));
            ctx.get().setPacketHandled(true);
        }
        @OnlyIn(Dist.CLIENT)
        private static void handleClient(S2CNationCodexPacket p) {
            // Same order as the faith book: data is replaced first, then a new Codex opens or an
            // open one refreshes.
            ClientNationData.replace(p.canSelect, p.chosenNationId, p.reputations, p.regionNations);
            if (p.open) Minecraft.m_91087_().m_91152_(new me.cysano.nativesandromans.gui.NationCodexScreen());
            else if (Minecraft.m_91087_().f_91080_ instanceof me.cysano.nativesandromans.gui.NationCodexScreen screen)
                screen.onNationDataRefresh();
        }
    }

    /** Client → Server: join a nation via the Codex. */
    public record C2SNationJoinPacket(String nationId) {
        private static void encode(C2SNationJoinPacket p, FriendlyByteBuf buf) { buf.m_130070_(p.nationId); }
        private static C2SNationJoinPacket decode(FriendlyByteBuf buf) { return new C2SNationJoinPacket(buf.m_130277_()); }
        private static void handle(C2SNationJoinPacket p, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                // nationId goes to NationJoinManager.join as sent; this handler itself sends no
                // Codex refresh afterwards.
                me.cysano.nativesandromans.manager.NationJoinManager.join(player, p.nationId);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** C2S: choose identity, practice, or select a ritual. */
    public record C2SFaithActionPacket(int action, String id, String extra) {
        /**
         * Action codes on the wire; any other value hits the default branch and returns without a
         * refresh.
         */
        public static final int SET_IDENTITY = 0, PRACTICE = 1, SELECT_RITUAL = 2;
        private static void encode(C2SFaithActionPacket p, FriendlyByteBuf buf) { buf.m_130130_(p.action); buf.m_130070_(p.id); buf.m_130070_(p.extra); }
        private static C2SFaithActionPacket decode(FriendlyByteBuf buf) { return new C2SFaithActionPacket(buf.m_130242_(), buf.m_130277_(), buf.m_130277_()); }
        private static void handle(C2SFaithActionPacket p, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                ServerPlayer player = ctx.get().getSender();
                if (player == null) return;
                ReligionSavedData data = ReligionSavedData.get(player.m_20194_());
                switch (p.action) {
                    case SET_IDENTITY -> {
                        // An empty id passes this check, so SET_IDENTITY with an empty id is
                        // stored; any non-empty id must exist in ReligionRegistry or the action is
                        // dropped.
                        if (!p.id.isEmpty() && ReligionRegistry.get(p.id) == null) return;
                        data.setIdentity(player.m_20148_(), p.id);
                    }
                    case PRACTICE -> {
                        Religion religion = ReligionRegistry.get(p.id); if (religion == null) return;
                        // extra is passed to practice and also named in the chat message; e.g.
                        // extra "dawn prayer" with a private result prints "You complete the dawn
                        // prayer in private."
                        var result = ReligionManager.practice(player, religion, p.extra);
                        String message = switch (result) {
                            case PRACTICED_WITH_COMMUNITY -> "You complete the " + p.extra + ". Your example gently changes the local community.";
                            case PRACTICED_ALONE -> "You complete the " + p.extra + " in private.";
                            case ALREADY_PRACTICED -> "You have already practiced this tradition today.";
                            default -> "";
                        };
                        // ALREADY_PRACTICED prints red and the two success results print green;
                        // any other result leaves message empty and prints nothing.
                        if (!message.isEmpty()) player.m_5661_(net.minecraft.network.chat.Component.m_237113_(message).m_130940_(
                                result == ReligionManager.PracticeResult.ALREADY_PRACTICED ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.GREEN), false);
                    }
                    case SELECT_RITUAL -> {
                        // The ritual id must exist in RitualRegistry; it is then written under
                        // SelectedRitual on the first held RitualGuideItem, checking hands in
                        // order, and nothing is written if neither hand holds one.
                        if (RitualRegistry.get(p.id) == null) return;
                        for (InteractionHand hand : InteractionHand.values()) {
                            ItemStack held = player.m_21120_(hand);
                            if (held.m_41720_() instanceof RitualGuideItem) { held.m_41784_().m_128359_("SelectedRitual", p.id); break; }
                        }
                    }
                    default -> { return; }
                }
                // Each accepted action ends with a faith book refresh with open false, so an open
                // FaithBookScreen updates; the early returns above skip it.
                sendFaithBook(player, false);
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
