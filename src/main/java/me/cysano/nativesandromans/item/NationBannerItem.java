/*
 * Places a nation banner entity when the item is used on a block, either on the floor or flush
 * against a wall, and can tie it to a land claim. The use handler works out the target cell from
 * the clicked face and builds a NationBannerEntity configured with this item's nationId. It then
 * takes one of two claim paths: a staff region through MapModBridge when an upright banner sits on
 * a command block, or a resource claim through BannerClaimManager when it sits on a resource
 * block. Only after that path passes is the entity added to the level and one item taken from the
 * stack.
 */
package me.cysano.nativesandromans.item;

import java.util.List;
import java.util.function.Consumer;

import me.cysano.nativesandromans.client.NationBannerItemRenderer;
import me.cysano.nativesandromans.entity.NationBannerEntity;
import me.cysano.nativesandromans.integration.MapModBridge;
import me.cysano.nativesandromans.manager.BannerClaimManager;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CommandBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.ModList;

public class NationBannerItem extends Item {
    /**
     * Identifier handed to the banner entity's configure call and exposed through getNationId.
     */
    private final String nationId;
    /**
     * Display text used for both the item name and the first tooltip line.
     */
    private final String nationName;

    public NationBannerItem(String nationId, String nationName, Properties props) {
        super(props);
        this.nationId = nationId;
        this.nationName = nationName;
    }

    public String getNationId() { return nationId; }
    public String getNationName() { return nationName; }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The name is built on each call from nationName, so an item made with nationName "Rome"
        // reads "Rome Banner".
        return Component.m_237113_(nationName + " Banner");
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Direction clickedFace = context.m_43719_();
        // Clicks on the DOWN face fail before any other check runs.
        if (clickedFace == Direction.DOWN) return InteractionResult.FAIL;

        Level level = context.m_43725_();
        BlockPos clickedPos = context.m_8083_();

        // Get the block we're placing on top of (or attaching to)
        BlockPos placePos = clickedFace == Direction.UP
                ? clickedPos.m_7494_()
                : clickedPos.m_121945_(clickedFace);

        // The target cell's current state must pass m_247087_, otherwise the use fails without
        // creating anything.
        if (!level.m_8055_(placePos).m_247087_()) return InteractionResult.FAIL;

