/*
 * Copies one humanoid model's pose into another. Seven plain fields are assigned directly, and
 * each of seven target parts gets m_104315_ with the matching source part, so the target reflects
 * the source's state at the moment of the call.
 */
package me.cysano.nativesandromans.client;

import net.minecraft.client.model.HumanoidModel;

public final class ArmorModelPose {
    public static void copy(HumanoidModel<?> from, HumanoidModel<?> to) {
        to.f_102817_ = from.f_102817_;
        to.f_102609_ = from.f_102609_;
        to.f_102610_ = from.f_102610_;
        to.f_102608_ = from.f_102608_;
        to.f_102818_ = from.f_102818_;
        to.f_102815_ = from.f_102815_;
        to.f_102816_ = from.f_102816_;
        to.f_102808_.m_104315_(from.f_102808_);
        to.f_102809_.m_104315_(from.f_102809_);
        to.f_102810_.m_104315_(from.f_102810_);
        to.f_102811_.m_104315_(from.f_102811_);
        to.f_102812_.m_104315_(from.f_102812_);
        to.f_102813_.m_104315_(from.f_102813_);
        to.f_102814_.m_104315_(from.f_102814_);
    }

    private ArmorModelPose() {
    }
}
