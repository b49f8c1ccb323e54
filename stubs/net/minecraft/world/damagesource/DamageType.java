// Stand-in for Minecraft's DamageType (the game is not available here): a damage kind's message id and the damage-type tags it is in.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

public record DamageType(String f_268677_, float f_268472_, Set<TagKey<DamageType>> tags) {
}
