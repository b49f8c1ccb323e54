// Stand-in for Minecraft's ServerLevel (the game is not available here): a server world: its players, entity lookups, scheduled block ticks, saved data, biomes and tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<ScheduledTick> blockTicks = new ArrayList<>();
    private long tickSequence;
    private static final int LOAD_RADIUS = 2;
    private final Set<ChunkPos> loadedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    /** getDataStorage. */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** The biomes the flat world knows, by vanilla id: its own plains and the forests and jungles the mod checks for. */
    private static final Map<ResourceLocation, Holder<Biome>> BIOMES = new HashMap<>();
    static {
        for (String id : List.of("plains", "forest", "birch_forest", "dark_forest", "taiga", "jungle", "sparse_jungle", "bamboo_jungle")) {
            BIOMES.put(new ResourceLocation(id), new Holder.Direct<>(new Biome(), ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id))));
        }
    }
    /** Boxes filled with a biome, latest last: {minX, minY, minZ, maxX, maxY, maxZ} with its biome. */
    private final List<Map.Entry<int[], Holder<Biome>>> biomeFills = new ArrayList<>();

    /** As the game's /fillbiome: every position in the box between the corners gets the biome with this id. */
    public void fillBiome(BlockPos from, BlockPos to, ResourceLocation id) {
        Holder<Biome> biome = BIOMES.get(id);
        if (biome == null) throw new IllegalArgumentException("Unknown biome " + id);
        biomeFills.add(Map.entry(new int[]{Math.min(from.m_123341_(), to.m_123341_()), Math.min(from.m_123342_(), to.m_123342_()),
                Math.min(from.m_123343_(), to.m_123343_()), Math.max(from.m_123341_(), to.m_123341_()),
                Math.max(from.m_123342_(), to.m_123342_()), Math.max(from.m_123343_(), to.m_123343_())}, biome));
    }

    /** getBiome: the last biome filled over the position, else the flat world's plains. */
    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        for (int i = biomeFills.size() - 1; i >= 0; i--) {
            int[] b = biomeFills.get(i).getKey();
            if (pos.m_123341_() >= b[0] && pos.m_123342_() >= b[1] && pos.m_123343_() >= b[2]
                    && pos.m_123341_() <= b[3] && pos.m_123342_() <= b[4] && pos.m_123343_() <= b[5]) return biomeFills.get(i).getValue();
        }
        return super.m_204166_(pos);
    }

    /** getServer. */
    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getScoreboard: the server's. */
    @Override
    public Scoreboard m_6188_() {
        return server.m_129896_();
    }

    /** players: the players in this level. */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (p.m_9236_() == this && !p.m_213877_()) players.add(p);
        return players;
    }

    /** getEntity by UUID, or null. */
    public Entity m_8791_(UUID id) {
        for (Entity e : m_8583_()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /** getAllEntities: the entities in this level. */
    public Iterable<Entity> m_8583_() {
        return m_142646_().m_142273_();
    }

    /** addNewPlayer. */
    public void m_8834_(ServerPlayer player) {
        m_7967_(player);
    }

    /** playSound: sent to the players of this level in hearing range (16 blocks, more when louder) but the one given. */
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        for (ServerPlayer p : m_6907_()) if (p != except && p.m_20275_(x, y, z) < range * range) p.receivedSounds().add(sound);
    }

    /** sendParticles: nothing is drawn; returns the number of players who would see them. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                   double xDist, double yDist, double zDist, double speed) {
        return m_6907_().size();
    }

    /** scheduleTick: the block at pos gets its tick after delay ticks, if it is still that block; one pending tick per pos and block. */
    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        BlockPos at = pos.m_7949_();
        for (ScheduledTick t : blockTicks) if (t.pos.equals(at) && t.block == block) return;
        blockTicks.add(new ScheduledTick(at, block, m_46467_() + delay, tickSequence++));
    }

    /** tick: the clock, chunks coming into players' range, due block ticks, entities (riders after the rest, each then placed on its vehicle), block entities. */
    public void m_8793_(BooleanSupplier haveTime) {
        tickTime();
        loadChunksNearPlayers();
        long now = m_46467_();
        List<ScheduledTick> due = new ArrayList<>();
        for (ScheduledTick t : blockTicks) if (t.time <= now) due.add(t);
        blockTicks.removeAll(due);
        due.sort((a, b) -> a.time != b.time ? Long.compare(a.time, b.time) : Long.compare(a.order, b.order));
        for (ScheduledTick t : due) {
            BlockState state = m_8055_(t.pos);
            if (state.m_60713_(t.block)) state.m_222963_(this, t.pos, m_213780_());
        }
        List<Entity> entities = new ArrayList<>();
        m_8583_().forEach(e -> { if (e.m_9236_() == this) entities.add(e); });
        for (Entity entity : entities) if (!entity.m_213877_() && entity.m_20202_() == null) entity.m_8119_();
        for (Entity entity : entities) if (!entity.m_213877_() && entity.m_20202_() != null) entity.m_6083_();
        m_46463_();
    }

    /** A chunk loads (Forge's ChunkEvent.Load) the first time it comes within LOAD_RADIUS chunks of a player. */
    private void loadChunksNearPlayers() {
        for (ServerPlayer player : m_6907_()) {
            ChunkPos centre = player.m_146902_();
            for (int x = centre.f_45578_ - LOAD_RADIUS; x <= centre.f_45578_ + LOAD_RADIUS; x++)
                for (int z = centre.f_45579_ - LOAD_RADIUS; z <= centre.f_45579_ + LOAD_RADIUS; z++)
                    if (loadedChunks.add(new ChunkPos(x, z)))
                        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(m_6325_(x, z), this, false));
        }
    }

    private record ScheduledTick(BlockPos pos, Block block, long time, long order) {}
}
