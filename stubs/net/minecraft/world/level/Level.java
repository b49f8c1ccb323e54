// Stand-in for Minecraft's Level (the game is not available here): one flat world in memory: blocks over a default ground, block entities, entities, clock and random.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    private static final long SEED = 0L;
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    private static final int GROUND_TOP = 63;
    private static final ResourceKey<Biome> PLAINS = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains"));
    /** Per dimension and column, the highest y ever set: where height scans start (shared, so a level viewing another's blocks finds them). */
    private static final Map<ResourceKey<Level>, Map<Long, Integer>> COLUMN_TOPS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Holder<Biome> PLAINS_HOLDER = new Holder.Direct<>(new Biome(), PLAINS);

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Set<Long> randomTicking = new HashSet<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockEntity, Optional<BlockEntityTicker<BlockEntity>>> tickers = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private Scoreboard scoreboard;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        // Seeded from the dimension name, so runs repeat; the game's Level seeds its random afresh
        // each time.
        this.f_46441_ = RandomSource.m_216335_(SEED ^ dimension.m_135782_().hashCode());
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public long m_7328_() {
        return SEED;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    public Scoreboard m_6188_() {
        if (scoreboard == null) scoreboard = new Scoreboard();
        return scoreboard;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(m_46468_());
    }

    // --- clock and weather ---

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    /** Advances the game clock and the day clock by one tick. */
    protected void tickTime() {
        // Both clocks always advance; the game's server holds the day clock while doDaylightCycle
        // is off.
        gameTime++;
        dayTime++;
    }

    public boolean m_46758_(BlockPos pos) {
        return raining && m_45527_(pos) && m_5452_(Heightmap.Types.MOTION_BLOCKING, pos).m_123342_() <= pos.m_123342_();
    }

    // --- blocks ---

    public int m_141937_() {
        return MIN_Y;
    }

    public int m_151558_() {
        return MAX_Y;
    }

    public int m_5736_() {
        return GROUND_TOP;
    }

    public boolean m_151570_(BlockPos pos) {
        return pos.m_123342_() < MIN_Y || pos.m_123342_() >= MAX_Y;
    }

    /** The block the flat ground has at this height. */
    public static BlockState ground(int y) {
        // Outside the build height this gives plain air; the game's getBlockState gives void air
        // there.
        if (y < MIN_Y || y > GROUND_TOP) return Blocks.f_50016_.m_49966_();
        return y == GROUND_TOP ? Blocks.f_50440_.m_49966_() : Blocks.f_50493_.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos.m_121878_());
        return state != null ? state : ground(pos.m_123342_());
    }

    /** Whether the position is inside the build height (the flat world is loaded everywhere). */
    public boolean m_46805_(BlockPos pos) {
        return !m_151570_(pos);
    }

    public boolean m_151577_(int x, int z) {
        return true;
    }

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return true;
    }

    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        // A new LevelChunk each call, where the game returns the loaded chunk.
        return new LevelChunk(this, new net.minecraft.world.level.ChunkPos(chunkX, chunkZ));
    }

    /** The blocks set in a section (16 cubed from the given corner) that differ from the default ground. */
    public Map<BlockPos, BlockState> changedBlocksIn(int minX, int minY, int minZ) {
        Map<BlockPos, BlockState> out = new HashMap<>();
        for (Map.Entry<Long, BlockState> e : blocks.entrySet()) {
            BlockPos p = BlockPos.m_122022_(e.getKey());
            if (p.m_123341_() >> 4 == minX >> 4 && p.m_123342_() >> 4 == minY >> 4 && p.m_123343_() >> 4 == minZ >> 4) {
                out.put(p, e.getValue());
            }
        }
        return out;
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return m_6933_(pos, state, flags, 512);
    }

    /** Sets a block: removal and placement hooks, block entity, neighbour updates (flag 1) and shape updates (unless flag 16). */
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        long key = pos.m_121878_();
        blocks.put(key, state);
        long column = BlockPos.m_121882_(pos.m_123341_(), 0, pos.m_123343_());
        COLUMN_TOPS.computeIfAbsent(dimension, k -> new java.util.concurrent.ConcurrentHashMap<>()).merge(column, pos.m_123342_(), Math::max);
        if (state.m_60823_()) randomTicking.add(key); else randomTicking.remove(key);
        boolean moving = (flags & 64) != 0;
        if (!f_46443_) old.m_60734_().m_6810_(old, this, pos, state, moving);
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity existing = blockEntities.get(key);
            if (existing == null || !existing.m_58903_().m_155262_(state)) {
                if (existing != null) m_46747_(pos);
                BlockEntity created = entityBlock.m_142194_(pos, state);
                if (created != null) m_151523_(created);
            } else {
                existing.m_155250_(state);
                tickers.remove(existing);
            }
        }
        if (!f_46443_ && (flags & 1024) == 0) state.m_60734_().m_6807_(state, this, pos, old, moving);
        if (m_8055_(pos) != state) return true;
        // Flag 1 only notifies neighbours; the game also updates comparators for analog-output
        // states.
        if ((flags & 1) != 0) m_46672_(pos, old.m_60734_());
        // Only direct neighbours get shape updates, and one turning to air breaks even on the
        // client; the game adds indirect-neighbour updates and breaks such blocks only on the
        // server.
        if ((flags & 16) == 0 && recursionLeft > 0) {
            int neighbourFlags = flags & -34;
            for (Direction dir : new Direction[] {Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP}) {
                BlockPos neighbourPos = pos.m_121945_(dir);
                BlockState neighbour = m_8055_(neighbourPos);
                BlockState updated = neighbour.m_60728_(dir.m_122424_(), state, this, neighbourPos, pos);
                if (updated != neighbour) {
                    if (updated.m_60795_()) {
                        if (!neighbour.m_60795_()) m_7740_(neighbourPos, (neighbourFlags & 32) == 0, null, recursionLeft - 1);
                    } else {
                        m_6933_(neighbourPos, updated, neighbourFlags & -33, recursionLeft - 1);
                    }
                }
            }
        }
        return true;
    }

    /** Tells the six neighbours that the block at pos changed. */
    public void m_46672_(BlockPos pos, Block source) {
        for (Direction dir : new Direction[] {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH}) {
            BlockPos neighbourPos = pos.m_121945_(dir);
            m_8055_(neighbourPos).m_60690_(this, neighbourPos, source, pos, false);
        }
    }

    /**
     * Does nothing here; the game's server sends the change to clients.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean moving) {
        // Always air; the game leaves the block's fluid, so a waterlogged block would leave water.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (moving ? 64 : 0));
    }

    public boolean m_46961_(BlockPos pos, boolean drop) {
        return m_46953_(pos, drop, null);
    }

    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        return m_7740_(pos, drop, breaker, 512);
    }

    /** Breaks the block: its loot (data/<ns>/loot_tables/blocks/<id>.json) drops when asked, then air is set. */
    public boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        // Loot gets only the origin; the game also passes block state, tool, block entity and
        // breaker, and leaves the fluid behind.
        if (drop && !f_46443_ && m_7654_() != null) {
            ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            LootTable table = m_7654_().m_278653_().m_278676_(new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_()));
            LootParams params = new LootParams.Builder((ServerLevel) this).m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                .m_287235_(LootContextParamSets.f_81411_);
            for (ItemStack stack : table.m_287195_(params)) {
                Containers.m_18992_(this, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, stack);
            }
        }
        return m_6933_(pos, Blocks.f_50016_.m_49966_(), 3, recursionLeft);
    }

    /** explode: the explosion finds its blocks, Forge's ExplosionEvent.Detonate may spare some, then the rest break (server only). */
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        // Nothing runs on the client here; the game explodes on both sides.
        if (f_46443_) return explosion;
        if (interaction != ExplosionInteraction.NONE) explosion.m_46061_();
        // Only Detonate is posted, with an empty entity list; no cancellable ExplosionEvent.Start
        // comes first as in the game.
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, new ArrayList<>()));
        explosion.m_46075_(true);
        return explosion;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

    /** The y just above the highest block of the column that counts for the heightmap type. */
    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = Math.max(GROUND_TOP, COLUMN_TOPS.getOrDefault(dimension, Map.of()).getOrDefault(BlockPos.m_121882_(x, 0, z), GROUND_TOP));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = Math.min(top, MAX_Y - 1); y >= MIN_Y; y--) {
            if (type.m_64299_().test(m_8055_(p.m_122178_(x, y, z)))) return y + 1;
        }
        return MIN_Y;
    }

    @Override
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    @Override
    public boolean m_45527_(BlockPos pos) {
        // Any block above, glass included, hides the sky here; the game reads sky light, which
        // clear blocks let through.
        return pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_());
    }

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        return PLAINS_HOLDER;
    }

    /** A redstone signal reaches the block from one of its neighbours. */
    public boolean m_276867_(BlockPos pos) {
        for (Direction dir : Direction.values()) {
            BlockPos from = pos.m_121945_(dir);
            // Only the neighbour's own weak signal counts; the game also passes strong power
            // through solid neighbours.
            if (m_8055_(from).m_60734_().m_6378_(m_8055_(from), this, from, dir) > 0) return true;
        }
        return false;
    }

    /** Whether no block collision shape meets the box. */
    public boolean m_45772_(AABB box) {
        // Only overlapped cells are scanned, so a fence-tall shape from below is missed, and
        // unlike the game's noCollision no entities or world border are checked.
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.floor(box.f_82291_);
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.floor(box.f_82292_);
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.floor(box.f_82293_);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    p.m_122178_(x, y, z);
                    VoxelShape shape = m_8055_(p).m_60812_(this, p);
                    for (AABB part : shape.m_83299_()) {
                        if (part.m_82386_(x, y, z).m_82381_(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    /** Traces the ray through the blocks it crosses and returns the first shape face it meets. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45693_();
        Vec3 to = context.m_45702_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1.0D - frac(from.f_82479_) : frac(from.f_82479_));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1.0D - frac(from.f_82480_) : frac(from.f_82480_));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1.0D - frac(from.f_82481_) : frac(from.f_82481_));
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = m_8055_(pos);
            VoxelShape shape = context.m_45694_(state, this, pos);
            // Any fluid makes a full block here; the game traces the fluid's shape and, for
            // SOURCE_ONLY, only sources.
            if (context.fluid() != ClipContext.Fluid.NONE && !state.m_60819_().m_76178_()) {
                shape = net.minecraft.world.phys.shapes.Shapes.m_83144_();
            }
            BlockHitResult hit = clipShape(shape, pos, from, to);
            if (hit != null) return hit;
            if (tx > 1.0D && ty > 1.0D && tz > 1.0D) break;
            if (tx < ty && tx < tz) {
                x += sx;
                tx += tdx;
            } else if (ty < tz) {
                y += sy;
                ty += tdy;
            } else {
                z += sz;
                tz += tdz;
            }
        }
        Vec3 d = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, Direction.m_122372_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }

    private static BlockHitResult clipShape(VoxelShape shape, BlockPos pos, Vec3 from, Vec3 to) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB part : shape.m_83299_()) {
            AABB box = part.m_82338_(pos);
            Optional<Vec3> hit = box.m_82371_(from, to);
            if (hit.isEmpty()) continue;
            Vec3 at = hit.get();
            double dist = at.m_82557_(from);
            if (dist >= bestDist) continue;
            bestDist = dist;
            boolean inside = box.m_82390_(from);
            Direction face;
            double e = 1.0E-7D;
            if (Math.abs(at.f_82479_ - box.f_82288_) < e) face = Direction.WEST;
            else if (Math.abs(at.f_82479_ - box.f_82291_) < e) face = Direction.EAST;
            else if (Math.abs(at.f_82480_ - box.f_82289_) < e) face = Direction.DOWN;
            else if (Math.abs(at.f_82480_ - box.f_82292_) < e) face = Direction.UP;
            else if (Math.abs(at.f_82481_ - box.f_82290_) < e) face = Direction.NORTH;
            else face = Direction.SOUTH;
            best = new BlockHitResult(at, face, pos, inside);
        }
        return best;
    }

    // --- block entities ---

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos.m_121878_());
    }

    /**
     * The block there is not checked; the game's chunk refuses a block entity whose block has
     * none.
     */
    public void m_151523_(BlockEntity blockEntity) {
        blockEntity.m_142339_(this);
        blockEntity.m_6339_();
        BlockEntity old = blockEntities.put(blockEntity.m_58899_().m_121878_(), blockEntity);
        if (old != null && old != blockEntity) {
            old.m_7651_();
            tickers.remove(old);
        }
        blockEntity.onLoad();
    }

    public void m_46747_(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos.m_121878_());
        if (removed != null) {
            removed.m_7651_();
            tickers.remove(removed);
        }
    }

    /** Runs each block entity's ticker, then the random block ticks (three per 16-cubed section per tick, as the game does). */
    @SuppressWarnings("unchecked")
    protected void m_46463_() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_()) continue;
            Optional<BlockEntityTicker<BlockEntity>> ticker = tickers.computeIfAbsent(be, b -> {
                BlockState state = m_8055_(b.m_58899_());
                if (!(state.m_60734_() instanceof EntityBlock eb)) return Optional.empty();
                return Optional.ofNullable((BlockEntityTicker<BlockEntity>) eb.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) b.m_58903_()));
            });
            ticker.ifPresent(t -> t.m_155252_(this, be.m_58899_(), m_8055_(be.m_58899_()), be));
        }
        if (f_46443_ || !(this instanceof ServerLevel server)) return;
        for (long key : new ArrayList<>(randomTicking)) {
            // A 3 in 4096 chance per block matches the game's three picks per section only on
            // average; randomTickSpeed is not read.
            if (f_46441_.m_188503_(4096) >= 3) continue;
            BlockPos pos = BlockPos.m_122022_(key);
            BlockState state = m_8055_(pos);
            if (state.m_60823_()) state.m_222972_(server, pos, f_46441_);
        }
    }

    /**
     * Scheduled ticks are dropped; the game's server level runs them after the delay.
     */
    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
    }

    // --- entities ---

    /** Adds the entity to this level and sets its level; false when it was removed or is already here. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.contains(entity)) return false;
        entity.m_284535_(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    private List<Entity> live() {
        entities.removeIf(Entity::m_213877_);
        return new ArrayList<>(entities);
    }

    public LevelEntityGetter<Entity> m_142646_() {
        return new LevelEntityGetter<>() {
            @Override
            public Entity m_142597_(int id) {
                return m_6815_(id);
            }

            @Override
            public Entity m_142694_(UUID uuid) {
                for (Entity e : live()) if (e.m_20148_().equals(uuid)) return e;
                return null;
            }

            @Override
            public Iterable<Entity> m_142273_() {
                return live();
            }
        };
    }

    public Entity m_6815_(int id) {
        for (Entity e : live()) if (e.m_19879_() == id) return e;
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : live()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : live()) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Player m_5788_(double x, double y, double z, double dist, Predicate<Entity> filter) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.m_20275_(x, y, z);
            if ((dist < 0.0D || d < dist * dist) && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    public Player m_45924_(double x, double y, double z, double dist, boolean excludeCreative) {
        // Dead players are skipped too, unlike the game's getNearestPlayer.
        return m_5788_(x, y, z, dist, e -> e.m_6084_() && !e.m_5833_() && !(excludeCreative && ((Player) e).m_7500_()));
    }

    public Player m_45930_(Entity entity, double dist) {
        return m_45924_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), dist, false);
    }

    public <T extends LivingEntity> T m_45963_(Class<? extends T> type, TargetingConditions conditions, LivingEntity source,
                                              double x, double y, double z, AABB box) {
        List<? extends T> found = m_6443_(type, box, e -> true);
        return found.stream().filter(e -> conditions.m_26885_(source, e))
            .min(Comparator.comparingDouble(e -> e.m_20275_(x, y, z))).orElse(null);
    }

    /** No living entity stands in the entity's box (the game's "unobstructed" check for spawning). */
    public boolean m_45786_(Entity entity) {
        for (Entity other : live()) {
            // Only living entities that are alive block here; the game counts every entity that
            // blocks building, boats and minecarts too, and skips riders of the same vehicle.
            if (other != entity && other instanceof LivingEntity && other.m_6084_() && other.m_20191_().m_82381_(entity.m_20191_())) {
                return false;
            }
        }
        return true;
    }

    // --- effects without state: sounds, particles, game events ---

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /**
     * These do nothing here; the game plays sounds and particles for players and sends game events
     * to listeners such as sculk sensors.
     */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_142346_(Entity entity, GameEvent event, BlockPos pos) {
    }
}
