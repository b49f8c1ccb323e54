// Stand-in for Minecraft's PoseStack (the game is not available here): a real stack of pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f()));
    }

    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) {
        stack.getLast().pose.scale(x, y, z);
    }

    public void m_252781_(Quaternionf q) {
        stack.getLast().pose.rotate(q);
    }

    public void m_85836_() {
        stack.addLast(new Pose(new Matrix4f(stack.getLast().pose)));
    }

    public void m_85849_() {
        stack.removeLast();
    }

    public Pose m_85850_() {
        return stack.getLast();
    }

    /**
     * Minecraft's Pose also holds a normal matrix that rotations and scales update; this stub
     * keeps only the pose matrix.
     */
    public static final class Pose {
        final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
