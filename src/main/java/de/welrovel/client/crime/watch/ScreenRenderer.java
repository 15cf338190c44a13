/*
 * Each render pass, submit advances the HUD player and then queues screen quads for the level. A
 * 1×1 black texture is registered on the first frame that has any screen. For each screen that
 * passes the filters, submit queues a black backing quad and, once the screen's player has a
 * frame, a letterboxed picture quad. quad turns a corner and two edge vectors into camera-relative
 * corners, and emit writes the four vertices when the collector runs the geometry.
 */
package de.welrovel.client.crime.watch;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Puts whatever is playing onto every installed screen in the world.
 *
 * A screen is two quads: a black block face, then the picture slightly in front of it, pinned
 * to 16:9 and centred, so it is letterboxed instead of squashed. Both are drawn at full
 * brightness. Screens of a dimension you are not in, or more than 64 blocks away, are skipped.
 */
public final class ScreenRenderer {
    private static final Identifier BLACK = Identifier.fromNamespaceAndPath("welrovel", "watch/black");
    /**
     * Set once the black texture is registered, so registration happens on the first frame with a
     * screen and never again.
     */
    private static boolean blackReady;

    private ScreenRenderer() {
    }

    public static void submit(PoseStack ps, SubmitNodeCollector collector) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        VideoPlayer hud = Watch.HUD.player();
        // The HUD player is advanced even when no screen exists, because the empty-list return
        // comes after it.
        if (hud != null) hud.update();
        if (Watch.screens().isEmpty()) return;

        if (!blackReady) {
            NativeImage black = new NativeImage(1, 1, false);
            black.setPixelABGR(0, 0, 0xFF000000);
            mc.getTextureManager().register(BLACK, new DynamicTexture(() -> "CrimeClient watch screen", black));
            blackReady = true;
        }

        Vec3 cam = mc.gameRenderer.mainCamera().position();
        String level = mc.level.dimension().identifier().toString();
        for (Watch.Screen screen : Watch.screens()) {
            ScreenShape s = screen.shape();
            // Distance is taken from the screen's centre, so a large screen is judged by its
            // middle, not its nearest edge.
            if (!s.level().equals(level) || s.center().distanceTo(cam) > 64) continue;
            quad(ps, collector, BLACK, s.origin(), s.right(), s.down(), cam, 0);

            VideoPlayer player = screen.target().player();
            if (player == null) continue;
            player.update();
            // Until the player has uploaded a frame, only the black backing quad shows.
            if (!player.hasPicture()) continue;

            double w = s.width(), h = s.height();
            // For a 4×3 screen, pw = min(4, 5.33) = 4 and ph = 2.25, so the picture is shifted
            // down by 0.375 to sit centred.
            double pw = Math.min(w, h * 16.0 / 9.0);
            double ph = pw * 9.0 / 16.0;
            Vec3 r = s.right().normalize();
            Vec3 d = s.down().normalize();
            Vec3 origin = s.origin().add(r.scale((w - pw) / 2)).add(d.scale((h - ph) / 2));
            // The 0.002 lift moves the picture along the face normal, in front of the black quad,
            // so the two do not z-fight.
            quad(ps, collector, player.texture(), origin, r.scale(pw), d.scale(ph), cam, 0.002);
        }
    }

    private static void quad(PoseStack ps, SubmitNodeCollector collector, Identifier texture,
                             Vec3 origin, Vec3 right, Vec3 down, Vec3 cam, double lift) {
        // down × right points out of the face: for a south face, (0,-1,0) × (1,0,0) = (0,0,1).
        Vec3 normal = down.cross(right).normalize();
        Vec3 o = origin.add(normal.scale(lift)).subtract(cam);
        Vec3[] corners = {o, o.add(down), o.add(down).add(right), o.add(right)};
        // Corners go top-left, bottom-left, bottom-right, top-right, so texture coordinate (0,0)
        // lands on the shape's origin corner.
        float[][] uv = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        collector.submitCustomGeometry(ps, RenderTypes.entitySolid(texture),
                (pose, buffer) -> emit(pose.pose(), buffer, corners, uv, normal));
    }

    private static void emit(Matrix4f m, VertexConsumer buffer, Vec3[] corners, float[][] uv, Vec3 n) {
        Vector3f p = new Vector3f();
        for (int i = 0; i < 4; i++) {
            m.transformPosition((float) corners[i].x, (float) corners[i].y, (float) corners[i].z, p);
            // A colour of -1 is opaque white, so the texture's colours pass through unchanged. The
            // packed light value gives the full brightness.
            buffer.addVertex(p.x, p.y, p.z, -1, uv[i][0], uv[i][1], OverlayTexture.NO_OVERLAY,
                    15728880, (float) n.x, (float) n.y, (float) n.z);
        }
    }
}
