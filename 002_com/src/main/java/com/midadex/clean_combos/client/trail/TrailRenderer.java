/*
 * Converts a trail into a grid of 0.125-unit quads, each tagged with a palette tone, and draws
 * them in a base pass and then a glow pass. Sweeping pose families fill a crescent across the arc
 * the blade tip has traced; other families fill a lane along the blade at its current leading
 * edge. The heat of each cell mixes shape falloff, 2×2 ordered dither, fixed seeded noise,
 * per-tick flicker noise and a dissolve term that grows with fading; the palette maps heat to a
 * tone, or to a negative value for no quad.
 */
package com.midadex.clean_combos.client.trail;

import com.midadex.clean_combos.combat.Moveset;
import com.midadex.clean_combos.combat.PlannedSwing;
import com.midadex.clean_combos.combat.SwingGeometry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.solbevan.atlasvfx.FxLayers;

import java.util.Arrays;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

final class TrailRenderer {

    private static final double PIXEL = 0.125;

    private static final int ARC_SAMPLES = 16;

    private static final float SWEEP_INNER_FRACTION = 0.14F;

    private static final float SWING_INNER_FRACTION = 0.50F;

    private static final float CRESCENT_PEAK = 0.70F;
    private static final float CRESCENT_LEAD_NARROWING = 0.55F;

    private static final float THRUST_WIDEST = 0.55F;

    /**
     * 2×2 ordered-dither offsets that sum to zero, picked by row and column parity.
     */
    private static final float[] BAYER = { -3 / 8F, 1 / 8F, 3 / 8F, -1 / 8F };
    private static final float DISSOLVE = 1.05F;

    enum Pass {
        BASE,
        GLOW;

        static final Pass[] ORDER = values();

        RenderType layer() {
            return this == BASE ? RenderType.debugQuads() : FxLayers.glow();
        }
    }


    static final class Pixels {

        private final TrailPalette palette;
        /**
         * Twelve floats per quad (four xyz corners), so 768 floats match the 64 tones; add doubles
         * both arrays together to keep that ratio.
         */
        private float[] corners = new float[768];
        private byte[] tones = new byte[64];
        private int count;

        Pixels(TrailPalette palette) {
            this.palette = palette;
        }

        void add(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int tone) {
            if (count == tones.length) {
                corners = Arrays.copyOf(corners, corners.length * 2);
                tones = Arrays.copyOf(tones, tones.length * 2);
            }
            int i = count * 12;
            put(i, a);
            put(i + 3, b);
            put(i + 6, c);
            put(i + 9, d);
            tones[count++] = (byte) tone;
        }

        private void put(int i, Vec3 p) {
            corners[i] = (float) p.x;
            corners[i + 1] = (float) p.y;
            corners[i + 2] = (float) p.z;
        }
    }

    private TrailRenderer() {
    }

    @Nullable
    static Pixels build(TrailEffect effect, float tickDelta) {
        float lead = effect.leadingEdge(tickDelta);
        // Nothing is drawn before the leading edge has moved.
        if (lead <= 0.0001F) {
            return null;
        }

        float dissolve = (1.0F - effect.fade(tickDelta)) * DISSOLVE;

        PlannedSwing swing = effect.swing();
        Moveset.PoseFamily family = swing.profile().moveset().poseFamily;
        double reach = swing.profile().range() * effect.visualScale();
        BladePath path = BladePath.of(effect, tickDelta, reach);

        Pixels pixels = new Pixels(effect.palette());
        // The cast binds before the multiply, so this is seed XOR (whole elapsed ticks ×
        // constant): flicker noise re-rolls once per tick while seed noise stays fixed.
        int flickerSeed = effect.seed() ^ (int) effect.elapsed(tickDelta) * 0x9E3779B9;

        if (SwingGeometry.sweeps(family)) {
            // Horizontal swings start the trail at half reach, other sweeps at 0.14 of reach.
            float base = family == Moveset.PoseFamily.HORIZONTAL ? SWING_INNER_FRACTION : SWEEP_INNER_FRACTION;
            float inner = effect.innerFraction(base);
            buildSweep(pixels, effect.seed(), flickerSeed, effect.edgeBoost(), path, lead, reach, inner, dissolve);
        } else {
            buildThrust(pixels, effect, flickerSeed, path, swing, lead, reach, dissolve);
        }

        return pixels.count == 0 ? null : pixels;
    }

