/*
 * Widens the Workers crop area's harvest check to ripe bonemealable bushes and vines. Crops and
 * stems are left to the original logic. Sweet berry bushes are made pickable only at stage 3 or
 * above.
 */
package me.cysano.nativesandromans.mixin;

import com.talhanation.workers.entities.workarea.CropArea;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.StemGrownBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CropArea.class, remap = false)
public abstract class WorkersCropAreaMixin {
    @Inject(method = "isPickable", at = @At("RETURN"), cancellable = true)
    private void nativesandromans$pickModdedBushes(BlockState state, CallbackInfoReturnable<Boolean> cir) {
        Block block = state.m_60734_();
        // This overrides the original result in both directions: a sweet berry bush with f_57244_
        // at 3 or more is pickable, and any lower value is not.
        if (block instanceof SweetBerryBushBlock) {
            cir.setReturnValue(state.m_61143_(SweetBerryBushBlock.f_57244_) >= 3);
            return;
        }
        if (cir.getReturnValueZ()) {
            return;
        }

        // Crops and stems keep the original answer even when it was false.
        if (block instanceof CropBlock || block instanceof StemBlock || block instanceof StemGrownBlock) {
            return;
        }
        boolean pickStyle = block instanceof BushBlock || block instanceof VineBlock;
        if (!pickStyle || !(block instanceof BonemealableBlock)) {
            return;
        }

        // Takes the first IntegerProperty matching "age". Blocks without one keep the original
        // false.
        IntegerProperty age = null;
        for (Property<?> property : state.m_61147_()) {
            if (property instanceof IntegerProperty integer && "age".equals(property.m_61708_())) {
                age = integer;
                break;
            }
        }
        if (age == null) {
            return;
        }

        // For example, listed values 0 to 3 give max 3, so a state at 3 becomes pickable. A
        // property whose only value is 0 gives max 0 and never does.
        int max = 0;
        for (int value : age.m_6908_()) {
            max = Math.max(max, value);
        }
        if (max > 0 && state.m_61143_(age) >= max) {
            cir.setReturnValue(true);
        }
    }
}
