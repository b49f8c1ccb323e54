/*
 * Defines gameplay tuning as a Forge config spec covering random raids, raid and outpost coin
 * rewards, barbarian campaigns against players' settlements, and travelling merchant visits. Each
 * static field registers one keyed entry, with its default and range, on a shared builder in
 * declaration order. SPEC is built last, so it includes every entry.
 */
package me.cysano.nativesandromans;

import net.minecraftforge.common.ForgeConfigSpec;

public final class GameplayConfig
{
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Each feature pairs an on/off toggle with a per-check chance, and a chance of 0.0 is also
     * accepted by its range.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_RANDOM_RAIDS = BUILDER
        .comment("Allow cinematic random forest/jungle raids. Staff-started raids remain available.")
        .define("enableRandomRaids", true);
    /**
     * At the default of 0.012 per check, about 83 checks pass on average between successes,
     * roughly 14 minutes at one check per 10 seconds.
     */
    public static final ForgeConfigSpec.DoubleValue RANDOM_RAID_CHANCE = BUILDER
        .comment("Chance per eligible raid check (a check occurs every 10 seconds per player).")
        .defineInRange("randomRaidChance", 0.012D, 0.0D, 1.0D);
    /**
     * At 20 ticks per second, the default of 9,000 ticks is 7.5 minutes, the floor of 1,200 is one
     * minute and the ceiling of 240,000 is 200 minutes.
     */
    public static final ForgeConfigSpec.IntValue RANDOM_RAID_COOLDOWN = BUILDER
        .comment("Minimum ticks between random raids for one player.")
        .defineInRange("randomRaidCooldownTicks", 9_000, 1_200, 240_000);
    /**
     * Both coin ranges start at 0 and stop at 100,000.
     */
    public static final ForgeConfigSpec.IntValue RAID_REWARD_COINS = BUILDER
        .comment("Coin value awarded for defeating a random or staff-started raid.")
        .defineInRange("raidRewardCoins", 60, 0, 100_000);
    public static final ForgeConfigSpec.IntValue OUTPOST_REWARD_COINS = BUILDER
        .comment("Base coin pool divided among outpost participants according to combat contribution.")
        .defineInRange("outpostRewardCoins", 100, 0, 100_000);

    public static final ForgeConfigSpec.BooleanValue ENABLE_BARBARIAN_CAMPAIGNS = BUILDER
        .comment("Allow rare barbarian campaigns against players currently inside their protected settlement banner.")
        .define("enableBarbarianCampaigns", true);
    /**
     * At 0.003 per 30-second check, the mean wait is about 333 checks, near 2.8 hours, not
     * counting the cooldown.
     */
    public static final ForgeConfigSpec.DoubleValue BARBARIAN_CAMPAIGN_CHANCE = BUILDER
        .comment("Chance per eligible base check (one check every 30 seconds per player). The default averages several hours between attempts.")
        .defineInRange("barbarianCampaignChance", 0.003D, 0.0D, 1.0D);
    /**
     * The floor of 24,000 ticks is one Minecraft day and the ceiling of 2,400,000 is one hundred
     * days.
     */
    public static final ForgeConfigSpec.IntValue BARBARIAN_CAMPAIGN_COOLDOWN = BUILDER
        .comment("Minimum ticks between barbarian campaigns against one player. Default: six Minecraft days.")
        .defineInRange("barbarianCampaignCooldownTicks", 144_000, 24_000, 2_400_000);
    /**
     * The radius is in blocks and allows 16 to 128.
     */
    public static final ForgeConfigSpec.IntValue BARBARIAN_BASE_RADIUS = BUILDER
        .comment("How close a player must be to one of their protecting nation banners to be eligible for a campaign.")
        .defineInRange("barbarianBaseRadius", 48, 16, 128);

    public static final ForgeConfigSpec.BooleanValue ENABLE_TRAVELLING_MERCHANTS = BUILDER
        .comment("Allow occasional temporary foreign merchants to visit active players.")
        .define("enableTravellingMerchants", true);
    /**
     * At 0.02 per one-minute check, a visit succeeds on average about once every 50 checks,
     * roughly 50 minutes.
     */
    public static final ForgeConfigSpec.DoubleValue TRAVELLING_MERCHANT_CHANCE = BUILDER
        .comment("Chance per eligible one-minute check for a travelling merchant visit.")
        .defineInRange("travellingMerchantChance", 0.02D, 0.0D, 1.0D);

    /**
     * Built after every define above, so the spec contains all ten entries.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * The private constructor keeps this holder of static entries from being instantiated.
     */
    private GameplayConfig()
    {
    }
}
