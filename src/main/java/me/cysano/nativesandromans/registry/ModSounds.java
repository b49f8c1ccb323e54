package me.cysano.nativesandromans.registry;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.cysano.nativesandromans.data.LanguageGroup;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static fields initialise in textual order. SOUND_EVENTS must stay first, and every map and name
 * array must stay above the static block, or register() and the loops would see null.
 */
public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "nativesandromans");

    // NPC voices
    private static final Map<LanguageGroup, RegistryObject<SoundEvent>> MALE_SOUNDS = new EnumMap<>(LanguageGroup.class);
    private static final Map<LanguageGroup, RegistryObject<SoundEvent>> FEMALE_SOUNDS = new EnumMap<>(LanguageGroup.class);

    // Formation footstep cues
    public static final RegistryObject<SoundEvent> FORMATION_MARCH_STEP = register("formation_march_step");
    public static final RegistryObject<SoundEvent> FORMATION_CAVALRY_STEP = register("formation_cavalry_step");
    // Cavalry gallop cue
    public static final RegistryObject<SoundEvent> FORMATION_CAVALRY_GALLOP = register("formation_cavalry_gallop");

    // Raid cues
    public static final RegistryObject<SoundEvent> RAID_HORN = register("raid.horn");
    public static final RegistryObject<SoundEvent> RAID_SCREAM_EUROPEAN = register("raid.scream.european");
    public static final RegistryObject<SoundEvent> RAID_SCREAM_NATIVE = register("raid.scream.native");

    // Recruit orders
    public static final RegistryObject<SoundEvent> RECRUIT_ORDER_MOVE = register("recruit.order.move");
    public static final RegistryObject<SoundEvent> RECRUIT_ORDER_FOLLOW = register("recruit.order.follow");
    public static final RegistryObject<SoundEvent> RECRUIT_ORDER_HOLD = register("recruit.order.hold");

    // Connected gate open/close sounds.
    public static final RegistryObject<SoundEvent> GATE_OPEN = register("block.gate.open");
    public static final RegistryObject<SoundEvent> GATE_CLOSE = register("block.gate.close");

    // Raid environment SFX, keyed by the names in SFX_NAMES
    public static final Map<String, RegistryObject<SoundEvent>> RAID_SFX = new HashMap<>();
    private static final String[] SFX_NAMES = {
            "armor_clink_random", "arrow_volley", "axe_hit_random", "barbarian_horn_loud",
            "barbarian_warcry_group", "battle_yell_random", "birds_stop", "bush_rustle_right",
            "charge_footsteps", "crows_loop", "distant_groan_random", "distant_horn",
            "distant_raven_random", "dropped_weapon_random", "flies_loop", "forest_birds_loop",
            "forest_wind_loop", "leaf_footsteps_random", "low_drum_pulse", "pain_grunt_random",
            "roman_march_gear_random", "shield_arrow_impacts", "shield_bash_random",
            "soldier_ambush_shout", "soldier_whisper", "sword_clash_random", "sword_draws",
            "tree_arrow_impact_random", "twig_snap_left", "wind_quiet_loop",
    };

    // Formation orders, keyed by shape name; ids are nativesandromans:recruit.formation.<shape>.
    public static final Map<String, RegistryObject<SoundEvent>> FORMATION_ORDERS = new HashMap<>();
    private static final String[] FORMATION_NAMES = {
            "march", "line", "square", "triangle", "ring", "circle", "hollow_square", "vee", "bubble",
    };

    /**
     * Captain-voice order sounds.
     * Each maps to {@code nativesandromans:recruit.order.<name>}.
     */
    public static final Map<String, RegistryObject<SoundEvent>> RECRUIT_ORDERS = new HashMap<>();
    private static final String[] ORDER_NAMES = {
            "shields_up", "shields_down", "face", "fire_at_will", "hold_fire",
            "strategic_fire", "cease_fire", "mount", "dismount", "back_to_mount",
            "clear_targets", "protect", "aggro_passive", "aggro_neutral", "aggro_aggressive",
            "aggro_raid",
    };

    /** Voice indices for elder / captain orders. */
    public static final int VOICE_CAPTAIN = 0;
    /**
     * Any voice value other than VOICE_ELDER is treated as captain, so values outside 0..1 quietly
     * fall back to captain.
     */
    public static final int VOICE_ELDER = 1;
    public static final int VOICE_COUNT = 2;

    /** Elder-side order names, including move/follow/hold. */
    private static final String[] ALL_ORDER_NAMES = {
            "move", "follow", "hold",
            "shields_up", "shields_down", "face", "fire_at_will", "hold_fire",
            "strategic_fire", "cease_fire", "mount", "dismount", "back_to_mount",
            "clear_targets", "protect", "aggro_passive", "aggro_neutral", "aggro_aggressive",
            "aggro_raid",
    };

    // Captain voice — move/follow/hold reuse the RECRUIT_ORDER_* sounds; the rest map into RECRUIT_ORDERS.
    private static final Map<String, RegistryObject<SoundEvent>> CAPTAIN_ORDERS = new HashMap<>();
    // Elder voice.
    private static final Map<String, RegistryObject<SoundEvent>> ELDER_ORDERS = new HashMap<>();
    private static final Map<String, RegistryObject<SoundEvent>> ELDER_FORMATION = new HashMap<>();

    static {
        // Every LanguageGroup gets a male and a female event, ids
        // nativesandromans:npc.<folder>.male and .female. This makes getForNpc's lookup non-null
        // for any non-null group.
        for (LanguageGroup group : LanguageGroup.values()) {
            String folder = group.getSoundFolder();
            MALE_SOUNDS.put(group, register("npc." + folder + ".male"));
            FEMALE_SOUNDS.put(group, register("npc." + folder + ".female"));
        }
        for (String name : SFX_NAMES)
            RAID_SFX.put(name, register("raid.sfx." + name));
        for (String name : FORMATION_NAMES)
            FORMATION_ORDERS.put(name, register("recruit.formation." + name));
        for (String name : ORDER_NAMES)
            RECRUIT_ORDERS.put(name, register("recruit.order." + name));

        // Captain side: move/follow/hold plus the order vocab.
        CAPTAIN_ORDERS.put("move", RECRUIT_ORDER_MOVE);
        CAPTAIN_ORDERS.put("follow", RECRUIT_ORDER_FOLLOW);
        CAPTAIN_ORDERS.put("hold", RECRUIT_ORDER_HOLD);
        // RECRUIT_ORDERS has no move/follow/hold keys, so putAll overwrites nothing. The captain
        // map ends with 3 + 16 = 19 keys.
        CAPTAIN_ORDERS.putAll(RECRUIT_ORDERS);

        // Elder order ids: nativesandromans:recruit.order.elder.<name>.
        for (String name : ALL_ORDER_NAMES)
            ELDER_ORDERS.put(name, register("recruit.order.elder." + name));
        // Elder formation ids: nativesandromans:recruit.formation.elder.<shape>.
        for (String name : FORMATION_NAMES)
            ELDER_FORMATION.put(name, register("recruit.formation.elder." + name));
    }

    /** Order sound for the given sub-voice (0 = captain, 1 = elder). */
    public static RegistryObject<SoundEvent> order(String name, int voice) {
        // Names are case-sensitive here, unlike formationOrder. An unknown name returns null.
        Map<String, RegistryObject<SoundEvent>> map = voice == VOICE_ELDER ? ELDER_ORDERS : CAPTAIN_ORDERS;
        return map.get(name);
    }

    /** Order sound for the captain voice. */
    public static RegistryObject<SoundEvent> order(String name) { return order(name, VOICE_CAPTAIN); }

    /** Look up a raid-environment SFX SoundEvent by event name (null if unknown). */
    public static SoundEvent sfx(String name) {
        // Returns the resolved SoundEvent rather than the RegistryObject. get() fails if called
        // before the registry event.
        RegistryObject<SoundEvent> reg = RAID_SFX.get(name);
        return reg == null ? null : reg.get();
    }

    /** Formation order sound for the given sub-voice, or null if the shape is unknown. */
    public static RegistryObject<SoundEvent> formationOrder(String shapeName, int voice) {
        // Locale.ROOT keeps lowercasing independent of the default locale, so "HOLLOW_SQUARE"
        // finds "hollow_square". A null shapeName throws.
        String n = shapeName.toLowerCase(Locale.ROOT);
        Map<String, RegistryObject<SoundEvent>> map = voice == VOICE_ELDER ? ELDER_FORMATION : FORMATION_ORDERS;
        return map.get(n);
    }

    /** Formation order sound for the captain voice. */
    public static RegistryObject<SoundEvent> formationOrder(String shapeName) {
        return formationOrder(shapeName, VOICE_CAPTAIN);
    }

    private static RegistryObject<SoundEvent> register(String name) {
        // Example: "raid.sfx.crows_loop" becomes entry raid_sfx_crows_loop, while the event id
        // stays nativesandromans:raid.sfx.crows_loop. Two names differing only by '.' versus '_'
        // would clash on the entry name.
        ResourceLocation id = new ResourceLocation("nativesandromans", name);
        // RegistryObject ids must be a single path segment — dots become underscores,
        // but the sound resourcelocation keeps its original (nested) path.
        return SOUND_EVENTS.register(name.replace('.', '_'), () -> SoundEvent.m_262824_(id));
    }

    public static SoundEvent getForNpc(LanguageGroup group, boolean male) {
        Map<LanguageGroup, RegistryObject<SoundEvent>> map = male ? MALE_SOUNDS : FEMALE_SOUNDS;
        RegistryObject<SoundEvent> reg = map.get(group);
        // EnumMap.get(null) returns null, so a null group also falls back to the Latin voice.
        if (reg == null) {
            reg = map.get(LanguageGroup.LATIN); // fall back to the Latin voice
        }
        // Throws if LATIN has no entry or if called before sounds are registered.
        return reg.get();
    }
}
