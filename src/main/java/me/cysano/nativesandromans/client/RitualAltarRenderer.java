package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import me.cysano.nativesandromans.block.RitualAltarBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Floats up to six of the altar's offerings ({@code displayOfferings}) in a circle above
 * the block. While the altar is active the items whirl; otherwise they drift slowly.
 * Nothing is rendered for an empty altar.
 */
public class RitualAltarRenderer implements BlockEntityRenderer<RitualAltarBlockEntity> {

    public RitualAltarRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public int m_142163_() {
        return 48;
    }

    @Override
    public void m_6922_(RitualAltarBlockEntity altar, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
        List<ItemStack> offerings = altar.displayOfferings();
        if (offerings.isEmpty()) return;

        ItemRenderer items = Minecraft.m_91087_().m_91291_();
        // Whirl while the altar is active; drift slowly otherwise so the player can
        // still read what is on the altar.
        long gameTime = altar.m_58904_() == null ? 0L : altar.m_58904_().m_46467_();
        // Angles are in degrees. An active altar turns 2 per tick (a full circle every 180 ticks)
        // and an idle one turns 0.4 (900 ticks). partialTick smooths motion between ticks. Without
        // a level, time stays 0 and the items hold still.
        float drift = ((gameTime % 900L) + partialTick) * (altar.isActive() ? 2.0F : 0.4F);
        // Only the first six offerings are drawn, spaced evenly. Six items sit 60 degrees apart.
        int count = Math.min(offerings.size(), 6);

        for (int i = 0; i < count; i++) {
            ItemStack stack = offerings.get(i);
            float angle = drift + i * (360.0F / count);
            double rad = Math.toRadians(angle);
            // A lone item sits at the centre instead of orbiting.
            float radius = count == 1 ? 0.0F : 0.28F;

            // The push/pop pair keeps each item's transforms from leaking into the next item or
            // into the caller.
            pose.m_85836_();
            // Float the item above the block.
            pose.m_85837_(0.5 + Math.cos(rad) * radius, 1.1, 0.5 + Math.sin(rad) * radius);
            pose.m_252781_(Axis.f_252436_.m_252977_(-angle));
            pose.m_85841_(0.3F, 0.3F, 0.3F);
            items.m_269128_(stack, ItemDisplayContext.GROUND, light, overlay, pose, buffers,
                    altar.m_58904_(), (int) altar.m_58899_().m_121878_() + i);
            pose.m_85849_();
        }
    }
}
