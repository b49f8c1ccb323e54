// Stand-in for Minecraft's LootTable (the game is not available here): pools of weighted entries (items with counts, empty, other tables) rolled with a random.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(List.of());
    private final List<JsonObject> pools;

    private LootTable(List<JsonObject> pools) {
        this.pools = pools;
    }

    static LootTable fromJson(JsonObject json) {
        List<JsonObject> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement e : json.getAsJsonArray("pools")) pools.add(e.getAsJsonObject());
        }
        return new LootTable(pools);
    }

    /** Rolls the table with a random seeded from the seed and puts each stack into a random empty slot. */
    public void m_287188_(Container container, LootParams params, long seed) {
        RandomSource random = RandomSource.m_216335_(seed);
        List<ItemStack> stacks = roll(params, random);
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            if (container.m_8020_(i).m_41619_()) free.add(i);
        }
        Collections.shuffle(free, random.random());
        // Each stack goes whole into one empty slot and stacks beyond the free slots are dropped;
        // Minecraft first splits stacks to spread them over the free slots.
        for (ItemStack stack : stacks) {
            if (free.isEmpty()) break;
            container.m_6836_(free.remove(free.size() - 1), stack);
        }
    }

    /** Rolls the table with the level's random. */
    public List<ItemStack> m_287195_(LootParams params) {
        return roll(params, params.m_287182_().f_46441_);
    }

    private List<ItemStack> roll(LootParams params, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (JsonObject pool : pools) {
            if (!conditionsPass(pool, random)) continue;
            // No bonus rolls are added here, unlike Minecraft, which adds the pool's bonus_rolls
            // scaled by luck.
            int rolls = number(pool.get("rolls"), random, 1);
            for (int r = 0; r < rolls; r++) rollEntry(pool.getAsJsonArray("entries"), params, random, out);
        }
        return out;
    }

    private void rollEntry(JsonArray entries, LootParams params, RandomSource random, List<ItemStack> out) {
        if (entries == null) return;
        List<JsonObject> live = new ArrayList<>();
        int total = 0;
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (!conditionsPass(entry, random)) continue;
            live.add(entry);
            total += entry.has("weight") ? entry.get("weight").getAsInt() : 1;
        }
        if (total <= 0) return;
        int pick = random.m_188503_(total);
        for (JsonObject entry : live) {
            pick -= entry.has("weight") ? entry.get("weight").getAsInt() : 1;
            if (pick >= 0) continue;
            // Only item and loot_table entries give anything here; Minecraft also handles tag,
            // alternatives, group, sequence and dynamic entries.
            String type = entry.has("type") ? entry.get("type").getAsString().replace("minecraft:", "") : "item";
            if (type.equals("item")) {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.get("name").getAsString()));
                ItemStack stack = new ItemStack(item);
                applyFunctions(entry, stack, random);
                if (!stack.m_41619_()) out.add(stack);
            } else if (type.equals("loot_table")) {
                LootTable nested = params.m_287182_().m_7654_().m_278653_().m_278676_(new ResourceLocation(entry.get("name").getAsString()));
                out.addAll(nested.roll(params, random));
            }
            return;
        }
    }

    private static void applyFunctions(JsonObject entry, ItemStack stack, RandomSource random) {
        // Only entry-level set_count runs here; Minecraft also applies other functions and those
        // set on pools and tables.
        if (!entry.has("functions")) return;
        for (JsonElement e : entry.getAsJsonArray("functions")) {
            JsonObject fn = e.getAsJsonObject();
            if (!conditionsPass(fn, random)) continue;
            String name = fn.get("function").getAsString().replace("minecraft:", "");
            if (name.equals("set_count")) {
                int count = number(fn.get("count"), random, 1);
                boolean add = fn.has("add") && fn.get("add").getAsBoolean();
                stack.m_41764_(Math.max(0, Math.min(stack.m_41741_(), add ? stack.m_41613_() + count : count)));
            }
        }
    }

    private static boolean conditionsPass(JsonObject json, RandomSource random) {
        if (!json.has("conditions")) return true;
        for (JsonElement e : json.getAsJsonArray("conditions")) {
            JsonObject c = e.getAsJsonObject();
            String name = c.get("condition").getAsString().replace("minecraft:", "");
            // Any condition other than random_chance passes here, while Minecraft tests each kind.
            if (name.equals("random_chance") && random.m_188501_() >= c.get("chance").getAsFloat()) return false;
        }
        return true;
    }

    /** A constant, or {"min", "max"} (uniform) or {"n", "p"} (binomial) number provider. */
    private static int number(JsonElement json, RandomSource random, int fallback) {
        if (json == null) return fallback;
        if (json.isJsonPrimitive()) return (int) Math.floor(json.getAsFloat());
        JsonObject o = json.getAsJsonObject();
        String type = o.has("type") ? o.get("type").getAsString().replace("minecraft:", "") : "uniform";
        if (type.equals("constant")) return (int) Math.floor(o.get("value").getAsFloat());
        if (type.equals("binomial")) {
            int n = number(o.get("n"), random, 0);
            float p = o.get("p").getAsFloat();
            int hits = 0;
            for (int i = 0; i < n; i++) if (random.m_188501_() < p) hits++;
            return hits;
        }
        int min = (int) Math.floor(o.has("min") ? o.get("min").getAsFloat() : 0.0F);
        int max = (int) Math.floor(o.has("max") ? o.get("max").getAsFloat() : min);
        return max <= min ? min : min + random.m_188503_(max - min + 1);
    }
}
