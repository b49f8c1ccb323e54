/*
 * Defines the client-side NPC render level-of-detail settings as a Forge config spec. Public
 * default constants feed one shared builder, and each static field registers one keyed,
 * range-checked entry on it in declaration order. SPEC is built last from everything registered.
 * The entries form a normal distance set and a tighter mass-battle set, plus the toggles and the
 * nearby-NPC count and scan range that decide when the tighter set applies.
 */
package me.cysano.nativesandromans;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ClientPerfConfig
{
    /**
     * Defaults are public constants so the numbers passed to define are available by name
     * elsewhere; each lies inside the range given to its entry below, for example 48 within
     * 8..256.
     */
    public static final boolean DEFAULT_ENABLE_RENDER_LOD = true;
    public static final int DEFAULT_DECORATION_DISTANCE = 48;
    public static final int DEFAULT_SIMPLE_ARMOR_DISTANCE = 56;
    public static final int DEFAULT_HIDE_NPC_DISTANCE = 144;
    public static final int DEFAULT_NAME_DISTANCE = 20;
    public static final int DEFAULT_SPEECH_DISTANCE = 24;
    public static final int DEFAULT_QUEST_MARKER_DISTANCE = 32;
    public static final int DEFAULT_CAMPFIRE_SMOKE_DISTANCE = 4;

    /**
     * Every mass-battle default is smaller than its normal counterpart: decoration 28 vs 48,
     * simple armor 36 vs 56, hide 104 vs 144, name 12 vs 20, speech 16 vs 24, quest marker 20 vs
     * 32.
     */
    public static final boolean DEFAULT_ENABLE_MASS_BATTLE_MODE = true;
    public static final int DEFAULT_MASS_BATTLE_NPC_COUNT = 80;
    public static final int DEFAULT_MASS_BATTLE_SCAN_RANGE = 96;
    public static final int DEFAULT_MASS_BATTLE_DECORATION_DISTANCE = 28;
    public static final int DEFAULT_MASS_BATTLE_SIMPLE_ARMOR_DISTANCE = 36;
    public static final int DEFAULT_MASS_BATTLE_HIDE_NPC_DISTANCE = 104;
    public static final int DEFAULT_MASS_BATTLE_NAME_DISTANCE = 12;
    public static final int DEFAULT_MASS_BATTLE_SPEECH_DISTANCE = 16;
    public static final int DEFAULT_MASS_BATTLE_QUEST_MARKER_DISTANCE = 20;

    /**
     * Static initializers run top to bottom, so every define call below must come before SPEC is
     * built, or its entry is left out of the built spec.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * The string key, not the field name, identifies the entry in the config file, so renaming a
     * key means an existing file's value under the old key no longer matches this entry.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_RENDER_LOD = BUILDER
        .comment("Enable client-side NPC render LOD. This only reduces visual detail/distance; AI still runs normally.")
        .define("enableNpcRenderLod", DEFAULT_ENABLE_RENDER_LOD);
    /**
     * Each range is checked on its own: nothing ties the decoration, simple-armor and hide
     * distances together, so a file holding decoration 256 and hide 48 passes validation.
     */
    public static final ForgeConfigSpec.IntValue DECORATION_DISTANCE = BUILDER
        .comment("Normal maximum distance, in blocks, to render decorative NPC layers such as carried banners, warbonnets, and profession overlays.")
        .defineInRange("decorationDistance", DEFAULT_DECORATION_DISTANCE, 8, 256);
    public static final ForgeConfigSpec.IntValue SIMPLE_ARMOR_DISTANCE = BUILDER
        .comment("Normal distance, in blocks, after which NPCs use simpler humanoid armor rendering for expensive generated armor models.")
        .defineInRange("simpleArmorDistance", DEFAULT_SIMPLE_ARMOR_DISTANCE, 8, 256);
    /**
     * The floor of 48 is higher than the 8-block floor of the other normal distances, and the
     * ceiling of 512 is the widest range in this class.
     */
    public static final ForgeConfigSpec.IntValue HIDE_NPC_DISTANCE = BUILDER
        .comment("Normal distance, in blocks, after which Natives & Romans/Recruits/Workers NPCs stop rendering entirely. Set very high to effectively disable.")
        .defineInRange("hideNpcDistance", DEFAULT_HIDE_NPC_DISTANCE, 48, 512);
    public static final ForgeConfigSpec.IntValue NAME_DISTANCE = BUILDER
        .comment("Normal maximum distance, in blocks, for NPC nameplates.")
        .defineInRange("nameDistance", DEFAULT_NAME_DISTANCE, 4, 128);
    public static final ForgeConfigSpec.IntValue SPEECH_DISTANCE = BUILDER
        .comment("Normal maximum distance, in blocks, for NPC speech bubbles.")
        .defineInRange("speechDistance", DEFAULT_SPEECH_DISTANCE, 4, 128);
    public static final ForgeConfigSpec.IntValue QUEST_MARKER_DISTANCE = BUILDER
        .comment("Normal maximum distance, in blocks, for civilian quest markers.")
        .defineInRange("questMarkerDistance", DEFAULT_QUEST_MARKER_DISTANCE, 4, 128);
    /**
     * Campfire smoke has no mass-battle counterpart, and its 2..32 range is the narrowest of the
     * distance entries.
     */
    public static final ForgeConfigSpec.IntValue CAMPFIRE_SMOKE_DISTANCE = BUILDER
        .comment("Maximum distance, in blocks, at which campfire smoke is spawned and kept ticking. Lower values prevent long-lived campfire smoke from consuming client FPS.")
        .defineInRange("campfireSmokeDistance", DEFAULT_CAMPFIRE_SMOKE_DISTANCE, 2, 32);

    public static final ForgeConfigSpec.BooleanValue ENABLE_MASS_BATTLE_MODE = BUILDER
        .comment("When many NPCs are nearby, automatically tighten render LOD distances to preserve FPS.")
        .define("enableMassBattleRenderMode", DEFAULT_ENABLE_MASS_BATTLE_MODE);
    /**
     * Threshold and scan range are separate entries; with the defaults, the condition is 80 NPCs
     * counted within 96 blocks.
     */
    public static final ForgeConfigSpec.IntValue MASS_BATTLE_NPC_COUNT = BUILDER
        .comment("Number of nearby NPCs that activates mass battle render mode.")
        .defineInRange("massBattleNpcCount", DEFAULT_MASS_BATTLE_NPC_COUNT, 20, 400);
    public static final ForgeConfigSpec.IntValue MASS_BATTLE_SCAN_RANGE = BUILDER
        .comment("Range, in blocks, used to count nearby NPCs for mass battle render mode.")
        .defineInRange("massBattleScanRange", DEFAULT_MASS_BATTLE_SCAN_RANGE, 32, 256);
    public static final ForgeConfigSpec.IntValue MASS_BATTLE_DECORATION_DISTANCE = BUILDER
        .comment("Mass battle maximum distance, in blocks, for decorative NPC layers.")
        .defineInRange("massBattleDecorationDistance", DEFAULT_MASS_BATTLE_DECORATION_DISTANCE, 4, 160);
    public static final ForgeConfigSpec.IntValue MASS_BATTLE_SIMPLE_ARMOR_DISTANCE = BUILDER
        .comment("Mass battle distance, in blocks, after which NPCs use simpler armor rendering.")
        .defineInRange("massBattleSimpleArmorDistance", DEFAULT_MASS_BATTLE_SIMPLE_ARMOR_DISTANCE, 4, 160);
    /**
     * This floor of 32 and ceiling of 256 both sit below the normal hide range of 48..512, so the
     * two ranges overlap only between 48 and 256.
     */
    public static final ForgeConfigSpec.IntValue MASS_BATTLE_HIDE_NPC_DISTANCE = BUILDER
        .comment("Mass battle distance, in blocks, after which NPCs stop rendering entirely.")
        .defineInRange("massBattleHideNpcDistance", DEFAULT_MASS_BATTLE_HIDE_NPC_DISTANCE, 32, 256);
    public static final ForgeConfigSpec.IntValue MASS_BATTLE_NAME_DISTANCE = BUILDER
        .comment("Mass battle maximum distance, in blocks, for NPC nameplates.")
        .defineInRange("massBattleNameDistance", DEFAULT_MASS_BATTLE_NAME_DISTANCE, 2, 96);
    public static final ForgeConfigSpec.IntValue MASS_BATTLE_SPEECH_DISTANCE = BUILDER
        .comment("Mass battle maximum distance, in blocks, for NPC speech bubbles.")
        .defineInRange("massBattleSpeechDistance", DEFAULT_MASS_BATTLE_SPEECH_DISTANCE, 2, 96);
    public static final ForgeConfigSpec.IntValue MASS_BATTLE_QUEST_MARKER_DISTANCE = BUILDER
        .comment("Mass battle maximum distance, in blocks, for quest markers.")
        .defineInRange("massBattleQuestMarkerDistance", DEFAULT_MASS_BATTLE_QUEST_MARKER_DISTANCE, 2, 96);

    /**
     * Built after every define above; the value handles declared above reflect the file's contents
     * only once this spec has been loaded.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * The private constructor keeps this holder of static entries from being instantiated.
     */
    private ClientPerfConfig()
    {
    }
}
