// Stand-in for Minecraft's Blocks (the game is not available here): the vanilla blocks the mod names, under their vanilla ids.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(p(MapColor.f_283808_).m_60910_().m_60996_().m_280170_()));
    /**
     * Grass, farmland, gravel, the fence, iron bars, torches and fires are plain Block objects
     * here, unlike Minecraft, which gives each its own subclass, so here grass never spreads,
     * gravel never falls, and fences and bars never connect.
     */
    public static final Block f_50440_ = register("grass_block", new Block(p(MapColor.f_283824_).m_60978_(0.6F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50493_ = register("dirt", new Block(p(MapColor.f_283762_).m_60978_(0.5F)));
    public static final Block f_50546_ = register("coarse_dirt", new Block(p(MapColor.f_283762_).m_60978_(0.5F)));
    public static final Block f_50599_ = register("podzol", new Block(p(MapColor.f_283762_).m_60978_(0.5F)));
    public static final Block f_50093_ = register("farmland", new Block(p(MapColor.f_283762_).m_60978_(0.6F).m_60955_()));
    public static final Block f_49994_ = register("gravel", new Block(p(MapColor.f_283947_).m_60978_(0.6F)));
    public static final Block f_50652_ = register("cobblestone", new Block(p(MapColor.f_283947_).m_60913_(2.0F, 6.0F)));
    public static final Block f_50705_ = register("oak_planks", new Block(p(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50741_ = register("spruce_planks", new Block(p(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50010_ = register("stripped_oak_log", new RotatedPillarBlock(p(MapColor.f_283825_).m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50132_ = register("oak_fence", new Block(p(MapColor.f_283825_).m_60913_(2.0F, 3.0F).m_60955_().m_60918_(SoundType.f_56736_)));
    public static final Block f_50102_ = register("light_gray_wool", new Block(p(MapColor.f_283811_).m_60978_(0.8F)));
    public static final Block f_50106_ = register("brown_wool", new Block(p(MapColor.f_283762_).m_60978_(0.8F)));
    public static final Block f_50108_ = register("red_wool", new Block(p(MapColor.f_283913_).m_60978_(0.8F)));
    public static final Block f_50109_ = register("black_wool", new Block(p(MapColor.f_283947_).m_60978_(0.8F)));
    public static final Block f_50350_ = register("red_carpet", new Block(p(MapColor.f_283913_).m_60978_(0.1F).m_60955_()) {
        @Override
        public net.minecraft.world.phys.shapes.VoxelShape m_5940_(BlockState state, net.minecraft.world.level.BlockGetter level,
                net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
            return Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 1.0D, 16.0D);
        }
    });
    public static final Block f_50335_ = register("hay_block", new RotatedPillarBlock(p(MapColor.f_283915_).m_60978_(0.5F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50081_ = register("torch", new Block(p(MapColor.f_283808_).m_60910_().m_60966_().m_60953_(s -> 14)));
    public static final Block f_50082_ = register("wall_torch", new Block(p(MapColor.f_283808_).m_60910_().m_60966_().m_60953_(s -> 14)));
    public static final Block f_50083_ = register("fire", new Block(p(MapColor.f_283913_).m_60910_().m_60966_().m_280170_().m_60953_(s -> 15)));
    public static final Block f_50084_ = register("soul_fire", new Block(p(MapColor.f_283913_).m_60910_().m_60966_().m_280170_().m_60953_(s -> 10)));
    public static final Block f_50683_ = register("campfire", new CampfireBlock(p(MapColor.f_283825_).m_60978_(2.0F).m_60955_().m_60953_(s -> 15)));
    public static final Block f_50684_ = register("soul_campfire", new CampfireBlock(p(MapColor.f_283825_).m_60978_(2.0F).m_60955_().m_60953_(s -> 10)));
    public static final Block f_152482_ = register("candle", new CandleBlock(p(MapColor.f_283811_).m_60978_(0.1F).m_60955_().m_60953_(s -> 3)));
    public static final Block f_50087_ = register("chest", new ChestBlock(p(MapColor.f_283825_).m_60978_(2.5F).m_60955_().m_60918_(SoundType.f_56736_)));
    public static final Block f_50618_ = register("barrel", new BarrelBlock(p(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50091_ = register("crafting_table", new CraftingTableBlock(p(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50621_ = register("cartography_table", new CartographyTableBlock(p(MapColor.f_283825_).m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50155_ = register("ladder", new LadderBlock(p(MapColor.f_283808_).m_60978_(0.4F).m_60955_()));
    public static final Block f_50183_ = register("iron_bars", new Block(p(MapColor.f_283808_).m_60913_(5.0F, 6.0F).m_60999_().m_60955_().m_60918_(SoundType.f_56743_)));
    public static final Block f_50428_ = register("red_banner", new BannerBlock(p(MapColor.f_283825_).m_60910_().m_60978_(1.0F).m_60918_(SoundType.f_56736_)));
    public static final Block f_152504_ = register("copper_block", new Block(p(MapColor.f_283913_).m_60913_(3.0F, 6.0F).m_60999_().m_60918_(SoundType.f_56743_)));
    public static final Block f_50075_ = register("iron_block", new Block(p(MapColor.f_283906_).m_60913_(5.0F, 6.0F).m_60999_().m_60918_(SoundType.f_56743_)));
    public static final Block f_50074_ = register("gold_block", new Block(p(MapColor.f_283906_).m_60913_(3.0F, 6.0F).m_60999_().m_60918_(SoundType.f_56743_)));
    public static final Block f_50090_ = register("diamond_block", new Block(p(MapColor.f_283906_).m_60913_(5.0F, 6.0F).m_60999_().m_60918_(SoundType.f_56743_)));
    public static final Block f_50268_ = register("emerald_block", new Block(p(MapColor.f_283906_).m_60913_(5.0F, 6.0F).m_60999_().m_60918_(SoundType.f_56743_)));
    public static final Block f_50272_ = register("command_block", new CommandBlock(p(MapColor.f_283906_).m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_50447_ = register("repeating_command_block", new CommandBlock(p(MapColor.f_283906_).m_60913_(-1.0F, 3600000.0F)));
    public static final Block f_50448_ = register("chain_command_block", new CommandBlock(p(MapColor.f_283906_).m_60913_(-1.0F, 3600000.0F)));

    static {
        // Blocks placed by vanilla block items the mod names (their items look them up by id).
        register("bricks", new Block(p(MapColor.f_283913_).m_60913_(2.0F, 6.0F).m_60999_()));
        // These get no field here, unlike Minecraft's Blocks, which holds every vanilla block in a
        // field; sugar cane is also a plain Block, without the growth and support checks of
        // Minecraft's sugar cane class.
        register("obsidian", new Block(p(MapColor.f_283947_).m_60913_(50.0F, 1200.0F).m_60999_()));
        register("anvil", new AnvilBlock(p(MapColor.f_283906_).m_60913_(5.0F, 1200.0F).m_60999_().m_60918_(SoundType.f_56743_)));
        register("sugar_cane", new Block(p(MapColor.f_283915_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    }

    private Blocks() {}

    private static Properties p(MapColor color) {
        return Properties.m_284310_().m_284180_(color);
    }

    private static Block register(String id, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }
}
