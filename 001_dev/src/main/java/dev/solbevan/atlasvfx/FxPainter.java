package dev.solbevan.atlasvfx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws sprites, glows, rings, arcs, petals, beams, bands, surfaces and rifts. The same calls work in
 * the world and on the HUD. In the world, points are made local to the painter's origin; on the HUD
 * the origin is zero, so placements are screen pixels.
 *
 * <p>One painter works one {@link FxPass} at a time. {@link #begin} starts a pass; calls for any
 * other pass are then skipped rather than drawn into the wrong buffer. With no pass begun, every
 * pass is drawn.
 */
public final class FxPainter {

    /** Faces in the portal's tear ring. */
    private static final int RIFT_SIDES = 18;
    /** Faces in a world glow disc. */
    private static final int WORLD_GLOW_SIDES = 14;
    /**
     * Faces in a world ring; an arc takes a share of these in proportion to its sweep.
     */
    private static final int WORLD_RING_SIDES = 32;
    /** Faces in screen glows and rings. */
    private static final int SCREEN_GLOW_SIDES = 48;
    /**
     * A screen arc likewise takes a share of these.
     */
    private static final int SCREEN_RING_SIDES = 48;
    /** Screen planes are a half-turn about X. */
    private static final Quaternionf SCREEN_FACING = new Quaternionf().rotationX((float) Math.PI);
    /** The direction a screen beam lies across. */
    private static final Vector3f OUT_OF_SCREEN = new Vector3f(0, 0, 1);

    private final FxSpace space;
    private final MultiBufferSource consumers;
    private final Matrix4f matrix;
    private final Quaternionf facing;
    private final Vec3 origin;
    private final Vector3f eye;
    /** Resolved once from the space. */
    private final int glowSides;
    private final int ringSides;

    /** Null until {@link #begin}; a null pass draws every pass. */
    private @Nullable FxPass pass;
    /**
     * The layer whose vertices are currently accumulating, and its buffer. The layer is drawn before a
     * different layer's buffer is asked for.
     */
    private @Nullable RenderType layer;
    private @Nullable VertexConsumer buffer;

    private FxPainter(FxSpace space, MultiBufferSource consumers, Matrix4f matrix, Quaternionf facing, Vec3 origin) {
        this.space = space;
        this.consumers = consumers;
        this.matrix = matrix;
        this.facing = facing;
        this.origin = origin;
        // The inverse view matrix carries the camera's position (the view-space origin) back into
        // the painter's local units, so beams and lit surfaces can face it. The HUD has no camera
        // and keeps zero.
        this.eye = space == FxSpace.WORLD ? new Matrix4f(matrix).invert().transformPosition(new Vector3f()) : new Vector3f();
        this.glowSides = space == FxSpace.WORLD ? WORLD_GLOW_SIDES : SCREEN_GLOW_SIDES;
        this.ringSides = space == FxSpace.WORLD ? WORLD_RING_SIDES : SCREEN_RING_SIDES;
    }

    /** A painter drawn into the world, with points made local to {@code origin}. */
    public static FxPainter world(MultiBufferSource consumers, Matrix4f matrix, Quaternionf facing, Vec3 origin) {
        return new FxPainter(FxSpace.WORLD, consumers, matrix, facing, origin);
    }

    /** A painter drawn onto the HUD, where pixels are the units. */
    public static FxPainter screen(GuiGraphics context) {
        // Draws what the GUI has already batched, so it lands beneath this painter's vertices
        // rather than after them.
        context.flush();
        // The origin is zero, so local() leaves pixel positions as they are.
        return new FxPainter(FxSpace.SCREEN, context.bufferSource(), context.pose().last().pose(), SCREEN_FACING, Vec3.ZERO);
    }

    /**
     * Start a pass. Closes the previous layer out first.
     */
    public void begin(FxPass pass) {
        // Closing the old layer here means a pass switch never leaves vertices waiting under the
        // wrong pass.
        finish();
        this.pass = pass;
    }

    /**
     * Close out the current layer: draw what it accumulated and forget its buffer.
     */
    public void finish() {
        // This can be called any number of times; with no layer open it only clears state.
        if (layer != null) drawNow(consumers, layer);
        layer = null;
        buffer = null;
    }

    /**
     * Draw a layer's accumulated vertices now, if the source is a batching buffer source.
     */
    public static void drawNow(MultiBufferSource consumers, RenderType layer) {
        // Only a batching source can draw on demand; any other source is left to draw when its
        // owner decides.
        if (consumers instanceof MultiBufferSource.BufferSource immediate) immediate.endBatch(layer);
    }

    public FxSpace space() {
        return space;
    }

    /** The pass being drawn, or {@code null} before {@link #begin}. */
    public @Nullable FxPass pass() {
        return pass;
    }

    /**
     * Which way this painter's planes face.
     */
    public Quaternionf facing() {
        return facing;
    }

    /**
     * Whether {@code of}'s primitives would be drawn. An effect checks this to skip building a pass
     * this painter would drop anyway.
     */
    public boolean drawing(FxPass of) {
        // A null pass accepts every pass.
        return pass == null || pass == of;
    }

    /**
     * The buffer for {@code of}, or {@code null} when the call should be skipped — a different pass is
     * in progress, or the pass has no layer in this space. Switching to a different layer closes
     * the old one out first; the same layer keeps accumulating.
     */
    private @Nullable VertexConsumer buffer(FxPass of) {
        if (!drawing(of)) return null;
        RenderType wanted = FxLayers.of(space, of);
        if (wanted == null) return null;
        // Asking for a different layer closes the old one out first, and finish clears buffer, so
        // the new layer's buffer is fetched below.
        if (wanted != layer) {
            finish();
            layer = wanted;
        }
        if (buffer == null) buffer = consumers.getBuffer(wanted);
        return buffer;
    }

    // -------------------------------------------------------------------------------------------
    // Drawing methods. Each is skipped when its pass is not the one in progress.
    // -------------------------------------------------------------------------------------------

    /**
     * One frame of a sprite, picked by age and {@code pick}, about the painter's own facing.
     */
    public void sprite(FxBlend blend, FxSprite sprite, float life, int pick, boolean flips, Vec3 at,
                       float size, float roll, int rgb, float alpha, int light, boolean crumb) {
        sprite(blend, sprite, life, pick, flips, at, facing, size, roll, rgb, alpha, light, crumb);
    }

    /**
     * One frame of a sprite, picked by age and {@code pick}, turned to an explicit {@code plane}
     * rather than the painter's own.
     *
     * <p>A {@link FxBlend#GLOW} blend draws a glow of half the size instead. {@code roll} is in
     * radians. {@code crumb} draws a quarter-size cell of the frame, one of a 3x3 set chosen by
     * {@code pick}.
     */
    public void sprite(FxBlend blend, FxSprite sprite, float life, int pick, boolean flips, Vec3 at,
                       Quaternionf plane, float size, float roll, int rgb, float alpha, int light, boolean crumb) {
        if (blend == FxBlend.GLOW) {
            glow(at, plane, size * 0.5F, rgb, alpha);
            return;
        }
        // Anything at or below 0.004, about one 8-bit step (1/255 is about 0.0039), is skipped.
        // The pass is checked before the frame lookup, so a dropped pass costs nothing.
        if (alpha <= 0.004F || size <= 0.0F || !drawing(FxPass.of(blend, sprite.atlas()))) return;

        TextureAtlasSprite picture = sprite.frame(life, pick, flips);
        // No frame available; skip the draw.
        if (picture == null) return;
        VertexConsumer out = buffer(FxPass.of(blend, sprite.atlas()));
        if (out == null) return;

        float u0, u1, v0, v1;
        if (crumb) {
            // floorMod keeps a negative pick in 0..2. For example, pick 5 gives a cell offset of
            // 0.5 in u and 0.25 in v. Cells start at 0, 0.25 and 0.5, so the last quarter of the
            // frame is never used.
            float cu = (Math.floorMod(pick, 3)) / 4.0F;
            float cv = (Math.floorMod(pick / 3, 3)) / 4.0F;
            // getU and getV map a 0..1 fraction of the frame into atlas coordinates.
            u0 = picture.getU(cu);
            u1 = picture.getU(cu + 0.25F);
            v0 = picture.getV(cv);
            v1 = picture.getV(cv + 0.25F);
        } else {
            u0 = picture.getU0();
            u1 = picture.getU1();
            v0 = picture.getV0();
            v1 = picture.getV1();
        }

        // Screen space mirrors the roll.
        if (space == FxSpace.SCREEN) roll = -roll;

        float half = size * 0.5F;
        float cos = (float) Math.cos(roll) * half;
        float sin = (float) Math.sin(roll) * half;
        float x = (float) (at.x - origin.x);
        float y = (float) (at.y - origin.y);
        float z = (float) (at.z - origin.z);
        // Only the low 24 bits are read; any top byte is ignored and alpha comes separately.
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;

        boolean lit = blend == FxBlend.LIT;
        // These are the corners (1,-1), (1,1), (-1,1) and (-1,-1), scaled by half and turned by
        // roll. With size 2 and roll 0 they sit at exactly those points.
        corner(out, plane, x, y, z, cos - -sin, sin + -cos, u1, v1, r, g, b, alpha, light, lit);
        corner(out, plane, x, y, z, cos -  sin, sin +  cos, u1, v0, r, g, b, alpha, light, lit);
        corner(out, plane, x, y, z, -cos - sin, -sin + cos, u0, v0, r, g, b, alpha, light, lit);
        corner(out, plane, x, y, z, -cos - -sin, -sin + -cos, u0, v1, r, g, b, alpha, light, lit);
    }

    /**
     * One corner of a sprite quad. Screen vertices carry texture and colour; lit world vertices also
     * carry overlay, light and an upward normal; other world vertices carry light.
     */
    private void corner(VertexConsumer out, Quaternionf plane, float x, float y, float z, float lx, float ly,
                        float u, float v, float r, float g, float b, float a, int light, boolean lit) {
        Vector3f p = plane.transform(new Vector3f(lx, ly, 0.0F)).add(x, y, z);
        if (space == FxSpace.SCREEN) {
            // Screen vertices carry no light, so light passed for screen sprites has no effect.
            out.addVertex(matrix, p.x, p.y, p.z).setUv(u, v).setColor(r, g, b, a);
        } else if (lit) {
            // Lit sprites always report an upward normal, whatever plane they are turned to.
            out.addVertex(matrix, p.x, p.y, p.z).setColor(r, g, b, a).setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
        } else {
            out.addVertex(matrix, p.x, p.y, p.z).setUv(u, v).setColor(r, g, b, a).setLight(light);
        }
    }

    /** Additive light about the painter's own facing. */
    public void glow(Vec3 at, float radius, int rgb, float alpha) {
        glow(at, facing, radius, rgb, alpha);
    }

    /**
     * Additive light about an explicit {@code plane}: a disc bright at the centre, fading to nothing
     * at the rim.
     */
    public void glow(Vec3 at, Quaternionf plane, float radius, int rgb, float alpha) {
        if (alpha <= 0.004F || radius <= 0.0F) return;
        VertexConsumer out = buffer(FxPass.GLOW);
        if (out == null) return;
        Vector3f centre = local(at);
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        // The loop runs to i == glowSides, which is turn 1, so the last slice meets the first and
        // closes the disc.
        Vector3f previous = rim(centre, plane, radius, 0.0F);
        for (int i = 1; i <= glowSides; i++) {
            Vector3f next = rim(centre, plane, radius, i / (float) glowSides);
            // The centre is repeated so each four-vertex quad draws as one triangle slice. Its
            // alpha fades from the centre to zero at the rim.
            put(out, centre, r, g, b, alpha);
            put(out, previous, r, g, b, 0.0F);
            put(out, next, r, g, b, 0.0F);
            put(out, centre, r, g, b, alpha);
            previous = next;
        }
    }

    /**
     * A bright band on a circle, ramped to nothing at both edges. {@code width} is how thick the
     * band is, in the same units as the radius.
     */
    public void ring(Vec3 at, Quaternionf plane, float radius, float width, int rgb, float alpha) {
        if (alpha <= 0.004F || radius <= 0.0F || width <= 0.0F) return;
        VertexConsumer out = buffer(FxPass.GLOW);
        if (out == null) return;
        Vector3f centre = local(at);
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        // This is clamped so a band wider than twice the radius does not turn inside out. For
        // example, radius 1 and width 3 give inner 0 and outer 2.5.
        float inner = Math.max(0.0F, radius - width * 0.5F);
        float outer = radius + width * 0.5F;
        for (int i = 0; i < ringSides; i++) {
            float t0 = i / (float) ringSides;
            float t1 = (i + 1) / (float) ringSides;
            Vector3f in0 = rim(centre, plane, inner, t0);
            Vector3f in1 = rim(centre, plane, inner, t1);
            Vector3f mid0 = rim(centre, plane, radius, t0);
            Vector3f mid1 = rim(centre, plane, radius, t1);
            Vector3f out0 = rim(centre, plane, outer, t0);
            Vector3f out1 = rim(centre, plane, outer, t1);
            // This quad ramps from zero at the inner edge up to full alpha on the circle.
            put(out, in0, r, g, b, 0.0F);
            put(out, mid0, r, g, b, alpha);
            put(out, mid1, r, g, b, alpha);
            put(out, in1, r, g, b, 0.0F);
            // A second quad for the outer ramp.
            put(out, mid0, r, g, b, alpha);
            put(out, out0, r, g, b, 0.0F);
            put(out, out1, r, g, b, 0.0F);
            put(out, mid1, r, g, b, alpha);
        }
    }

    /**
     * A part of a ring, from {@code start} for {@code sweep} radians.
     */
    public void arc(Vec3 at, Quaternionf plane, float radius, float width, float start, float sweep, int rgb, float alpha) {
        // A sweep this small would draw nothing visible.
        if (alpha <= 0.004F || radius <= 0.0F || width <= 0.0F || Math.abs(sweep) < 1.0e-4F) return;
        VertexConsumer out = buffer(FxPass.GLOW);
        if (out == null) return;
        Vector3f centre = local(at);
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        float inner = Math.max(0.0F, radius - width * 0.5F);
        float outer = radius + width * 0.5F;
        // Sides in proportion to the sweep, at least two.
        float tau = (float) (2.0D * Math.PI);
        // For example, with 32 world ring sides a sweep of pi gives 16 sides, and a sweep of 0.01
        // gives 2. The absolute value lets a negative sweep run backwards with the same count.
        int sides = Math.max(2, (int) Math.ceil(ringSides * Math.abs(sweep) / tau));
        for (int i = 0; i < sides; i++) {
            // Dividing by tau turns radians into the turns that rim takes.
            float t0 = (start + sweep * i / sides) / tau;
            float t1 = (start + sweep * (i + 1) / sides) / tau;
            Vector3f in0 = rim(centre, plane, inner, t0);
            Vector3f in1 = rim(centre, plane, inner, t1);
            Vector3f mid0 = rim(centre, plane, radius, t0);
            Vector3f mid1 = rim(centre, plane, radius, t1);
            Vector3f out0 = rim(centre, plane, outer, t0);
            Vector3f out1 = rim(centre, plane, outer, t1);
            put(out, in0, r, g, b, 0.0F);
            put(out, mid0, r, g, b, alpha);
            put(out, mid1, r, g, b, alpha);
            put(out, in1, r, g, b, 0.0F);
            put(out, mid0, r, g, b, alpha);
            put(out, out0, r, g, b, 0.0F);
            put(out, out1, r, g, b, 0.0F);
            put(out, mid1, r, g, b, alpha);
        }
    }

    /**
     * One leaf of a bloom — a quad from {@code at} out along {@code along}, widest across
     * {@code across} at a third of its length, coloured {@code hot} at the root and fading to nothing
     * at the tip.
     */
    public void petal(Vec3 at, Vector3f along, Vector3f across, float length, float width, int hot, int rgb, float alpha) {
        if (alpha <= 0.004F || length <= 0.0F) return;
        VertexConsumer out = buffer(FxPass.GLOW);
        if (out == null) return;
        Vector3f root = local(at);
        // Neither along nor across is normalised here, so their lengths scale length and width as
        // well.
        Vector3f shoulder = new Vector3f(along).mul(length * 0.3F).add(root);
        Vector3f left = new Vector3f(across).mul(width * 0.5F).add(shoulder);
        Vector3f right = new Vector3f(across).mul(-width * 0.5F).add(shoulder);
        Vector3f tip = new Vector3f(along).mul(length).add(root);
        float hr = ((hot >> 16) & 0xFF) / 255.0F;
        float hg = ((hot >> 8) & 0xFF) / 255.0F;
        float hb = (hot & 0xFF) / 255.0F;
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        // The root is hot at full alpha, the sides are at 60% and the tip is at zero.
        put(out, root, hr, hg, hb, alpha);
        put(out, left, r, g, b, alpha * 0.6F);
        put(out, tip, r, g, b, 0.0F);
        put(out, right, r, g, b, alpha * 0.6F);
    }

    /**
     * A beam along the line between two points, turned about its own axis to face the eye.
     * {@code width} is the full width, fading to nothing at both sides.
     */
    public void beam(Vec3 from, Vec3 to, float width, int rgb, float alpha) {
        if (alpha <= 0.004F || width <= 0.0F) return;
        Vector3f a = local(from);
        Vector3f b = local(to);
        Vector3f along = new Vector3f(b).sub(a);
        // A zero-length beam is dropped before its layer is asked for, so it never forces a layer
        // switch.
        if (along.lengthSquared() < 1.0e-8F) return;
        VertexConsumer out = buffer(FxPass.GLOW);
        if (out == null) return;

        Vector3f sight;
        if (space == FxSpace.SCREEN) {
            sight = new Vector3f(OUT_OF_SCREEN);
        } else {
            // This is the line of sight from the eye to the beam's midpoint. Crossing it with the
            // beam's direction gives a side that lies across the view.
            sight = new Vector3f(a).add(b).mul(0.5F).sub(eye);
            // When the eye sits on the midpoint there is no line of sight, so the painter's own
            // facing is used instead.
            if (sight.lengthSquared() < 1.0e-6F) sight = facing.transform(new Vector3f(0, 0, 1));
        }
        strip(out, a, b, along, sight, width, rgb, alpha);
    }

    /**
     * A ribbon along the line between two points, lying across {@code normal} rather than facing the
     * viewer as {@link #beam} does.
     */
    public void band(Vec3 from, Vec3 to, Vector3f normal, float width, int rgb, float alpha) {
        if (alpha <= 0.004F || width <= 0.0F) return;
        Vector3f a = local(from);
        Vector3f b = local(to);
        Vector3f along = new Vector3f(b).sub(a);
        if (along.lengthSquared() < 1.0e-8F) return;
        VertexConsumer out = buffer(FxPass.GLOW);
        if (out == null) return;
        strip(out, a, b, along, new Vector3f(normal), width, rgb, alpha);
    }

    /**
     * A ribbon from {@code a} to {@code b}, its sides along {@code along} crossed with {@code across}.
     * An {@code across} parallel to the ribbon falls back to any perpendicular direction.
     */
    private void strip(VertexConsumer out, Vector3f a, Vector3f b, Vector3f along, Vector3f across,
                       float width, int rgb, float alpha) {
        // The side is perpendicular to both along and across, so the ribbon lies in a plane that
        // contains along.
        Vector3f side = new Vector3f(along).cross(across);
        if (side.lengthSquared() < 1.0e-8F) side = perpendicularTo(along);
        side.normalize().mul(width * 0.5F);

        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float bl = (rgb & 0xFF) / 255.0F;
        // Full alpha along the axis, ramping to nothing at both sides.
        put(out, new Vector3f(a).sub(side), r, g, bl, 0.0F);
        put(out, a, r, g, bl, alpha);
        put(out, b, r, g, bl, alpha);
        put(out, new Vector3f(b).sub(side), r, g, bl, 0.0F);
        put(out, a, r, g, bl, alpha);
        put(out, new Vector3f(a).add(side), r, g, bl, 0.0F);
        put(out, new Vector3f(b).add(side), r, g, bl, 0.0F);
        put(out, b, r, g, bl, alpha);
    }

    private static Vector3f perpendicularTo(Vector3f v) {
        Vector3f helper = Math.abs(v.y) < 0.9F ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        return helper.cross(v);
    }

    /**
     * A grid of vertex-coloured quads, one per cell; cells whose corner alphas add up to almost
     * nothing are skipped.
     *
     * <p>{@code sprite} is optional. Without one, or with a glow blend, the surface is a flat
     * vertex-coloured wash. With one, the sprite's frame is mapped over the grid through
     * {@code window}.
     *
     * @param normal which way the surface faces; the surface is also pushed {@code offset} along it.
     */
    public void surface(SurfaceGrid grid, FxBlend blend, @Nullable FxSprite sprite, UvWindow window, int pick,
                        int light, Vector3f normal, float offset) {
        boolean textured = sprite != null && blend != FxBlend.GLOW;
        FxPass of = textured ? FxPass.of(blend, sprite.atlas()) : FxPass.GLOW;
        if (!drawing(of)) return;
        // Surfaces always take the frame for life 0, unflipped.
        TextureAtlasSprite picture = textured ? sprite.frame(0.0F, pick, false) : null;
        // No frame available; skip the draw.
        if (textured && picture == null) return;
        VertexConsumer out = buffer(of);
        if (out == null) return;
        // Only textured surfaces are lit; a wash never carries a normal.
        boolean lit = textured && blend == FxBlend.LIT;

        // The push along the normal is folded in with the origin shift, so every vertex takes one
        // add.
        float ox = normal.x * offset - (float) origin.x;
        float oy = normal.y * offset - (float) origin.y;
        float oz = normal.z * offset - (float) origin.z;
        // Corners run from 0 to rows and 0 to columns inclusive, one more than the cells each way.
        // Rows map to u and columns to v.
        int rows = grid.rows();
        int columns = grid.columns();
        // This is reused for every cell. It is left at zero and never written when the surface is
        // not lit.
        Vector3f facingNormal = new Vector3f();

        for (int r = 0; r < rows; r++) {
            float u0 = textured ? picture.getU(window.u((float) r / rows)) : 0.0F;
            float u1 = textured ? picture.getU(window.u((float) (r + 1) / rows)) : 0.0F;

            for (int c = 0; c < columns; c++) {
                // The test uses raw corner alphas; each vertex clamps its own alpha to 0..1
                // afterwards.
                if (grid.alpha(r, c) + grid.alpha(r, c + 1) + grid.alpha(r + 1, c + 1) + grid.alpha(r + 1, c) <= 0.004F) {
                    continue;
                }
                float v0 = textured ? picture.getV(window.v((float) c / columns)) : 0.0F;
                float v1 = textured ? picture.getV(window.v((float) (c + 1) / columns)) : 0.0F;

                // One normal per quad, flipped to the side the eye is on.
                if (lit) {
                    // The side is judged from the cell's (r, c) corner only. The normal is
                    // reversed when the eye is behind it, then turned into the matrix's frame.
                    float toEyeX = eye.x - ((float) grid.x(r, c) + ox);
                    float toEyeY = eye.y - ((float) grid.y(r, c) + oy);
                    float toEyeZ = eye.z - ((float) grid.z(r, c) + oz);
                    float side = toEyeX * normal.x + toEyeY * normal.y + toEyeZ * normal.z;
                    facingNormal.set(normal).mul(side < 0.0F ? -1.0F : 1.0F);
                    matrix.transformDirection(facingNormal).normalize();
                }

                surfaceVertex(out, grid, r, c, ox, oy, oz, u0, v0, light, textured, lit, facingNormal);
                surfaceVertex(out, grid, r, c + 1, ox, oy, oz, u0, v1, light, textured, lit, facingNormal);
                surfaceVertex(out, grid, r + 1, c + 1, ox, oy, oz, u1, v1, light, textured, lit, facingNormal);
                surfaceVertex(out, grid, r + 1, c, ox, oy, oz, u1, v0, light, textured, lit, facingNormal);
            }
        }
    }

    private void surfaceVertex(VertexConsumer out, SurfaceGrid grid, int r, int c, float ox, float oy, float oz,
                               float u, float v, int light, boolean textured, boolean lit, Vector3f normal) {
        float x = (float) grid.x(r, c) + ox;
        float y = (float) grid.y(r, c) + oy;
        float z = (float) grid.z(r, c) + oz;
        int rgb = grid.rgb(r, c);
        float red = ((rgb >> 16) & 0xFF) / 255.0F;
        float green = ((rgb >> 8) & 0xFF) / 255.0F;
        float blue = (rgb & 0xFF) / 255.0F;
        float alpha = Math.max(0.0F, Math.min(1.0F, grid.alpha(r, c)));
        // A wash writes colour only, with no texture or light.
        if (!textured) {
            out.addVertex(matrix, x, y, z).setColor(red, green, blue, alpha);
        } else if (space == FxSpace.SCREEN) {
            out.addVertex(matrix, x, y, z).setUv(u, v).setColor(red, green, blue, alpha);
        } else if (lit) {
            out.addVertex(matrix, x, y, z).setColor(red, green, blue, alpha).setUv(u, v)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(normal.x, normal.y, normal.z);
        } else {
            out.addVertex(matrix, x, y, z).setUv(u, v).setColor(red, green, blue, alpha).setLight(light);
        }
    }

    /**
     * The portal's dark back: a disc with a wobbling rim, drawn from both sides.
     */
    public void rift(Vec3 at, float radius, float roll) {
        if (radius <= 0.002F) return;
        VertexConsumer out = buffer(FxPass.RIFT);
        if (out == null) return;
        Vector3f centre = local(at);
        // Here roll is in turns, added to i / RIFT_SIDES, unlike the sprite roll, which is in
        // radians.
        Vector3f previous = rim(centre, facing, radius, roll);
        for (int i = 1; i <= RIFT_SIDES; i++) {
            // The rim wobbles, so it reads as a tear rather than a ring.
            float wobble = 1.0F + 0.12F * (float) Math.sin(i * 2.7F + roll * 9.0F);
            Vector3f next = rim(centre, facing, radius * wobble, roll + i / (float) RIFT_SIDES);
            // Only positions are written, and each slice repeats the centre so four vertices make
            // one triangle.
            out.addVertex(matrix, centre.x, centre.y, centre.z);
            out.addVertex(matrix, previous.x, previous.y, previous.z);
            out.addVertex(matrix, next.x, next.y, next.z);
            out.addVertex(matrix, centre.x, centre.y, centre.z);
            // And the same face with the opposite winding.
            out.addVertex(matrix, centre.x, centre.y, centre.z);
            out.addVertex(matrix, next.x, next.y, next.z);
            out.addVertex(matrix, previous.x, previous.y, previous.z);
            out.addVertex(matrix, centre.x, centre.y, centre.z);
            previous = next;
        }
    }

    // -------------------------------------------------------------------------------------------
    // The same calls as screen-pixel conveniences.
    // -------------------------------------------------------------------------------------------

    public void glow(float x, float y, float radius, int rgb, float alpha) {
        // These take pixel positions. They use the painter's own facing, which on the HUD is the
        // half-turn about X.
        glow(new Vec3(x, y, 0), facing, radius, rgb, alpha);
    }

    public void ring(float x, float y, float radius, float width, int rgb, float alpha) {
        ring(new Vec3(x, y, 0), facing, radius, width, rgb, alpha);
    }

    public void beam(float x0, float y0, float x1, float y1, float width, int rgb, float alpha) {
        beam(new Vec3(x0, y0, 0), new Vec3(x1, y1, 0), width, rgb, alpha);
    }

    public void sprite(FxSprite sprite, float life, int pick, boolean flips, float x, float y,
                       float size, float roll, int rgb, float alpha) {
        // Emissive is the blend used when none is given.
        sprite(FxBlend.EMISSIVE, sprite, life, pick, flips, x, y, size, roll, rgb, alpha);
    }

    public void sprite(FxBlend blend, FxSprite sprite, float life, int pick, boolean flips, float x, float y,
                       float size, float roll, int rgb, float alpha) {
        // Full brightness is passed, though screen vertices never write light.
        sprite(blend, sprite, life, pick, flips, new Vec3(x, y, 0), facing, size, roll, rgb, alpha, FxLight.FULL_BRIGHT, false);
    }

    // -------------------------------------------------------------------------------------------

    /**
     * Where the viewer is, in the same units and origin as every other point handed in.
     */
    public Vec3 viewer() {
        // The origin is added back so this compares directly with the points handed in. On the HUD
        // it is always zero.
        return new Vec3(eye.x + origin.x, eye.y + origin.y, eye.z + origin.z);
    }

    public Vector3f local(Vec3 at) {
        return new Vector3f((float) (at.x - origin.x), (float) (at.y - origin.y), (float) (at.z - origin.z));
    }

    /**
     * turn is a fraction of a full circle; for example, 0.25 gives a quarter-turn from the plane's
     * X axis.
     */
    private static Vector3f rim(Vector3f centre, Quaternionf plane, float radius, float turn) {
        double angle = turn * Math.PI * 2.0;
        return plane.transform(new Vector3f((float) Math.cos(angle) * radius, (float) Math.sin(angle) * radius, 0.0F)).add(centre);
    }

    private void put(VertexConsumer out, Vector3f p, float r, float g, float b, float a) {
        out.addVertex(matrix, p.x, p.y, p.z).setColor(r, g, b, a);
    }
}
