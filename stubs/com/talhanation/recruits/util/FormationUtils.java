// Stand-in for the Recruits mod's formation orders (the mod is not available here): gives each unit a hold position in the shape.
package com.talhanation.recruits.util;

import java.util.List;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class FormationUtils {
    private FormationUtils() {}

    public static void movementFormation(ServerPlayer player, List<AbstractRecruitEntity> recruits, Vec3 targetPos, double spacingMultiplier, boolean hold) {
        place(player, recruits, targetPos, spacingMultiplier, hold, "movement");
    }

    public static void lineUpFormation(ServerPlayer player, List<AbstractRecruitEntity> recruits, Vec3 targetPos, double spacingMultiplier, boolean hold) {
        place(player, recruits, targetPos, spacingMultiplier, hold, "line");
    }

    public static void squareFormation(ServerPlayer player, List<AbstractRecruitEntity> recruits, Vec3 targetPos, double spacingMultiplier, boolean hold) {
        place(player, recruits, targetPos, spacingMultiplier, hold, "square");
    }

    public static void triangleFormation(ServerPlayer player, List<AbstractRecruitEntity> recruits, Vec3 targetPos, double spacingMultiplier, boolean hold) {
        place(player, recruits, targetPos, spacingMultiplier, hold, "triangle");
    }

    public static void hollowCircleFormation(ServerPlayer player, List<AbstractRecruitEntity> recruits, Vec3 targetPos, double spacingMultiplier, boolean hold) {
        place(player, recruits, targetPos, spacingMultiplier, hold, "ring");
    }

    public static void circleFormation(ServerPlayer player, List<AbstractRecruitEntity> recruits, Vec3 targetPos, double spacingMultiplier, boolean hold) {
        place(player, recruits, targetPos, spacingMultiplier, hold, "circle");
    }

    public static void hollowSquareFormation(ServerPlayer player, List<AbstractRecruitEntity> recruits, Vec3 targetPos, double spacingMultiplier, boolean hold) {
        place(player, recruits, targetPos, spacingMultiplier, hold, "hollowSquare");
    }

    public static void vFormation(ServerPlayer player, List<AbstractRecruitEntity> recruits, Vec3 targetPos, double spacingMultiplier, boolean hold) {
        place(player, recruits, targetPos, spacingMultiplier, hold, "v");
    }

    private static void place(ServerPlayer player, List<AbstractRecruitEntity> recruits, Vec3 target, double spacingMultiplier, boolean hold, String shape) {
        int n = recruits.size();
        if (n == 0) return;
        float yaw = player.m_146908_();
        double rad = Math.toRadians(yaw);
        double fx = -Math.sin(rad), fz = Math.cos(rad);
        double rx = -Math.cos(rad), rz = -Math.sin(rad);
        double s = 1.5 * spacingMultiplier;
        for (int i = 0; i < n; i++) {
            double[] o = offset(shape, i, n, s);
            Vec3 pos = new Vec3(target.f_82479_ + rx * o[0] - fx * o[1], target.f_82480_, target.f_82481_ + rz * o[0] - fz * o[1]);
            AbstractRecruitEntity unit = recruits.get(i);
            unit.setHoldPos(pos);
            unit.setFollowState(3);
            unit.setShouldHoldPos(true);
            unit.setShouldMovePos(false);
            unit.isInFormation = true;
            unit.holdFormation = hold;
            unit.ownerRot = yaw;
        }
    }

    /** Sideways and backwards offset of unit i of n. */
    private static double[] offset(String shape, int i, int n, double s) {
        switch (shape) {
            case "line":
                return new double[]{(i - (n - 1) / 2.0) * s, 0};
            case "movement":
                return new double[]{(i % 3 - 1) * s, (i / 3) * s};
            case "square": {
                int cols = (int) Math.ceil(Math.sqrt(n));
                return new double[]{(i % cols - (cols - 1) / 2.0) * s, (i / cols) * s};
            }
            case "triangle": {
                int row = (int) ((Math.sqrt(8.0 * i + 1) - 1) / 2);
                int col = i - row * (row + 1) / 2;
                return new double[]{(col - row / 2.0) * s, row * s};
            }
            case "ring":
            case "circle": {
                int ring = 0, start = 0, size = shape.equals("ring") ? n : 1;
                while (!shape.equals("ring") && i >= start + size) {
                    start += size;
                    ring++;
                    size = 6 * ring;
                }
                double radius = shape.equals("ring") ? Math.max(2.0, n * s / (2 * Math.PI)) : ring * s;
                double angle = 2 * Math.PI * (i - start) / size;
                return new double[]{Math.cos(angle) * radius, Math.sin(angle) * radius};
            }
            case "hollowSquare": {
                int side = Math.max(2, (int) Math.ceil(n / 4.0) + 1);
                int per = side - 1;
                int edge = (i / per) % 4, k = i % per;
                double half = per / 2.0;
                double x = switch (edge) { case 0 -> k - half; case 1 -> half; case 2 -> half - k; default -> -half; };
                double z = switch (edge) { case 0 -> -half; case 1 -> k - half; case 2 -> half; default -> half - k; };
                return new double[]{x * s, z * s};
            }
            default: {
                int arm = (i + 1) / 2;
                return new double[]{(i % 2 == 0 ? arm : -arm) * s, -arm * s};
            }
        }
    }
}
