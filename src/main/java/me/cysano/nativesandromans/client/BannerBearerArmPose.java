/*
 * Swaps a humanoid model's arm pose for BANNER_POSE while a living entity holding a
 * NationBannerItem is rendered, then restores it. beforeRender picks the arm and stores the
 * model's previous pose for that arm in ORIGINAL_X under the entity's id. afterRender removes that
 * entry and writes the pose back. The model is changed in place, so without the Post-side restore
 * the banner pose would stay on that model for later renders.
 */
package me.cysano.nativesandromans.client;

import java.util.HashMap;
import java.util.Map;

import me.cysano.nativesandromans.item.NationBannerItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "nativesandromans", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BannerBearerArmPose {
    /**
     * Subtracted from the arm part's f_104203_ angle each time BANNER_POSE's transform runs.
     */
    private static final float BANNER_POSE_OFFSET = 0.62831855F;
    /**
     * The model's animation setup sets the arms' rotations after the Pre event, so the offset is
     * taken off by this arm pose's transform, which that setup runs.
     */
    private static final HumanoidModel.ArmPose BANNER_POSE = HumanoidModel.ArmPose.create("NATIVESANDROMANS_BANNER", false,
            (model, entity, arm) -> (arm == HumanoidArm.LEFT ? model.f_102812_ : model.f_102811_).f_104203_ -= BANNER_POSE_OFFSET);
    /**
     * Records the side that was changed, so afterRender writes the saved pose back to that same
     * arm field.
     */
    private record SavedPose(HumanoidArm arm, HumanoidModel.ArmPose pose) {}
    /**
     * Keyed by entity id; an entry lives only from an entity's Pre event to its Post event.
     */
    private static final Map<Integer, SavedPose> ORIGINAL_X = new HashMap<>();

    private BannerBearerArmPose() {
    }

    @SubscribeEvent
    public static void beforeRender(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        HumanoidArm arm;
        // The m_21206_ stack is checked first and wins when both hands hold a banner; a banner
        // found there uses m_5737_() passed through m_20828_, while one in m_21205_ uses m_5737_()
        // as is.
        if (entity.m_21206_().m_41720_() instanceof NationBannerItem) {
            arm = entity.m_5737_().m_20828_();
        } else if (entity.m_21205_().m_41720_() instanceof NationBannerItem) {
            arm = entity.m_5737_();
        } else {
            return;
        }
        // Entities that NpcRenderPerf skips keep their usual pose and store no entry, so
        // afterRender finds nothing to restore.
        if (!NpcRenderPerf.shouldRenderDecoration(entity)) {
            return;
        }
        // A model that is not humanoid is left alone and also stores no entry.
        if (event.getRenderer().m_7200_() instanceof HumanoidModel<?> model) {
            // The arm's pose is captured before it is replaced so afterRender can put it back.
            HumanoidModel.ArmPose original = arm == HumanoidArm.LEFT ? model.f_102815_ : model.f_102816_;
            ORIGINAL_X.put(entity.m_19879_(), new SavedPose(arm, original));
            if (arm == HumanoidArm.LEFT) {
                model.f_102815_ = BANNER_POSE;
            } else {
                model.f_102816_ = BANNER_POSE;
            }
        }
    }

    @SubscribeEvent
    public static void afterRender(RenderLivingEvent.Post<?, ?> event) {
        // remove rather than get, so every Post event clears its entity's entry even if the model
        // check below fails.
        SavedPose original = ORIGINAL_X.remove(event.getEntity().m_19879_());
        if (original != null && event.getRenderer().m_7200_() instanceof HumanoidModel<?> model) {
            if (original.arm() == HumanoidArm.LEFT) {
                model.f_102815_ = original.pose();
            } else {
                model.f_102816_ = original.pose();
            }
        }
    }
}
