package me.cysano.nativesandromans.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NationSkinProfiles;

import net.minecraft.resources.ResourceLocation;

/**
 * Resolves recruit skin variants. Three ranges:
 * <ul>
 *   <li>0-19: Recruits built-in {@code human_N.png} (resolved by the renderer).</li>
 *   <li>1000-1017: native skins {@code native_01..18.png}.</li>
 *   <li>2000+: historical skins taken from each nation's skin profile
 *       ({@link NationSkinProfiles#skin}). {@code variant = 2000 + nationIndex*100 + skin}.</li>
 * </ul>
 */
public final class RecruitSkins {

    public static final int RECRUITS_BUILT_IN_SKIN_COUNT = 20;
    public static final int NATIVE_VARIANT_BASE = 1000;
    public static final int NATIVE_SKIN_COUNT = 18;
    public static final int HISTORICAL_VARIANT_BASE = 2000;
    /**
     * Each nation owns a block of 100 variant numbers. For example, nation index 2 with skin 5
     * gives 2000 + 2*100 + 5 = 2205.
     */
    private static final int NATION_STRIDE = 100;

    /** Native skins; index 0-17 → file native_01..18. */
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[NATIVE_SKIN_COUNT];
    static {
        for (int i = 0; i < NATIVE_SKIN_COUNT; i++) {
            TEXTURES[i] = new ResourceLocation("nativesandromans",
                    String.format("textures/entity/recruit/native_%02d.png", i + 1));
        }
    }

    /** Nation order as returned by the registry, cached on first use. */
    private static volatile String[] nationIds;
    /**
     * Stored in the cache for variants that resolved to null, because ConcurrentHashMap cannot
     * hold null values. This lets failed lookups be cached too.
     */
    private static final ResourceLocation NONE =
            new ResourceLocation("nativesandromans", "none");
    private static final Map<Integer, ResourceLocation> TEXTURE_CACHE = new ConcurrentHashMap<>();

    private RecruitSkins() {}

    /**
     * The registry order is copied once and used for every later index lookup. Two threads may
     * both build it on first use; the last write wins.
     */
    private static String[] nationIds() {
        String[] ids = nationIds;
        if (ids == null) { ids = NationRegistry.getAllIds().toArray(new String[0]); nationIds = ids; }
        return ids;
    }

    public static boolean isNativeVariant(int variant) {
        return variant >= NATIVE_VARIANT_BASE && variant < HISTORICAL_VARIANT_BASE;
    }

    /**
     * Covers both the native and historical ranges. Everything below 1000 belongs to Recruits.
     */
    public static boolean isCustomVariant(int variant) {
        return variant >= NATIVE_VARIANT_BASE;
    }

    public static int variantFor(int skinIndex) {
        // floorMod keeps negative indexes in range: -1 gives 1000 + 17 = 1017.
        return NATIVE_VARIANT_BASE + Math.floorMod(skinIndex, NATIVE_SKIN_COUNT);
    }

    public static ResourceLocation nativeTextureFor(int variant) {
        if (!isNativeVariant(variant)) return null;
        // Values past 1017 inside the native range wrap around. For example, 1018 maps to index 0
        // and 1999 maps to 999 % 18 = 9.
        return TEXTURES[Math.floorMod(variant - NATIVE_VARIANT_BASE, NATIVE_SKIN_COUNT)];
    }

    /**
     * Variant in a nation's own range: {@code 2000 + nationIndex*100 + seed % count}.
     * Unknown nation → built-in Recruits range.
     */
    public static int variantFor(Nation nation, int seed) {
        String[] ids = nationIds();
        int nationIndex = -1;
        for (int i = 0; i < ids.length; i++) if (ids[i].equals(nation.getId())) { nationIndex = i; break; }
        // A nation missing from the registry falls back to the built-in 0-19 range. For example,
        // seed -3 gives 17.
        if (nationIndex < 0) return Math.floorMod(seed, RECRUITS_BUILT_IN_SKIN_COUNT);
        int skin = Math.floorMod(seed, NationSkinProfiles.count(nation, true));
        return HISTORICAL_VARIANT_BASE + nationIndex * NATION_STRIDE + skin;
    }

    /** Resolve a non-vanilla variant (1000+). Historical ones load the nation skin; results are cached. */
    public static ResourceLocation textureFor(int variant) {
        if (isNativeVariant(variant)) return nativeTextureFor(variant);
        if (variant < HISTORICAL_VARIANT_BASE) return null;
        ResourceLocation cached = TEXTURE_CACHE.get(variant);
        // A cached NONE means resolution already failed, so resolveHistorical runs at most once
        // per variant.
        if (cached != null) return cached == NONE ? null : cached;
        ResourceLocation resolved = resolveHistorical(variant);
        TEXTURE_CACHE.put(variant, resolved == null ? NONE : resolved);
        return resolved;
    }

    /**
     * Resolve the renderer texture for any variant. Variants 0-19 return null and are left
     * to the renderer; other unresolved variants map onto the Recruits {@code human_N.png}.
     */
    public static ResourceLocation rendererTextureFor(int variant) {
        ResourceLocation custom = textureFor(variant);
        if (custom != null) return custom;
        // Null tells the caller that the renderer handles its own 0-19 skins.
        if (variant >= 0 && variant < RECRUITS_BUILT_IN_SKIN_COUNT) return null;
        // Any variant that is still unresolved is folded into 0-19. For example, -5 gives 15, and
        // an unresolvable 2205 gives 5.
        int safeVariant = Math.floorMod(variant, RECRUITS_BUILT_IN_SKIN_COUNT);
        return new ResourceLocation("recruits", "textures/entity/human/human_" + safeVariant + ".png");
    }

    private static ResourceLocation resolveHistorical(int variant) {
        int encoded = variant - HISTORICAL_VARIANT_BASE;
        int nationIndex = encoded / NATION_STRIDE;
        // Reverses variantFor: 2205 gives encoded 205, which is nation index 2 and skin 5.
        int skinIndex = encoded % NATION_STRIDE;
        String[] ids = nationIds();
        if (nationIndex < 0 || nationIndex >= ids.length) return null;
        Nation nation = NationRegistry.get(ids[nationIndex]);
        if (nation == null) return null;
        return NationSkinProfiles.skin(nation, true, skinIndex).texture();
    }
}
