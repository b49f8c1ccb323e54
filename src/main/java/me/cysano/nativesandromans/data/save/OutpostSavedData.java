/*
 * Holds the mod's outposts, its loot templates and one defender multiplier in world-saved data.
 * Outposts are inclusive boxes in a dimension that carry a banner, faction, state and loot chests.
 * Loot templates are slot-by-slot snapshots of a container's items. A transient spatial index
 * groups outposts by dimension and 256-block cell, so findAt and findLootChest test only outposts
 * overlapping the queried cell. The index is rebuilt on load, putOutpost and removeOutpost;
 * editing an outpost's bounds or dimension in place leaves it stale until the outpost is put
 * again.
 */
package me.cysano.nativesandromans.data.save;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public final class OutpostSavedData extends SavedData {
    private static final String DATA_NAME = "nativesandromans_outposts";
    /**
     * The multiplier is kept within [DEFAULT_DEFENDER_MULTIPLIER, MAX_DEFENDER_MULTIPLIER] by
     * clampDefenderMultiplier on both load and set.
     */
    public static final double DEFAULT_DEFENDER_MULTIPLIER = 1.0D;
    public static final double MAX_DEFENDER_MULTIPLIER = 3.0D;
    private final Map<String, Outpost> outposts = new HashMap<>();
    private final Map<String, LootTemplate> templates = new HashMap<>();
    /**
     * Derived entirely from outposts and never written by m_7176_; any change to the outposts map
     * must be followed by rebuildSpatialIndex.
     */
    private final transient Map<ResourceLocation, Map<Long, List<Outpost>>> spatialIndex = new HashMap<>();
    private double defenderMultiplier = DEFAULT_DEFENDER_MULTIPLIER;

    public static OutpostSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(OutpostSavedData::load, OutpostSavedData::new, DATA_NAME);
    }

    public static OutpostSavedData load(CompoundTag tag) {
        OutpostSavedData data = new OutpostSavedData();
        CompoundTag outpostTags = tag.m_128469_("Outposts");
        for (String id : outpostTags.m_128431_()) {
            Outpost outpost = Outpost.load(id, outpostTags.m_128469_(id));
            data.outposts.put(id, outpost);
        }
        CompoundTag templateTags = tag.m_128469_("Templates");
        for (String id : templateTags.m_128431_()) {
            LootTemplate template = LootTemplate.load(id, templateTags.m_128469_(id));
            data.templates.put(id, template);
        }
        // 99 matches any numeric tag type
        if (tag.m_128425_("DefenderMultiplier", 99)) {
            // A missing or non-numeric value leaves the default 1.0 in place, and a saved value is
            // clamped the same way as in the setter.
            data.defenderMultiplier = clampDefenderMultiplier(tag.m_128459_("DefenderMultiplier"));
        }
        // The index is built only after all outposts are loaded; without this call every lookup
        // would find nothing until the next put or remove.
        data.rebuildSpatialIndex();
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag outpostTags = new CompoundTag();
        for (Map.Entry<String, Outpost> entry : this.outposts.entrySet()) {
            outpostTags.m_128365_(entry.getKey(), entry.getValue().save());
        }
        tag.m_128365_("Outposts", outpostTags);

        CompoundTag templateTags = new CompoundTag();
        for (Map.Entry<String, LootTemplate> entry : this.templates.entrySet()) {
            templateTags.m_128365_(entry.getKey(), entry.getValue().save());
        }
        tag.m_128365_("Templates", templateTags);
        // The multiplier is always written, so a value loaded as the default is saved back
        // explicitly.
        tag.m_128347_("DefenderMultiplier", this.defenderMultiplier);
        return tag;
    }

    public double getDefenderMultiplier() {
        return this.defenderMultiplier;
    }

    public void setDefenderMultiplier(double multiplier) {
        this.defenderMultiplier = clampDefenderMultiplier(multiplier);
        m_77762_();
    }

    /**
     * Non-finite input falls back to the default rather than a bound, so NaN and positive infinity
     * both give 1.0. Finite input is clamped: 0.5 gives 1.0, 5.0 gives 3.0 and 2.2 stays 2.2.
     */
    private static double clampDefenderMultiplier(double multiplier) {
        if (!Double.isFinite(multiplier)) {
            return DEFAULT_DEFENDER_MULTIPLIER;
        }
        return Math.max(DEFAULT_DEFENDER_MULTIPLIER, Math.min(MAX_DEFENDER_MULTIPLIER, multiplier));
    }

    public Outpost getOutpost(String id) {
        return this.outposts.get(id);
    }

    public Collection<Outpost> getOutposts() {
        // Returns a list sorted by id, built fresh on each call and unmodifiable, so callers
        // cannot change the map through it.
        return this.outposts.values().stream().sorted(Comparator.comparing(outpost -> outpost.id)).toList();
    }

    public void putOutpost(Outpost outpost) {
        // Putting an outpost with an existing id replaces it, and the full rebuild drops any cells
        // that only the old bounds covered.
        this.outposts.put(outpost.id, outpost);
        rebuildSpatialIndex();
        m_77762_();
    }

    public boolean removeOutpost(String id) {
        boolean removed = this.outposts.remove(id) != null;
        if (removed) {
            rebuildSpatialIndex();
            m_77762_();
        }
        return removed;
    }

    public LootTemplate getTemplate(String id) {
        return this.templates.get(id);
    }

    public Collection<String> getTemplateIds() {
        // Sorted so callers see template ids in a stable alphabetical order, unlike the map's own
        // order.
        return this.templates.keySet().stream().sorted().toList();
    }

    public void putTemplate(LootTemplate template) {
        this.templates.put(template.id, template);
        m_77762_();
    }

    /**
     * Returns null when no templates exist; otherwise each id is picked with equal chance from the
     * map's current key order.
     */
    public String randomTemplateId(Random random) {
        if (this.templates.isEmpty()) {
            return null;
        }
        List<String> ids = new ArrayList<>(this.templates.keySet());
        return ids.get(random.nextInt(ids.size()));
    }

    /**
     * Where outposts overlap, the first one in the cell's list wins, and that order follows the
     * outposts map's iteration during the last rebuild.
     */
    public Outpost findAt(ResourceLocation dimension, BlockPos pos) {
        for (Outpost outpost : candidates(dimension, pos)) {
            if (outpost.contains(dimension, pos)) {
                return outpost;
            }
        }
        return null;
    }

    public Outpost findLootChest(ResourceLocation dimension, BlockPos pos) {
        for (Outpost outpost : candidates(dimension, pos)) {
            // A chest position only counts when it also lies inside the outpost's box, so a
            // recorded chest outside the bounds is never found here.
            if (outpost.contains(dimension, pos) && outpost.isLootChest(pos)) {
                return outpost;
            }
        }
        return null;
    }

    private Collection<Outpost> candidates(ResourceLocation dimension, BlockPos pos) {
        Map<Long, List<Outpost>> dimensionIndex = this.spatialIndex.get(dimension);
        if (dimensionIndex == null) {
            return Collections.emptyList();
        }

        // The cell lookup is only a coarse filter; callers still run contains, which also rechecks
        // the dimension and the Y range.
        return dimensionIndex.getOrDefault(areaKey(pos.m_123341_(), pos.m_123343_()), Collections.emptyList());
    }

    // Indexes each outpost under every 256x256 block cell its bounds overlap
    private void rebuildSpatialIndex() {
        // Clearing first means outposts that were removed or moved leave no cells behind.
        this.spatialIndex.clear();
        for (Outpost outpost : this.outposts.values()) {
            Map<Long, List<Outpost>> dimensionIndex = this.spatialIndex.computeIfAbsent(outpost.dimension, ignored -> new HashMap<>());
            // An arithmetic shift by 8 floors block coordinates to 256-block cells, negatives
            // included: block -1 is in cell -1, block 255 in cell 0 and block 256 in cell 1. An
            // outpost spanning X 200 to 300 is listed under cells 0 and 1.
            int minCellX = outpost.minX >> 8;
            int maxCellX = outpost.maxX >> 8;
            int minCellZ = outpost.minZ >> 8;
            int maxCellZ = outpost.maxZ >> 8;
            for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
                for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                    dimensionIndex.computeIfAbsent(cellKey(cellX, cellZ), ignored -> new ArrayList<>()).add(outpost);
                }
            }
        }
    }

    private static long areaKey(int blockX, int blockZ) {
        // Uses the same shift as rebuildSpatialIndex, so a block and the outposts covering it
        // always land on the same key.
        return cellKey(blockX >> 8, blockZ >> 8);
    }

    private static long cellKey(int x, int z) {
        // X fills the high 32 bits and Z the low 32; masking Z stops a negative value from
        // sign-extending over X. For example, x = 1 and z = -1 give 0x00000001FFFFFFFF.
        return (((long) x) << 32) ^ (z & 0xFFFFFFFFL);
    }

    public enum State {
        READY,
        ACTIVE,
        CLEARED,
        RESETTING
    }

    /**
     * An outpost box is inclusive on all six faces, and its fields are public and mutable, so
     * changes here bypass both the dirty flag and the spatial index.
     */
    public static final class Outpost {
        public final String id;
        public String displayName;
        public ResourceLocation dimension;
        public int minX;
        public int minY;
        public int minZ;
        public int maxX;
        public int maxY;
        public int maxZ;
        public BlockPos bannerPos;
        public BlockState bannerState;
        public CompoundTag bannerBlockEntityTag;
        /**
         * Blank or null faction ids are not saved, and a missing "Faction" key loads back as the
         * empty string.
         */
        public String factionId = "";
        public State state = State.READY;
        public long resetAtGameTime;
        public final List<LootChest> lootChests = new ArrayList<>();

        /**
         * Corners may be given in any order, because each axis is split into its min and max.
         */
        public Outpost(String id, String displayName, ResourceLocation dimension, BlockPos corner1, BlockPos corner2) {
            this.id = id;
            this.displayName = displayName;
            this.dimension = dimension;
            this.minX = Math.min(corner1.m_123341_(), corner2.m_123341_());
            this.minY = Math.min(corner1.m_123342_(), corner2.m_123342_());
            this.minZ = Math.min(corner1.m_123343_(), corner2.m_123343_());
            this.maxX = Math.max(corner1.m_123341_(), corner2.m_123341_());
            this.maxY = Math.max(corner1.m_123342_(), corner2.m_123342_());
            this.maxZ = Math.max(corner1.m_123343_(), corner2.m_123343_());
        }

        public boolean contains(ResourceLocation dim, BlockPos pos) {
            return this.dimension.equals(dim)
                    && pos.m_123341_() >= this.minX && pos.m_123341_() <= this.maxX
                    && pos.m_123342_() >= this.minY && pos.m_123342_() <= this.maxY
                    && pos.m_123343_() >= this.minZ && pos.m_123343_() <= this.maxZ;
        }

        public boolean isBanner(BlockPos pos) {
            return this.bannerPos != null && this.bannerPos.equals(pos);
        }

        public boolean isLootChest(BlockPos pos) {
            return this.lootChests.stream().anyMatch(chest -> chest.pos.equals(pos));
        }

        public LootChest lootChest(BlockPos pos) {
            return this.lootChests.stream().filter(chest -> chest.pos.equals(pos)).findFirst().orElse(null);
        }

        public int centerX() {
            // Integer division truncates toward zero, so min -5 and max 0 give -2.
            return (this.minX + this.maxX) / 2;
        }

        public int centerZ() {
            return (this.minZ + this.maxZ) / 2;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Name", this.displayName);
            tag.m_128359_("Dimension", this.dimension.toString());
            tag.m_128405_("MinX", this.minX);
            tag.m_128405_("MinY", this.minY);
            tag.m_128405_("MinZ", this.minZ);
            tag.m_128405_("MaxX", this.maxX);
            tag.m_128405_("MaxY", this.maxY);
            tag.m_128405_("MaxZ", this.maxZ);
            // Banner state and block entity data are only saved alongside a banner position;
            // without one they are dropped.
            if (this.bannerPos != null) {
                tag.m_128356_("Banner", this.bannerPos.m_121878_());
                if (this.bannerState != null) {
                    tag.m_128365_("BannerState", NbtUtils.m_129202_(this.bannerState));
                }
                if (this.bannerBlockEntityTag != null) {
                    tag.m_128365_("BannerBlockEntity", this.bannerBlockEntityTag.m_6426_());
                }
            }
            if (this.factionId != null && !this.factionId.isBlank()) {
                tag.m_128359_("Faction", this.factionId);
            }
            tag.m_128359_("State", this.state.name());
            tag.m_128356_("ResetAt", this.resetAtGameTime);

            ListTag chests = new ListTag();
            for (LootChest chest : this.lootChests) {
                chests.add(chest.save());
            }
            tag.m_128365_("LootChests", chests);
            return tag;
        }

        public static Outpost load(String id, CompoundTag tag) {
            // Saved min and max values are used as two corners, and the constructor sorts them
            // again, so swapped values still load correctly.
            BlockPos corner1 = new BlockPos(tag.m_128451_("MinX"), tag.m_128451_("MinY"), tag.m_128451_("MinZ"));
            BlockPos corner2 = new BlockPos(tag.m_128451_("MaxX"), tag.m_128451_("MaxY"), tag.m_128451_("MaxZ"));
            ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_("Dimension"));
            // A dimension string that fails to parse makes the outpost load into the overworld
            // instead of failing.
            if (dim == null) {
                dim = new ResourceLocation("minecraft", "overworld");
            }

            Outpost outpost = new Outpost(id, tag.m_128461_("Name"), dim, corner1, corner2);
            // A missing or blank name falls back to the outpost id, so displayName is never blank
            // after load.
            if (outpost.displayName == null || outpost.displayName.isBlank()) {
                outpost.displayName = id;
            }
            if (tag.m_128441_("Banner")) {
                outpost.bannerPos = BlockPos.m_122022_(tag.m_128454_("Banner"));
                if (tag.m_128425_("BannerState", 10)) {
                    outpost.bannerState = NbtUtils.m_247651_(
                            BuiltInRegistries.f_256975_.m_255303_(),
                            tag.m_128469_("BannerState"));
                }
                if (tag.m_128425_("BannerBlockEntity", 10)) {
                    outpost.bannerBlockEntityTag = tag.m_128469_("BannerBlockEntity").m_6426_();
                }
            }
            outpost.factionId = tag.m_128461_("Faction");
            // A missing or unknown state name resets the outpost to READY.
            try {
                outpost.state = State.valueOf(tag.m_128461_("State"));
            } catch (IllegalArgumentException ignored) {
                outpost.state = State.READY;
            }
            outpost.resetAtGameTime = tag.m_128454_("ResetAt");

            ListTag chests = tag.m_128437_("LootChests", 10);
            for (Tag entry : chests) {
                outpost.lootChests.add(LootChest.load((CompoundTag) entry));
            }
            return outpost;
        }
    }

    /**
     * A chest refers either to a loot table, when lootTableId is non-null, or to a template id
     * otherwise; save writes only the field for the mode in use.
     */
    public static final class LootChest {
        public final BlockPos pos;
        public final String templateId;
        public final ResourceLocation lootTableId;

        public LootChest(BlockPos pos, String templateId) {
            this.pos = pos;
            this.templateId = templateId;
            this.lootTableId = null;
        }

        public LootChest(BlockPos pos, ResourceLocation lootTableId) {
            this.pos = pos;
            // The template id is set to the empty string rather than null in loot-table mode.
            this.templateId = "";
            this.lootTableId = lootTableId;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("Pos", this.pos.m_121878_());
            if (this.lootTableId != null) {
                tag.m_128359_("LootTable", this.lootTableId.toString());
            } else {
                tag.m_128359_("Template", this.templateId);
            }
            return tag;
        }

        public static LootChest load(CompoundTag tag) {
            // If the loot table is absent or fails to parse, the chest loads in template mode, and
            // its template id may be the empty string.
            if (tag.m_128425_("LootTable", 8)) {
                ResourceLocation lootTable = ResourceLocation.m_135820_(tag.m_128461_("LootTable"));
                if (lootTable != null) {
                    return new LootChest(BlockPos.m_122022_(tag.m_128454_("Pos")), lootTable);
                }
            }

            return new LootChest(BlockPos.m_122022_(tag.m_128454_("Pos")), tag.m_128461_("Template"));
        }
    }

    /**
     * A template stores each non-empty item stack together with the slot index it was taken from.
     */
    public static final class LootTemplate {
        public final String id;
        public final List<Entry> entries = new ArrayList<>();

        public LootTemplate(String id) {
            this.id = id;
        }

        /**
         * Empty slots are skipped, so a chest with items only in slots 0 and 5 gives two entries,
         * keeping indices 0 and 5.
         */
        public static LootTemplate fromContainer(String id, Container container) {
            LootTemplate template = new LootTemplate(id);
            for (int i = 0; i < container.m_6643_(); i++) {
                ItemStack stack = container.m_8020_(i);
                if (!stack.m_41619_()) {
                    template.entries.add(new Entry(i, stack.m_41777_()));
                }
            }
            return template;
        }

        public void applyTo(Container container) {
            container.m_6211_();
            for (Entry entry : this.entries) {
                // Entries beyond the target's size are skipped: a template taken from a 27-slot
                // chest and applied to a 9-slot container keeps only slots 0 to 8.
                if (entry.slot >= 0 && entry.slot < container.m_6643_()) {
                    container.m_6836_(entry.slot, entry.stack.m_41777_());
                }
            }
            container.m_6596_();
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            ListTag items = new ListTag();
            for (Entry entry : this.entries) {
                CompoundTag item = new CompoundTag();
                item.m_128405_("Slot", entry.slot);
                item.m_128365_("Stack", entry.stack.m_41739_(new CompoundTag()));
                items.add(item);
            }
            tag.m_128365_("Items", items);
            return tag;
        }

        public static LootTemplate load(String id, CompoundTag tag) {
            LootTemplate template = new LootTemplate(id);
            ListTag items = tag.m_128437_("Items", 10);
            for (Tag entryTag : items) {
                CompoundTag entry = (CompoundTag) entryTag;
                ItemStack stack = ItemStack.m_41712_(entry.m_128469_("Stack"));
                // Stacks that read back as empty are dropped, matching fromContainer, which never
                // records empty slots.
                if (!stack.m_41619_()) {
                    template.entries.add(new Entry(entry.m_128451_("Slot"), stack));
                }
            }
            return template;
        }
    }

    /**
     * A slot index paired with the item stack captured from that slot.
     */
    public record Entry(int slot, ItemStack stack) {
    }
}
