package dev.solbevan.atlasvfx.aura;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxLight;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.UvWindow;

import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * One element of an {@link Aura}. Layers compose: a shell plus orbiting
 * motes plus rising embers plus a grounded sigil. Shipped layers:
 * <ul>
 *   <li>{@link Shell} — intersection-shaded dome/sphere/cylinder mesh</li>
 *   <li>{@link Orbit} — orbiting glows with short tails</li>
 *   <li>{@link Rise} — motes spawned to float upward around the body</li>
 *   <li>{@link Helix} — strands spiralling up the body</li>
 *   <li>{@link GroundSigil} — flat rings plus glyph sprites at the feet</li>
 * </ul>
 */
public sealed interface AuraLayer permits AuraLayer.GroundSigil, AuraLayer.Shell, AuraLayer.Orbit,
        AuraLayer.Rise, AuraLayer.Helix {
    /** Draws every frame while rendered; read {@link AuraFrame#strength()}. */
    void draw(AuraFrame frame);

    /** Spawns simulated particles; density scales like strength. Cosmetic. */
    default void tick(FxWorld world, FxStyle style, Vec3 feet, float height, float width, float scale,
            float density) {
    }

    /** True for layers that are skipped when viewing the entity in first person. */
    boolean fillsView();

    /** Flat sigil on the ground: a breathing glow, two rings and turning glyphs. */
    record GroundSigil(float radius, float spin, int glyphs) implements AuraLayer {
        private static final FxSprite GLYPHS = FxSprite.particleSet(
                "sga_a", "sga_c", "sga_e", "sga_h", "sga_k", "sga_m", "sga_o", "sga_r", "sga_u", "sga_x");

        /**
         * False keeps the sigil visible in first person.
         */
        @Override
        public boolean fillsView() {
            return false;
        }

        @Override
        public void draw(AuraFrame frame) {
            float s = frame.strength();
            float radius = this.radius * frame.scale();
            // slightly above the feet to stay clear of the ground surface
            Vec3 at = frame.feet().add(0.0, 0.02, 0.0);
            FxStyle style = frame.style();

            // Breathing swings between 0.7 and 1.0, so the sigil never fades out entirely.
            float breathe = 0.85f + 0.15f * Mth.sin(frame.time() * 0.08f);
            frame.painter().glow(at, FxShapes.FLAT, radius * 1.15f, style.glow(), 0.16f * s * breathe);
            frame.painter().ring(at, FxShapes.FLAT, radius, radius * 0.06f, style.glow(), 0.75f * s);
            frame.painter().ring(at, FxShapes.FLAT, radius * 0.74f, radius * 0.035f, style.hot(), 0.55f * s * breathe);

            // The glow and rings still draw when there are no glyphs.
            if (glyphs <= 0) {
                return;
            }
            float turn = frame.time() * spin;
            float size = radius * 0.24f;
            for (int i = 0; i < glyphs; i++) {
                // Glyphs are evenly spaced around the ring and all advance by the same turn.
                float angle = turn + i * Mth.TWO_PI / glyphs;
                Vec3 spot = at.add(Mth.cos(angle) * radius * 0.87f, 0.005,
                        Mth.sin(angle) * radius * 0.87f);
                float flicker = 0.65f + 0.35f * Mth.sin(frame.time() * 0.15f + i * 1.7f);
                frame.painter().sprite(FxBlend.EMISSIVE, GLYPHS, 0f, (int) (frame.seed() + i),
                        false, spot, FxShapes.FLAT, size, -angle,
                        style.hot(), s * flicker, FxLight.FULL_BRIGHT, false);
            }
        }
    }

    /** Intersection-shaded enclosing mesh: rim glow falloff, optional shimmer bands. */
    record Shell(ShellShape shape, float scale, float rim, float face, float shimmer) implements AuraLayer {
        @Override
        public boolean fillsView() {
            return true;
        }

        @Override
        public void draw(AuraFrame frame) {
            // Only the cylinder reads this height; the sphere and dome take their extent from
            // radius.
            float height = frame.height() * 1.1f * scale;
            float radius = switch (shape) {
                case CYLINDER -> frame.width() * 0.9f * scale;
                case SPHERE -> Math.max(frame.height(), frame.width()) * 0.55f * scale;
                // The dome radius is at least 1.05 times the height, so the top clears the head.
                case DOME -> Math.max(frame.height() * 1.05f, frame.width()) * scale;
            };
            // Shells.fill puts a sphere's centre at base.y + radius, so this offset centres the
            // globe at half the body height.
            Vec3 base = shape == ShellShape.SPHERE
                    ? frame.feet().add(0.0, frame.height() * 0.5 - radius, 0.0)
                    : frame.feet();
            Shells.fill(frame.grid(), shape, base, radius, height, frame.painter().viewer(),
                    frame.style().glow(), frame.style().hot(),
                    rim, face, shimmer, frame.time(), frame.strength());
            // The grid is refilled just above every frame, so the mesh tracks the viewer and time.
            frame.painter().surface(frame.grid(), FxBlend.GLOW, null, UvWindow.FULL, 0,
                    FxLight.FULL_BRIGHT, new Vector3f(0f, 1f, 0f), 0.0f);
        }
    }

    /** Glows whirling around the body with short fading tails. */
    record Orbit(int count, float reach, float level, float speed, float size) implements AuraLayer {
        private static final int TAIL = 5;

        @Override
        public boolean fillsView() {
            return true;
        }

        @Override
        public void draw(AuraFrame frame) {
            float s = frame.strength();
            float radius = frame.width() * 0.5f + reach * frame.scale();
            float size = this.size * frame.scale();
            FxStyle style = frame.style();
            // A count of zero or less draws nothing and never reaches the division below.
            for (int i = 0; i < count; i++) {
                float phase = i * Mth.TWO_PI / count;
                // per-mote eccentricity so the loops never exactly retrace
                float tilt = 0.25f * Mth.sin(phase * 3.0f + frame.seed() % 7L);
                Vec3 head = point(frame, radius, phase, tilt, frame.time());
                frame.painter().glow(head, size, style.glow(), 0.85f * s);
                frame.painter().glow(head, size * 0.4f, style.hot(), 1.0f * s);
                // short tail: the same path at earlier times
                Vec3 previous = head;
                for (int k = 1; k <= TAIL; k++) {
                    // Each tail point steps 1.2 time units back along the same orbit.
                    Vec3 next = point(frame, radius, phase, tilt, frame.time() - k * 1.2f);
                    // Width and alpha taper linearly along the tail: k = 1 keeps 5/6, k = 5 keeps
                    // 1/6, so the tail never fully vanishes.
                    frame.painter().beam(previous, next, size * 0.5f * (1f - k / (TAIL + 1f)),
                            style.glow(), 0.5f * s * (1f - k / (TAIL + 1f)));
                    previous = next;
                }
            }
        }

        private Vec3 point(AuraFrame frame, float radius, float phase, float tilt, float time) {
            float angle = phase + time * speed;
            double y = frame.height() * level + Mth.sin(angle) * tilt * radius
                    + 0.08 * Mth.sin(time * 0.10f + phase);
            return frame.feet().add(
                    Mth.cos(angle) * radius,
                    y,
                    Mth.sin(angle) * radius);
        }
    }

    /** Motes spawned at the feet and carried upward — embers, pollen, lifting dust. */
    record Rise(@Nullable MoteRecipe mote, float rate, float spread, float speed) implements AuraLayer {
        @Override
        public boolean fillsView() {
            return false;
        }

        @Override
        public void draw(AuraFrame frame) {
            // simulated layer — drawing happens through the particles themselves
        }

        @Override
        public void tick(FxWorld world, FxStyle style, Vec3 feet, float height, float width, float scale,
                float density) {
            float speed = this.speed * scale;
            Random random = world.random();
            float wanted = rate * density;
            // Stochastic rounding keeps the average at rate times density: a wanted of 2.3 always
            // spawns 2 and adds a third 30% of the time.
            int count = (int) wanted + (random.nextFloat() < wanted - (int) wanted ? 1 : 0);
            // A null mote falls back to the style's wisp.
            MoteRecipe recipe = mote != null ? mote : style.wisp();
            // Stops early once the world has no room, so a full world drops the rest of this
            // tick's motes.
            for (int i = 0; i < count && world.hasRoom(); i++) {
                float angle = random.nextFloat() * Mth.TWO_PI;
                // The square root spreads motes evenly over the disc's area; a plain uniform
                // radius would crowd them toward the centre.
                float out = (float) Math.sqrt(random.nextFloat()) * width * spread;
                // Motes start 0.10 above the feet up to 0.40 of the body height.
                Vec3 at = feet.add(Mth.cos(angle) * out, 0.10 + random.nextFloat() * height * 0.30,
                        Mth.sin(angle) * out);
                // Sideways drift stays within ±0.005 and the upward speed varies from 0.7 to 1.3
                // times the scaled speed.
                world.spawn(recipe, at, new Vec3(
                        (random.nextFloat() - 0.5f) * 0.01,
                        speed * (0.7f + random.nextFloat() * 0.6f),
                        (random.nextFloat() - 0.5f) * 0.01), 1f);
            }
        }

        @Override
        @Nullable
        public MoteRecipe mote() {
            return mote;
        }
    }

    /** Strands spiralling up the body, evenly spaced and turning together. */
    record Helix(int strands, float reach, float turns, float speed, float width) implements AuraLayer {
        private static final int SEGMENTS = 24;

        @Override
        public boolean fillsView() {
            return true;
        }

        @Override
        public void draw(AuraFrame frame) {
            float s = frame.strength();
            float radius = frame.width() * 0.5f + reach * frame.scale();
            float width = this.width * frame.scale();
            float height = frame.height() * 1.05f;
            for (int strand = 0; strand < strands; strand++) {
                // The time term is shared by every strand, so they turn together and keep their
                // even spacing.
                float phase = strand * Mth.TWO_PI / strands + frame.time() * speed;
                Vec3 previous = null;
                // SEGMENTS + 1 points give SEGMENTS beams per strand.
                for (int i = 0; i <= SEGMENTS; i++) {
                    float t = i / (float) SEGMENTS;
                    float angle = phase + turns * Mth.TWO_PI * t;
                    Vec3 point = frame.feet().add(Mth.cos(angle) * radius,
                            t * height, Mth.sin(angle) * radius);
                    if (previous != null) {
                        // fade out near the ends so the strands dissolve into the aura
                        float envelope = Mth.sin(Mth.PI * (t - 0.5f / SEGMENTS));
                        frame.painter().beam(previous, point, width * (0.4f + 0.6f * envelope),
                                frame.style().glow(), 0.7f * s * envelope);
                    }
                    previous = point;
                }
            }
        }
    }
}
