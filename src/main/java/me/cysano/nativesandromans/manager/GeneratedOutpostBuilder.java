/*
 * Builds a circular palisaded camp around a player and saves it as an outpost. generate runs every
 * check before placing any block: id format and uniqueness, water and slope across sampled ground,
 * vertical space, spacing from other outposts in the same dimension, and block entities in the
 * box. Only then does it build at the median ground height and store the outpost. rebuild takes
 * that ground height back from the saved bounds as minY + 4, so both paths call decorate at the
 * same origin. decorate resets the loot-chest list and ends by registering the extra marker blocks
 * through registerGeneratedBarrelLoot.
 */
package me.cysano.nativesandromans.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.cysano.nativesandromans.data.save.OutpostSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class GeneratedOutpostBuilder {
    /**
     * RADIUS sets the circle for sampling, clearing and the palisade, and puts the gate at z =
     * RADIUS - 1. BOUNDS_RADIUS, one larger, sets the saved box and the block-entity scan.
     * BUILD_HEIGHT is both the number of layers cleared above the ground and the top of the saved
     * bounds.
     */
    private static final int RADIUS = 11;
    private static final int BOUNDS_RADIUS = 12;
    private static final int BUILD_HEIGHT = 9;
    /**
     * These table ids are paired with positions in LootChest entries; nothing in this class opens
     * or fills a chest.
     */
    public static final ResourceLocation COMMON_LOOT = new ResourceLocation("nativesandromans", "chests/outpost_common");
    public static final ResourceLocation SUPPLY_LOOT = new ResourceLocation("nativesandromans", "chests/outpost_supplies");
    public static final ResourceLocation TREASURE_LOOT = new ResourceLocation("nativesandromans", "chests/outpost_treasure");

    private GeneratedOutpostBuilder() {}

    /**
     * On success outpost is set and error is ""; on failure outpost is null, which is what
     * success() tests.
     */
    public record Result(OutpostSavedData.Outpost outpost, String error) {
        public boolean success() {
            return outpost != null;
        }
        static Result failure(String error) {
            return new Result(null, error);
        }
    }

    public static Result generate(ServerPlayer player, String id, String displayName) {
        return generate(player, id, displayName, "");
    }

    /**
     * A failure at any check returns before decorate, so the world and the saved data are only
     * changed once every check has passed.
     */
    public static Result generate(ServerPlayer player, String id, String displayName, String factionId) {
        ServerLevel level = player.m_284548_();
        OutpostSavedData data = OutpostSavedData.get(player.m_20194_());
        if (data.getOutpost(id) != null) {
            return Result.failure("Outpost already exists: " + id);
        }
        // The pattern needs at least one character, so an empty id is rejected here.
        if (!id.matches("[a-z0-9_-]+")) {
            return Result.failure("Use only lowercase letters, numbers, underscores or hyphens in the id.");
        }

        int centerX = player.m_146903_();
        int centerZ = player.m_146907_();
        List<Integer> heights = new ArrayList<>();

        // Sample the terrain every few blocks across the footprint; water or steep ground is rejected.
        for (int x = -RADIUS; x <= RADIUS; x += 3) {
            for (int z = -RADIUS; z <= RADIUS; z += 3) {
                // Both axes step from -11 by 3 (-11, -8, ... 7, 10), so samples never reach +11,
                // and corners such as (-8, -8) with 128 > 121 are skipped.
                if (x * x + z * z > RADIUS * RADIUS) continue;
                // Water is tested at the height terrainHeight found and one block above it, which
                // is why a single wet sample aborts the build.
                int groundY = terrainHeight(level, centerX + x, centerZ + z);
                // A fluid in the sampled block or one block above it counts as water and fails the
                // whole build.
                if (!level.m_6425_(new BlockPos(centerX + x, groundY, centerZ + z)).m_76178_()
                        || !level.m_6425_(new BlockPos(centerX + x, groundY + 1, centerZ + z)).m_76178_()) {
                    return Result.failure("The camp area is in water. Stand on dry, reasonably flat ground." );
                }
                heights.add(groundY);
            }
        }
        if (heights.isEmpty()) return Result.failure("Could not find usable terrain here.");
        int minHeight = Collections.min(heights);
        int maxHeight = Collections.max(heights);
        // Example: sampled heights from 64 to 68 pass with a spread of 4, but 64 to 69 fails with
        // a spread of 5.
        if (maxHeight - minHeight > 4) return Result.failure("The terrain is too steep (" + (maxHeight - minHeight) + " block variation). Move to flatter ground and try again.");

        Collections.sort(heights);
        // After sorting, the element at size / 2 is the median, or the upper middle for an even
        // count; for [63, 64, 64, 65] it is index 2, giving 64.
        int groundY = heights.get(heights.size() / 2);
        // The four layers below ground are the ones prepareGround fills and the saved bounds
        // include. The message prints the upper limit minus one, so that value is treated as
        // exclusive.
        if (groundY - 4 < level.m_141937_() || groundY + BUILD_HEIGHT >= level.m_151558_()) {
            return Result.failure("There is not enough vertical build space here (surface Y=" + groundY + ", world range " + level.m_141937_() + ".." + (level.m_151558_() - 1) + ")." );
        }

        int minX = centerX - BOUNDS_RADIUS, maxX = centerX + BOUNDS_RADIUS;
        int minZ = centerZ - BOUNDS_RADIUS, maxZ = centerZ + BOUNDS_RADIUS;
        ResourceLocation dimension = level.m_46472_().m_135782_();
        for (OutpostSavedData.Outpost other : data.getOutposts()) {
            if (!dimension.equals(other.dimension)) continue;
            // Each box is widened by 4 and compared inclusively. Example: a new minX of 100
            // collides with another maxX of 96, since 100 <= 100, but not with a maxX of 95.
            if (minX <= other.maxX + 4 && maxX >= other.minX - 4 && minZ <= other.maxZ + 4 && maxZ >= other.minZ - 4) {
                return Result.failure("This would overlap outpost " + other.id + ". Move farther away.");
            }
        }

        // Refuse to overwrite existing block entities inside the build area.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // The scan covers 25 by 25 columns over 13 layers, from groundY - 3 to groundY +
                // 9, which is 8125 positions.
                for (int y = groundY - 3; y <= groundY + BUILD_HEIGHT; y++) {
                    BlockEntity blockEntity = level.m_7702_(new BlockPos(x, y, z));
                    if (blockEntity != null) {
                        return Result.failure("A block entity is inside the build area. Move away from existing builds.");
                    }
                }
            }
        }

        BlockPos origin = new BlockPos(centerX, groundY, centerZ);
        OutpostSavedData.Outpost outpost = new OutpostSavedData.Outpost(id, displayName, dimension,
                new BlockPos(minX, groundY - 4, minZ), new BlockPos(maxX, groundY + BUILD_HEIGHT, maxZ));
        // A null faction id is stored as the empty string.
        outpost.factionId = factionId == null ? "" : factionId;
        decorate(level, origin, outpost);
        data.putOutpost(outpost);
        return new Result(outpost, "");
    }

    public static void rebuild(ServerLevel level, OutpostSavedData.Outpost outpost) {
        // This depends on minY still being four below the original ground, as generate saved it;
        // otherwise the camp is rebuilt at another height.
        BlockPos origin = new BlockPos(outpost.centerX(), outpost.minY + 4, outpost.centerZ());
        decorate(level, origin, outpost);
    }

    /**
     * prepareGround clears and levels the circle first, and each later builder overwrites earlier
     * blocks where footprints meet. Example: the cage at (5, 0, 4) covers (6, 1..2, 5), which is
     * also a corner post of the watchtower at (7, 0, 6), so the cage's blocks replace the post
     * there. The chests come last so nothing replaces them.
     */
    private static void decorate(ServerLevel level, BlockPos center, OutpostSavedData.Outpost outpost) {
        prepareGround(level, center);
        buildPalisade(level, center);
        // The gate sits at z = 10, in the gap buildPalisade leaves for z >= 9 and |x| <= 2.
        buildGatehouse(level, center.m_7918_(0, 0, RADIUS - 1));
        buildCommandTent(level, center.m_7918_(-5, 0, -4));
        buildTent(level, center.m_7918_(5, 0, -4), Blocks.f_50102_.m_49966_());
        buildStore(level, center.m_7918_(-5, 0, 5));
        buildWatchtower(level, center.m_7918_(7, 0, 6));
        buildCage(level, center.m_7918_(5, 0, 4));
        buildFire(level, center.m_7918_(0, 0, 3));
        scatterDetails(level, center);

        // status is the position buildChallengeDais fills at the dais centre, which is why the
        // banner fields are read only after the dais is built.
        BlockPos status = center.m_7918_(0, 1, -1);
        buildChallengeDais(level, center.m_7918_(0, 0, -1));

        BlockPos treasure = center.m_7918_(-5, 1, -6);
        BlockPos supplies = center.m_7918_(5, 1, -6);
        BlockPos common = center.m_7918_(-5, 1, 5);
        // Each chest lands inside a structure: the treasure chest is at local (0, 1, -2) of the
        // command tent, the supplies chest at local (0, 1, -2) of the small tent, and the common
        // chest at the centre of the store.
        placeChest(level, treasure, Direction.SOUTH);
        placeChest(level, supplies, Direction.SOUTH);
        placeChest(level, common, Direction.SOUTH);
        outpost.bannerPos = status.m_7949_();
        outpost.bannerState = level.m_8055_(status);
        BlockEntity blockEntity = level.m_7702_(status);
        // With no block entity at the status position the saved tag is null.
        outpost.bannerBlockEntityTag = blockEntity == null ? null : blockEntity.m_187480_();
        // Clearing first means repeated rebuilds replace the three chest entries instead of piling
        // up copies; the barrel markers are added again just after.
        outpost.lootChests.clear();
        outpost.lootChests.add(new OutpostSavedData.LootChest(common.m_7949_(), COMMON_LOOT));
        outpost.lootChests.add(new OutpostSavedData.LootChest(supplies.m_7949_(), SUPPLY_LOOT));
        outpost.lootChests.add(new OutpostSavedData.LootChest(treasure.m_7949_(), TREASURE_LOOT));

        registerGeneratedBarrelLoot(level, outpost);
    }

    /**
     * Each of the five positions matches a block placed by decorate: (-6, 1, -6) from the command
     * tent, (-6, 1, 5) from the store, and the other three from scatterDetails. The method returns
     * true if at least one new entry was added.
     */
    public static boolean registerGeneratedBarrelLoot(ServerLevel level, OutpostSavedData.Outpost outpost) {
        BlockPos center = new BlockPos(outpost.centerX(), outpost.minY + 4, outpost.centerZ());
        boolean changed = false;
        // |= does not short-circuit, so every position is checked even after one has already
        // returned true.
        changed |= addBarrelMarker(level, outpost, center.m_7918_(-6, 1, -6), SUPPLY_LOOT);
        changed |= addBarrelMarker(level, outpost, center.m_7918_(-6, 1, 5), COMMON_LOOT);
        changed |= addBarrelMarker(level, outpost, center.m_7918_(2, 1, 6), SUPPLY_LOOT);
        changed |= addBarrelMarker(level, outpost, center.m_7918_(8, 1, 2), COMMON_LOOT);
        changed |= addBarrelMarker(level, outpost, center.m_7918_(-8, 1, 2), COMMON_LOOT);
        return changed;
    }

    private static boolean addBarrelMarker(ServerLevel level, OutpostSavedData.Outpost outpost, BlockPos pos, ResourceLocation table) {
        // A position is skipped when it lies outside the outpost, when its block no longer
        // matches, or when it is already listed, so repeated calls add no duplicates.
        if (!outpost.contains(level.m_46472_().m_135782_(), pos) || !level.m_8055_(pos).m_60713_(Blocks.f_50618_) || outpost.isLootChest(pos)) return false;
        outpost.lootChests.add(new OutpostSavedData.LootChest(pos.m_7949_(), table));
        return true;
    }

    private static int terrainHeight(ServerLevel level, int x, int z) {
        // The search starts one below the heightmap value and steps down past blocks in either
        // tag. If every block matches, it stops one above the world's minimum and returns that
        // height.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
        while (y > level.m_141937_() + 1) {
            BlockState state = level.m_8055_(new BlockPos(x, y, z));
            if (!state.m_204336_(BlockTags.f_13106_) && !state.m_204336_(BlockTags.f_13035_)) return y;
            y--;
        }
        return y;
    }

    private static void prepareGround(ServerLevel level, BlockPos center) {
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                if (x * x + z * z > RADIUS * RADIUS) continue;
                // Every layer from 1 to BUILD_HEIGHT inside the circle is overwritten, whatever it
                // held.
                for (int y = 1; y <= BUILD_HEIGHT; y++) set(level, center.m_7918_(x, y, z), Blocks.f_50016_.m_49966_());
                for (int y = 0; y >= -4; y--) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    // Layer 0 is always resurfaced. Layers -1 to -4 are filled only where the
                    // state passes m_60795_ or holds fluid, so solid ground below stays as it is.
                    if (y == 0 || level.m_8055_(pos).m_60795_() || !level.m_6425_(pos).m_76178_()) {
                        set(level, pos, groundBlock(x, z));
                    }
                }
            }
        }
    }

    private static BlockState groundBlock(int x, int z) {
        // The path covers |x| <= 1 everywhere and widens to |x| <= 3 for z >= -1. Elsewhere (31x +
        // 17z) mod 9 picks among three blocks in a 3 : 1 : 5 ratio. Example: x = 5, z = 0 gives
        // 155 mod 9 = 2, the first block.
        if (Math.abs(x) <= 1 || z >= -1 && Math.abs(x) <= 3) return Blocks.f_49994_.m_49966_();
        int v = Math.floorMod(x * 31 + z * 17, 9);
        if (v <= 2) return Blocks.f_50546_.m_49966_();
        if (v == 3) return Blocks.f_50599_.m_49966_();
        return Blocks.f_50493_.m_49966_();
    }

    private static void buildPalisade(ServerLevel level, BlockPos center) {
        for (int x = -RADIUS; x <= RADIUS; x++) for (int z = -RADIUS; z <= RADIUS; z++) {
            int d = x * x + z * z;
            // Only positions with 96 <= x^2 + z^2 <= 121 form the ring, about 9.8 to 11 blocks
            // out. Example: (0, 10) gives 100 and lies in the ring, but it falls in the gate gap.
            if (d < 96 || d > RADIUS * RADIUS || z >= RADIUS - 2 && Math.abs(x) <= 2) continue;
            BlockPos base = center.m_7918_(x, 1, z);
            // About one ring position in six gets a taller post; among the others, a third get a
            // second layer.
            if (Math.floorMod(x * 13 + z * 7, 6) == 0) {
                set(level, base, Blocks.f_50010_.m_49966_());
                set(level, base.m_7494_(), Blocks.f_50010_.m_49966_());
                set(level, base.m_6630_(2), Blocks.f_50132_.m_49966_());
            } else {
                set(level, base, Blocks.f_50132_.m_49966_());
                // Ordinary ring positions get a second block when (5x + 11z) mod 3 is 0.
                if (Math.floorMod(x * 5 + z * 11, 3) == 0) set(level, base.m_7494_(), Blocks.f_50132_.m_49966_());
            }
        }
    }

    private static void buildGatehouse(ServerLevel level, BlockPos gate) {
        // Two posts stand at x = -3 and x = 3, with a beam along the X axis at height 4 joining
        // them.
        for (int side : new int[] {-3, 3}) {
            for (int y = 1; y <= 4; y++) set(level, gate.m_7918_(side, y, 0), Blocks.f_50010_.m_49966_());
            set(level, gate.m_7918_(side, 5, 0), Blocks.f_50132_.m_49966_());
            set(level, gate.m_7918_(side, 6, 0), Blocks.f_50081_.m_49966_());
        }
        for (int x = -3; x <= 3; x++) set(level, gate.m_7918_(x, 4, 0), Blocks.f_50010_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X));
        set(level, gate.m_7918_(-2, 3, 0), Blocks.f_50132_.m_49966_());
        set(level, gate.m_7918_(2, 3, 0), Blocks.f_50132_.m_49966_());
        // The path runs to z = 11..13 from the camp centre, just outside the palisade.
        for (int z = 1; z <= 3; z++) set(level, gate.m_7918_(0, 0, z), Blocks.f_49994_.m_49966_());
    }

    private static void buildCommandTent(ServerLevel level, BlockPos c) {
        BlockState cloth = Blocks.f_50108_.m_49966_();
        // The 7 by 9 floor sits under walls that step inward by one each layer, up to a ridge at
        // height 4.
        for (int x = -3; x <= 3; x++) for (int z = -4; z <= 4; z++) set(level, c.m_7918_(x, 0, z), Blocks.f_50741_.m_49966_());
        for (int z = -4; z <= 4; z++) {
            set(level, c.m_7918_(-3, 1, z), cloth); set(level, c.m_7918_(3, 1, z), cloth);
            set(level, c.m_7918_(-2, 2, z), cloth); set(level, c.m_7918_(2, 2, z), cloth);
            set(level, c.m_7918_(-1, 3, z), Blocks.f_50109_.m_49966_());
            set(level, c.m_7918_(1, 3, z), Blocks.f_50109_.m_49966_());
            set(level, c.m_7918_(0, 4, z), cloth);
        }
        for (int x = -2; x <= 2; x++) {
            set(level, c.m_7918_(x, 1, -4), cloth);
            // The centre of the front wall stays open as a doorway; buildTent does the same for the
            // small tent.
            if (x != 0) set(level, c.m_7918_(x, 1, 4), cloth);
        }
        set(level, c.m_7918_(0, 0, 0), Blocks.f_50350_.m_49966_());
        set(level, c.m_7918_(0, 0, 1), Blocks.f_50350_.m_49966_());
        set(level, c.m_7918_(-1, 1, -2), Blocks.f_50618_.m_49966_());
        set(level, c.m_7918_(1, 1, -2), Blocks.f_50621_.m_49966_());
        set(level, c.m_7918_(0, 1, -3), Blocks.f_50081_.m_49966_());
    }

    private static void buildTent(ServerLevel level, BlockPos c, BlockState cloth) {
        // The small tent uses the same stepped shape on a 5 by 7 floor, with its cloth passed in.
        for (int x = -2; x <= 2; x++) for (int z = -3; z <= 3; z++) set(level, c.m_7918_(x, 0, z), Blocks.f_50705_.m_49966_());
        for (int z = -3; z <= 3; z++) {
            set(level, c.m_7918_(-2, 1, z), cloth); set(level, c.m_7918_(2, 1, z), cloth);
            set(level, c.m_7918_(-1, 2, z), cloth); set(level, c.m_7918_(1, 2, z), cloth);
            set(level, c.m_7918_(0, 3, z), cloth);
        }
        for (int x = -1; x <= 1; x++) { set(level, c.m_7918_(x, 1, -3), cloth); if (x != 0) set(level, c.m_7918_(x, 1, 3), cloth); }
        set(level, c.m_7918_(0, 0, 0), Blocks.f_50350_.m_49966_());
        set(level, c.m_7918_(0, 0, 1), Blocks.f_50350_.m_49966_());
        set(level, c.m_7918_(-1, 1, -2), Blocks.f_50081_.m_49966_());
    }

    private static void buildStore(ServerLevel level, BlockPos c) {
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) set(level, c.m_7918_(x, 0, z), Blocks.f_50705_.m_49966_());
        // The posts stand only at the four corners, two blocks high, and hold a full 5 by 5 roof
        // at height 3.
        for (int x : new int[] {-2, 2}) for (int z : new int[] {-2, 2}) { set(level, c.m_7918_(x, 1, z), Blocks.f_50132_.m_49966_()); set(level, c.m_7918_(x, 2, z), Blocks.f_50132_.m_49966_()); }
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) set(level, c.m_7918_(x, 3, z), Blocks.f_50106_.m_49966_());
        set(level, c.m_7918_(-1, 1, 0), Blocks.f_50618_.m_49966_());
        set(level, c.m_7918_(1, 1, 0), Blocks.f_50335_.m_49966_());
        set(level, c.m_7918_(0, 1, -1), Blocks.f_50091_.m_49966_());
    }

    private static void buildWatchtower(ServerLevel level, BlockPos c) {
        // Four posts at the corners carry a 3 by 3 platform at height 5, with a railing one layer
        // up.
        for (int x : new int[] {-1, 1}) for (int z : new int[] {-1, 1}) for (int y = 1; y <= 5; y++) set(level, c.m_7918_(x, y, z), Blocks.f_50010_.m_49966_());
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) set(level, c.m_7918_(x, 5, z), Blocks.f_50705_.m_49966_());
        for (int x = -1; x <= 1; x++) { set(level, c.m_7918_(x, 6, -1), Blocks.f_50132_.m_49966_()); set(level, c.m_7918_(x, 6, 1), Blocks.f_50132_.m_49966_()); }
        set(level, c.m_7918_(-1, 6, 0), Blocks.f_50132_.m_49966_());
        set(level, c.m_7918_(1, 6, 0), Blocks.f_50132_.m_49966_());
        set(level, c.m_7918_(0, 6, 0), Blocks.f_50081_.m_49966_());
        // The ladder runs up the outside at local z = 2, with its facing fixed to SOUTH.
        for (int y = 1; y <= 4; y++) set(level, c.m_7918_(-1, y, 2), Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
    }

    private static void buildCage(ServerLevel level, BlockPos c) {
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) set(level, c.m_7918_(x, 0, z), Blocks.f_50652_.m_49966_());
        // The walls fill every edge position at heights 1 and 2, leaving the centre open under a
        // single top block.
        for (int x = -1; x <= 1; x++) for (int y = 1; y <= 2; y++) { set(level, c.m_7918_(x, y, -1), Blocks.f_50183_.m_49966_()); set(level, c.m_7918_(x, y, 1), Blocks.f_50183_.m_49966_()); }
        for (int z = -1; z <= 1; z++) for (int y = 1; y <= 2; y++) { set(level, c.m_7918_(-1, y, z), Blocks.f_50183_.m_49966_()); set(level, c.m_7918_(1, y, z), Blocks.f_50183_.m_49966_()); }
        set(level, c.m_7918_(0, 3, 0), Blocks.f_50183_.m_49966_());
    }

    private static void buildChallengeDais(ServerLevel level, BlockPos c) {
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) set(level, c.m_7918_(x, 0, z), Blocks.f_50652_.m_49966_());
        set(level, c.m_7494_(), Blocks.f_50428_.m_49966_());
        set(level, c.m_7918_(-1, 1, 0), Blocks.f_50081_.m_49966_());
        set(level, c.m_7918_(1, 1, 0), Blocks.f_50081_.m_49966_());
    }

    private static void scatterDetails(ServerLevel level, BlockPos c) {
        // These three positions are the ones registerGeneratedBarrelLoot checks at (2, 1, 6), (8,
        // 1, 2) and (-8, 1, 2).
        for (BlockPos p : new BlockPos[] {c.m_7918_(2, 1, 6), c.m_7918_(8, 1, 2), c.m_7918_(-8, 1, 2)}) set(level, p, Blocks.f_50618_.m_49966_());
        for (BlockPos p : new BlockPos[] {c.m_7918_(3, 1, 7), c.m_7918_(-7, 1, 4), c.m_7918_(7, 1, -1)}) set(level, p, Blocks.f_50335_.m_49966_());
        for (BlockPos p : new BlockPos[] {c.m_7918_(-8, 2, -1), c.m_7918_(8, 2, -2), c.m_7918_(-1, 2, 8)}) set(level, p, Blocks.f_50081_.m_49966_());
        // This strip joins the fire at z = 3 to the gate at z = 10.
        for (int z = 4; z <= 9; z++) set(level, c.m_7918_(0, 0, z), Blocks.f_49994_.m_49966_());
    }

    private static void buildFire(ServerLevel level, BlockPos c) {
        set(level, c, Blocks.f_50652_.m_49966_());
        set(level, c.m_7494_(), Blocks.f_50683_.m_49966_());
        // Logs along X sit on the z-axis sides of the fire and logs along Z on the x-axis sides.
        BlockState log = Blocks.f_50010_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X);
        BlockState face = Blocks.f_50010_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z);
        set(level, c.m_7918_(-2, 1, 0), face);
        set(level, c.m_7918_(2, 1, 0), face);
        set(level, c.m_7918_(0, 1, -2), log);
        set(level, c.m_7918_(0, 1, 2), log);
    }

    private static void placeChest(ServerLevel level, BlockPos pos, Direction facing) {
        set(level, pos, Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, facing));
    }

    /**
     * All placement goes through this one call, so every block in the build uses the same update
     * flag.
     */
    private static void set(ServerLevel level, BlockPos pos, BlockState state) { level.m_7731_(pos, state, 3); }
}
