// Stand-in for the host game's class com.mojang.blaze3d.vertex.PoseStack: only the members the mod calls, written from its callers.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void pushPose() {
        Pose last = last();
        stack.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    public void popPose() {
        stack.removeLast();
    }

    public Pose last() {
        return stack.getLast();
    }

    public boolean isEmpty() {
        return stack.size() == 1;
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        Pose p = last();
        p.pose.scale(x, y, z);
        // The normal matrix is scaled by the plain inverses here; the game's PoseStack also
        // normalises them by their cube root, and for a uniform scale it only flips the sign when
        // negative.
        if (x != 0 && y != 0 && z != 0) {
            p.normal.scale(1f / x, 1f / y, 1f / z);
        }
    }

    public void rotate(Quaternionfc rotation) {
        Pose p = last();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    public void rotate(Axis axis, float radians) {
        rotate(axis.rotation(radians));
    }

    public void rotateDegrees(Axis axis, float degrees) {
        rotate(axis.rotationDegrees(degrees));
    }

    public void mulPose(Quaternionfc rotation) {
        rotate(rotation);
    }

    public void mulPose(Matrix4fc matrix) {
        Pose p = last();
        p.pose.mul(matrix);
        p.normal.mul(new Matrix3f(matrix).invert().transpose());
    }

    public void setIdentity() {
        Pose p = last();
        p.pose.identity();
        p.normal.identity();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        public Vector3f transformNormal(float x, float y, float z, Vector3f dest) {
            return normal.transform(x, y, z, dest).normalize();
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }
    }
}
