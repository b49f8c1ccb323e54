// Stand-in for Minecraft's HeadedModel (the game is not available here): a model that exposes its head part.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public interface HeadedModel {
    ModelPart m_5585_();
}
