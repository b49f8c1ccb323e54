package me.cysano.nativesandromans.client;

import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * The NPC's humanoid model. Its head serves the warbonnet layer and its arms the held items.
 */
public class NpcEntityModel extends HumanoidModel<NpcEntity> {
    /**
     * legacy says the root was baked from the 64x32 skin layout (bakeLegacyRoot), whose left limbs
     * mirror the right ones; the parts are used the same way either way.
     */
    public NpcEntityModel(ModelPart root, boolean legacy) {
        super(root);
    }

    /** The classic 64x32 humanoid mesh, baked on its own since no layer is registered for it. */
    public static ModelPart bakeLegacyRoot() {
        return LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F), 64, 32).m_171564_();
    }
}