    private static void buildSweep(Pixels pixels, int seed, int flickerSeed, float edgeBoost, BladePath path,
                                   float lead, double reach, float inner, float dissolve) {
        if (inner >= 0.999F) {
            return;
        }

        // Tip arc length, approximated by 16 straight segments at full radius.
        double arc = 0;
        Vec3 previous = path.point(0, 1, reach);
        for (int i = 1; i <= ARC_SAMPLES; i++) {
            Vec3 next = path.point(i / (float) ARC_SAMPLES, 1, reach);
            arc += next.distanceTo(previous);
            previous = next;
        }
        if (arc <= 1.0E-4) {
            return;
        }

        // Each step is one pixel as a fraction of arc length or reach; with arc 4 and reach 3,
        // rowStep is 0.03125 and colStep about 0.0417, so lead 0.5 gives 16 rows and inner 0.14
        // gives ceil(20.64) = 21 columns.
        float rowStep = (float) (PIXEL / arc);
        float colStep = (float) (PIXEL / reach);
        int rows = Math.max(1, (int) Math.ceil(lead / rowStep));
        int cols = Math.max(1, (int) Math.ceil((1.0F - inner) / colStep));

        Vec3[][] corner = new Vec3[rows + 1][cols + 1];
        for (int r = 0; r <= rows; r++) {
            // The last row and column are clamped to lead and inner so the grid never overshoots
            // either edge.
            float s = Math.min(r * rowStep, lead);
            for (int c = 0; c <= cols; c++) {
                corner[r][c] = path.point(s, Math.max(1.0F - c * colStep, inner), reach);
            }
        }

        for (int r = 0; r < rows; r++) {
            // rf is the row centre as a share of the drawn length: 0 at the trail's tail, 1 at the
            // leading edge.
            float rf = Mth.clamp((r + 0.5F) * rowStep / lead, 0, 1);
            float width = crescentWidth(rf);
            if (width <= 0) {
                continue;
            }
            float innerEdge = 1.0F - width;
            float edgeHeat = 0.40F + 0.60F * (float) Math.sqrt(rf);

            for (int c = 0; c < cols; c++) {
                float radial = 1.0F - (c + 0.5F) * colStep;
                float b = (radial - inner) / (1.0F - inner);
                // Column 0 is the tip and b only shrinks as c grows, so once a cell falls inward
                // of the crescent the rest of the row does too.
                if (b < innerEdge) {
                    break;
                }

                float out = (b - innerEdge) / width;
                // out runs from 0 at the crescent's inner edge to about 1 at the tip; the tip
                // column also gets 0.08 plus the edge boost.
                float heat = (float) Math.pow(out, 1.4) * edgeHeat
                        + (c == 0 ? 0.08F + edgeBoost : 0)
                        + pixels.palette.dither() * bayer(r, c)
                        + pixels.palette.ragged() * noise(seed, r, c)
                        + pixels.palette.flicker() * noise(flickerSeed, r, c)
                        - dissolve;

                int tone = pixels.palette.tone(heat);
                if (tone >= 0) {
                    pixels.add(corner[r][c], corner[r][c + 1], corner[r + 1][c + 1], corner[r + 1][c], tone);
                }
            }
        }
    }

    /**
     * Width rises from 0 at the tail to 1 at rf 0.70, then narrows to 0.45 at the leading edge; rf
     * 0.35 gives 0.5.
     */
    private static float crescentWidth(float rf) {
        float rise = smoothstep(rf / CRESCENT_PEAK);
        float fall = 1.0F - CRESCENT_LEAD_NARROWING * smoothstep((rf - CRESCENT_PEAK) / (1.0F - CRESCENT_PEAK));
        return rise * fall;
    }