        // Entity creation, claims, sound and stack shrink all happen only when f_46443_ is false;
        // otherwise control goes straight to the final return.
        if (!level.f_46443_) {
            NationBannerEntity banner = new NationBannerEntity(level);

            // Position: against the clicked face for walls, on the floor for ground
            boolean attachedToWall = clickedFace.m_122434_().m_122479_();
            // These defaults centre the banner on placePos; a ground banner sits at the cell's
            // bottom y, while a wall banner uses the clicked block's y plus 0.05.
            double x = placePos.m_123341_() + 0.5;
            double y = attachedToWall ? clickedPos.m_123342_() + 0.05 : placePos.m_123342_();
            double z = placePos.m_123343_() + 0.5;

            if (attachedToWall) {
                // Wall banners are moved off the clicked block's centre along the face by 0.501,
                // just past the half-block surface; e.g. clicked x = 10 with
                // clickedFace.m_122429_() returning 1 gives x = 10 + 0.5 + 0.501 = 11.001.
                x = clickedPos.m_123341_() + 0.5 + clickedFace.m_122429_() * 0.501;
                z = clickedPos.m_123343_() + 0.5 + clickedFace.m_122431_() * 0.501;
            }

            // Wall banners face away from the wall; ground banners snap to the nearest 90 degrees
            float snappedYaw = attachedToWall
                    ? clickedFace.m_122435_()
                    : snapRotation(context.m_43723_());
            // Yaw comes from the face for wall banners and from snapRotation for ground banners;
            // pitch is always 0.
            banner.m_7678_(x, y, z, snappedYaw, 0);

            // Wall banners get the face returned by m_122424_ and ground banners get DOWN; the
            // last argument is the player's m_20148_ value, or null when the context has no
            // player.
            banner.configure(nationId, attachedToWall,
                    attachedToWall ? clickedFace.m_122424_() : Direction.DOWN,
                    context.m_43723_() == null ? null : context.m_43723_().m_20148_());

            Player player = context.m_43723_();
            // A staff claim is only considered for ground banners whose clicked block is a
            // CommandBlock.
            boolean placedOnCommandBlock = !attachedToWall
                    && level.m_8055_(clickedPos).m_60734_() instanceof CommandBlock;
            // It also needs a ServerPlayer passing m_20310_(2) and a loaded "mapmod"; if any check
            // fails, control drops to the resource-claim branch instead.
            if (placedOnCommandBlock && player instanceof ServerPlayer serverPlayer
                    && serverPlayer.m_20310_(2) && ModList.get().isLoaded("mapmod")) {
                // The region is centred on placePos's x and z with argument 50; a reply starting
                // with "OK:" means success, and any other reply is treated as an error message.
                String staffClaim = MapModBridge.claimStaffRegion(serverPlayer,
                        placePos.m_123341_(), placePos.m_123343_(), 50);
                boolean staffClaimed = staffClaim.startsWith("OK:");
                // On success the three-character "OK:" prefix is stripped and the rest shown in
                // green; a failure message is shown whole in red.
                serverPlayer.m_213846_(Component.m_237113_(staffClaimed
                                ? staffClaim.substring(3)
                                : staffClaim)
                        .m_130940_(staffClaimed ? ChatFormatting.GREEN : ChatFormatting.RED));
                // Returning here leaves the banner unadded and the stack unchanged.
                if (!staffClaimed) return InteractionResult.FAIL;
                // The region id is rebuilt from the same x and z passed to claimStaffRegion, so
                // the banner links to the region just claimed.
                banner.setClaimData(MapModBridge.staffClaimRegionId(placePos.m_123341_(), placePos.m_123343_()),
                        serverPlayer.m_20148_());
                // Staff banners turn off player-specific protection and turn on self protection,
                // with alignment protection set to 1F.
                banner.setPlayerSpecificProtection(false);
                banner.setSelfProtection(true);
                banner.setAlignmentProtection(1F);
                serverPlayer.m_213846_(Component.m_237113_(
                                "Staff protection banner raised: 64-block radius.")
                        .m_130940_(ChatFormatting.AQUA));
            } else {
                // Wall banners, and ground banners on blocks that isResourceBlock rejects, skip
                // claiming and are placed as plain banners.
                BlockState attachedBlock = level.m_8055_(clickedPos);
                boolean resourceClaim = !attachedToWall
                        && BannerClaimManager.isResourceBlock(attachedBlock);

                if (resourceClaim) {
                    // A resource claim needs a ServerPlayer; without one the use fails and nothing
                    // is spawned.
                    if (!(player instanceof ServerPlayer serverPlayer))
                        return InteractionResult.FAIL;
                    BannerClaimManager.ClaimResult result = BannerClaimManager.placeClaimBanner(
                            serverPlayer, banner, placePos);
                    // A result that is neither successful nor decorative aborts with the manager's
                    // message. A decorative result is placed without a message whatever its
                    // success flag, and a successful non-decorative one shows its message and is
                    // placed.
                    if (!result.success() && !result.decorative()) {
                        serverPlayer.m_213846_(result.styledMessage());
                        return InteractionResult.FAIL;
                    }
                    if (!result.decorative())
                        serverPlayer.m_213846_(result.styledMessage());
                }
            }

            // Spawning comes after every claim check, so a failed attempt never leaves an entity
            // in the world.
            level.m_7967_(banner);
            level.m_5594_(null, placePos, SoundEvents.f_12635_,
                    SoundSource.BLOCKS, 1.0F, 0.8F);

            // One item is taken unless a player is present and their m_150110_().f_35937_ flag is
            // set; a context with no player always consumes.
            if (player == null || !player.m_150110_().f_35937_)
                context.m_43722_().m_41774_(1);
        }
        // Failures have already returned FAIL; this result is built from the f_46443_ flag.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Rounds yaw to the nearest multiple of 90: 134 gives 1.49, rounded to 1, so 90, and 135 gives
     * 1.5, rounded up to 2, so 180. A null player gives 0.
     */
    private static float snapRotation(Player player) {
        if (player == null) return 0;
        return Math.round(player.m_146908_() / 90.0F) * 90.0F;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Only this first line varies per item; the remaining lines are fixed text.
        tooltip.add(Component.m_237113_(nationName + " standard").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Place on the ground or against a wall").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Place upright on a resource block to create a protected warband claim.")
                .m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.m_237113_("Copper 8 | Iron 16 | Gold 32 | Emerald/Diamond 64 blocks")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Press F3 near a claim to display its protection boundary.")
                .m_130940_(ChatFormatting.AQUA));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Each extension instance creates its renderer on the first getCustomRenderer call and
            // reuses it afterwards.
            private NationBannerItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new NationBannerItemRenderer();
                return renderer;
            }
        });
    }
}
