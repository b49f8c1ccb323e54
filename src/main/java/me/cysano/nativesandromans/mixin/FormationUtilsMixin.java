/*
 * Hooks eight Recruits formation methods. Each injection forwards the player, units, target
 * position, immediate value and horse flag unchanged to FormationController.layout, with one Shape
 * per method. The injections run at TAIL, so Recruits' own code for the call finishes first and
 * layout runs afterward with the same arguments. Each method descriptor must match the target's
 * parameter list (ServerPlayer, List, Vec3, double, boolean, returning void) exactly, or that
 * injection finds no target.
 */
package me.cysano.nativesandromans.mixin;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.util.FormationUtils;

import java.util.List;

import me.cysano.nativesandromans.manager.FormationController;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After each Recruits formation method finishes, the same units are passed to
 * FormationController with the matching shape.
 */
@Mixin(value = FormationUtils.class, remap = false)
public abstract class FormationUtilsMixin {
    /**
     * movementFormation maps to MARCH, a shape not named after the method.
     */
    @Inject(method = "movementFormation(Lnet/minecraft/server/level/ServerPlayer;Ljava/util/List;Lnet/minecraft/world/phys/Vec3;DZ)V", at = @At("TAIL"))
    private static void nativesandromans$movement(ServerPlayer player, List<AbstractRecruitEntity> units, Vec3 attackPos,
            double immediate, boolean horse, CallbackInfo info) {
        FormationController.layout(FormationController.Shape.MARCH, player, units, attackPos, immediate, horse);
    }

    /**
     * lineUpFormation maps to LINE.
     */
    @Inject(method = "lineUpFormation(Lnet/minecraft/server/level/ServerPlayer;Ljava/util/List;Lnet/minecraft/world/phys/Vec3;DZ)V", at = @At("TAIL"))
    private static void nativesandromans$line(ServerPlayer player, List<AbstractRecruitEntity> units, Vec3 attackPos,
            double immediate, boolean horse, CallbackInfo info) {
        FormationController.layout(FormationController.Shape.LINE, player, units, attackPos, immediate, horse);
    }

    /**
     * squareFormation maps to the solid SQUARE, separate from HOLLOW_SQUARE below.
     */
    @Inject(method = "squareFormation(Lnet/minecraft/server/level/ServerPlayer;Ljava/util/List;Lnet/minecraft/world/phys/Vec3;DZ)V", at = @At("TAIL"))
    private static void nativesandromans$square(ServerPlayer player, List<AbstractRecruitEntity> units, Vec3 attackPos,
            double immediate, boolean horse, CallbackInfo info) {
        FormationController.layout(FormationController.Shape.SQUARE, player, units, attackPos, immediate, horse);
    }

    /**
     * triangleFormation maps to TRIANGLE.
     */
    @Inject(method = "triangleFormation(Lnet/minecraft/server/level/ServerPlayer;Ljava/util/List;Lnet/minecraft/world/phys/Vec3;DZ)V", at = @At("TAIL"))
    private static void nativesandromans$triangle(ServerPlayer player, List<AbstractRecruitEntity> units, Vec3 attackPos,
            double immediate, boolean horse, CallbackInfo info) {
        FormationController.layout(FormationController.Shape.TRIANGLE, player, units, attackPos, immediate, horse);
    }

    /**
     * hollowCircleFormation maps to RING, which is kept apart from CIRCLE.
     */
    @Inject(method = "hollowCircleFormation(Lnet/minecraft/server/level/ServerPlayer;Ljava/util/List;Lnet/minecraft/world/phys/Vec3;DZ)V", at = @At("TAIL"))
    private static void nativesandromans$ring(ServerPlayer player, List<AbstractRecruitEntity> units, Vec3 attackPos,
            double immediate, boolean horse, CallbackInfo info) {
        FormationController.layout(FormationController.Shape.RING, player, units, attackPos, immediate, horse);
    }

    /**
     * circleFormation maps to the solid CIRCLE.
     */
    @Inject(method = "circleFormation(Lnet/minecraft/server/level/ServerPlayer;Ljava/util/List;Lnet/minecraft/world/phys/Vec3;DZ)V", at = @At("TAIL"))
    private static void nativesandromans$circle(ServerPlayer player, List<AbstractRecruitEntity> units, Vec3 attackPos,
            double immediate, boolean horse, CallbackInfo info) {
        FormationController.layout(FormationController.Shape.CIRCLE, player, units, attackPos, immediate, horse);
    }

    /**
     * hollowSquareFormation maps to HOLLOW_SQUARE.
     */
    @Inject(method = "hollowSquareFormation(Lnet/minecraft/server/level/ServerPlayer;Ljava/util/List;Lnet/minecraft/world/phys/Vec3;DZ)V", at = @At("TAIL"))
    private static void nativesandromans$hollowSquare(ServerPlayer player, List<AbstractRecruitEntity> units, Vec3 attackPos,
            double immediate, boolean horse, CallbackInfo info) {
        FormationController.layout(FormationController.Shape.HOLLOW_SQUARE, player, units, attackPos, immediate, horse);
    }

    /**
     * vFormation maps to VEE.
     */
    @Inject(method = "vFormation(Lnet/minecraft/server/level/ServerPlayer;Ljava/util/List;Lnet/minecraft/world/phys/Vec3;DZ)V", at = @At("TAIL"))
    private static void nativesandromans$vee(ServerPlayer player, List<AbstractRecruitEntity> units, Vec3 attackPos,
            double immediate, boolean horse, CallbackInfo info) {
        FormationController.layout(FormationController.Shape.VEE, player, units, attackPos, immediate, horse);
    }
}