    private static void buildThrust(Pixels pixels, TrailEffect effect, int flickerSeed, BladePath path,
                                    PlannedSwing swing, float lead, double reach, float dissolve) {
        // Thrusts use no base inner fraction, so only the first-person clearance moves their
        // start.
        float inner = effect.innerFraction(0);
        if (inner >= 0.999F) {
            return;
        }

        Vec3 across = path.across(lead);
        double coneTan = Math.tan(Math.toRadians(swing.profile().coneHalfAngleDeg()));

        // The half-width comes from the unscaled range; each row is then further limited by the
        // cone and the outline.
        double laneHalfWidth = swing.profile().range() * 0.25;

        double length = (1.0F - inner) * reach;
        int rows = Math.max(1, (int) Math.ceil(length / PIXEL));
        int half = Math.max(0, (int) Math.ceil(laneHalfWidth / PIXEL));

        Vec3[] centre = new Vec3[rows + 1];
        for (int r = 0; r <= rows; r++) {
            float u = Math.min((float) (r * PIXEL / length), 1.0F);
            // Centre points sit at the leading edge, stepping radially from inner out to the tip.
            centre[r] = path.point(lead, Mth.lerp(u, inner, 1.0F), reach);
        }

        for (int r = 0; r < rows; r++) {
            float u = Math.min((float) ((r + 0.5) * PIXEL / length), 1.0F);
            Vec3 mid = centre[r].add(centre[r + 1]).scale(0.5);

            double allowed = Math.min(laneHalfWidth, mid.distanceTo(path.origin()) * coneTan) * thrustOutline(u);
            // Rows whose allowed half-width is under a quarter pixel get no cells, which trims the
            // tip where the outline reaches 0.
            if (allowed < PIXEL * 0.25) {
                continue;
            }

            float tipHeat = 0.45F + 0.55F * u;
            for (int k = -half; k <= half; k++) {
                double x = k * PIXEL;
                if (Math.abs(x) > allowed) {
                    continue;
                }

                // side is 0 on the centre line and 1 at the allowed edge, so heat falls off
                // sideways and rises towards the tip through tipHeat.
                float side = (float) (Math.abs(x) / allowed);
                float heat = (float) Math.pow(1.0F - side, 1.2) * tipHeat
                        + (k == 0 ? effect.edgeBoost() : 0)
                        + pixels.palette.dither() * bayer(r, k)
                        + pixels.palette.ragged() * noise(effect.seed(), r, k)
                        + pixels.palette.flicker() * noise(flickerSeed, r, k)
                        - dissolve;

                int tone = pixels.palette.tone(heat);
                if (tone >= 0) {
                    Vec3 left = across.scale(x - PIXEL * 0.5);
                    Vec3 right = across.scale(x + PIXEL * 0.5);
                    pixels.add(centre[r].add(left), centre[r].add(right),
                            centre[r + 1].add(right), centre[r + 1].add(left), tone);
                }
            }
        }
    }

    /**
     * The outline is 0.30 at the base, widens smoothly to 1 at u 0.55, then tapers linearly to 0
     * at the tip; u 0.775 gives 0.5.
     */
    private static float thrustOutline(float u) {
        if (u <= THRUST_WIDEST) {
            return 0.30F + 0.70F * smoothstep(u / THRUST_WIDEST);
        }
        return Mth.clamp((1.0F - u) / (1.0F - THRUST_WIDEST), 0, 1);
    }

    private static float bayer(int row, int col) {
        return BAYER[(row & 1) * 2 + (col & 1)];
    }

    // Integer hash of (seed, row, col) mapped to roughly [-1, 1].
    private static float noise(int seed, int row, int col) {
        int h = seed ^ row * 0x27D4EB2D ^ col * 0x165667B1;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        h *= 0x297A2D39;
        h ^= h >>> 15;
        // The low 16 bits run from 0 to 65535, so the result spans exactly -1 to 1.
        return (h & 0xFFFF) / 32767.5F - 1.0F;
    }

    static void emit(Pixels pixels, Pass pass, PoseStack matrices, MultiBufferSource buffers) {
        TrailPalette palette = pixels.palette;
        // Alphas are per tone and per pass, so a tone with zero alpha in one pass is skipped there
        // but may still draw in the other.
        float[] alphas = pass == Pass.BASE ? palette.baseAlpha() : palette.glowAlpha();

        VertexConsumer consumer = buffers.getBuffer(pass.layer());
        PoseStack.Pose entry = matrices.last();

        float[] corners = pixels.corners;
        for (int n = 0; n < pixels.count; n++) {
            int tone = pixels.tones[n];
            float alpha = alphas[tone];
            if (alpha <= 0) {
                continue;
            }

            int rgb = palette.tones()[tone];
            // Tones are packed 0xRRGGBB integers, unpacked here to channels from 0 to 1.
            float red = ((rgb >> 16) & 0xFF) / 255.0F;
            float green = ((rgb >> 8) & 0xFF) / 255.0F;
            float blue = (rgb & 0xFF) / 255.0F;

            for (int v = 0; v < 4; v++) {
                int i = n * 12 + v * 3;
                consumer.addVertex(entry, corners[i], corners[i + 1], corners[i + 2])
                        .setColor(red, green, blue, alpha);
            }
        }
    }

    private static float smoothstep(float value) {
        float x = Mth.clamp(value, 0, 1);
        return x * x * (3.0F - 2.0F * x);
    }
}
