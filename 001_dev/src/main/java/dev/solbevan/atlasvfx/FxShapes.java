package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A small library of effect shapes built from motes and painter primitives.
 *
 * <p>Every method takes the style it draws in. The geometry is fixed here; the palette and the
 * optional {@linkplain FxStyle#flare() star flare} come from the style.
 */
public final class FxShapes {
    private FxShapes() {
    }

    // ----- composed, timed shapes ---------------------------------------------------------------

    /** An expanding ring and a core glow, with a small spray of debris. */
    public static FxShape pulse(FxStyle style, Vec3 at, float size, int tier) {
        return new Pulse(style, at, size, tier);
    }

    /**
     * A flat ring of light spreading along the ground, with motes kicked up at its front and a
     * flash and star flare at the centre.
     */
    public static FxShape nova(FxStyle style, Vec3 at, float size, int tier, long seed) {
        return new Nova(style, at, size, seed);
    }

    /**
     * A compact blast: glows, a star flare, a pinwheel of petals and two expanding rings, with
     * debris, accent motes and smoke. Styles with a rift also open one at the centre.
     */
    public static FxShape explosion(FxStyle style, Vec3 at, float size, int tier, long seed) {
        return new Explosion(style, at, size, tier, seed);
    }

    /**
     * A column of light growing up from {@code at}. {@code falling} draws it the other way,
     * reaching down from above to the ground.
     */
    public static FxShape blast(FxStyle style, Vec3 at, float size, int tier, long seed, boolean falling) {
        return new Blast(style, at, size, falling);
    }

    /**
     * A straight beam from {@code from} to {@code to}: a hot core over a wider glow, a glow at each
     * end and sparkles along the path.
     */
    public static FxShape beam(FxStyle style, Vec3 from, Vec3 to, float width) {
        return new Beam(style, from, to, width);
    }

    /**
     * A forked jagged bolt from {@code from} to {@code to} that holds {@link Arc#DEFAULT_TICKS} ticks.
     */
    public static FxShape arc(FxStyle style, Vec3 from, Vec3 to, int tier, long seed) {
        return arc(style, from, to, tier, seed, Arc.DEFAULT_TICKS);
    }

    /**
     * A forked jagged bolt from {@code from} to {@code to}, held {@code ticks} ticks. The bolt
     * re-jitters from {@code seed} each age step and fades out, with one fork per tier.
     */
    public static FxShape arc(FxStyle style, Vec3 from, Vec3 to, int tier, long seed, int ticks) {
        return new Arc(style, from, to, tier, seed, ticks);
    }

    /**
     * A cone of streaks from {@code at} along {@code axis}, opening at {@code halfAngle} degrees
     * out to {@code reach}, with jets of motes and a ring at the leading edge.
     */
    public static FxShape cone(FxStyle style, Vec3 at, Vec3 axis, float halfAngle, float reach, int tier,
            long seed) {
        return new Cone(style, at, axis, halfAngle, reach, tier, seed);
    }

    // ----- immediate shapes ---------------------------------------------------------------------

    /**
     * A pulse at the centre plus sprays of debris and accent motes, scaled by the host's effective
     * density.
     */
    public static void burst(FxWorld world, FxStyle style, Vec3 at, float radius, int count,
            long seed, FxDensity host) {
        float density = host.effective();
        // The centre pulse gets a size of at least 0.3. Radius 0.4 gives 0.24, which is raised to
        // 0.3.
        world.add(pulse(style, at, Math.max(0.3F, radius * 0.6F), 0), host);
        // At least one debris and one accent mote spawn even at zero density. Count 10 at density
        // 0.5 gives 5 debris and 2 accents.
        world.spray(style.debris(), at, radius, Math.max(1, Math.round(count * density)));
        world.spray(style.accent(), at, radius, Math.max(1, Math.round(count * density * 0.4F)));
    }

    /** A light scatter of the style's wisp motes. */
    public static void wisp(FxWorld world, FxStyle style, Vec3 at, float radius, int count, float density) {
        // At least one wisp even when count times density rounds to zero.
        world.scatter(style.wisp(), at, radius, Math.max(1, Math.round(count * density)), 0.02);
    }

    /** The shared smoke recipe. */
    public static final MoteRecipe SMOKE = new MoteRecipe(
            FxSprite.particleRun("big_smoke", 12), FxBlend.LIT, Motion.EMIT,
            0x8A8A8A, 0.32F, 34, 1.0F, 0.25F, 0.04F, -0.006F, 0.04F, true, false);

    public static void smoke(FxWorld world, Vec3 at, float radius, int count, float density) {
        // At least one smoke mote even when count times density rounds to zero.
        world.scatter(SMOKE, at, radius, Math.max(1, Math.round(count * density)), 0.03);
    }

    /**
     * Motes falling from just above {@code at}, spread evenly over a disc of {@code radius}. Uses the
     * style's falling recipe, or its debris with a slight drift when it has none.
     */
    public static void rain(FxWorld world, FxStyle style, Vec3 at, float radius, int count, float density) {
        // Both recipe paths get lasting(1.6F). The debris fallback also drifts at 0.02.
        MoteRecipe recipe = (style.falling() != null ? style.falling() : style.debris().drifting(0.02F)).lasting(1.6F);
        Random random = world.random();
        int total = Math.max(1, Math.round(count * density));
        // The loop stops as soon as the world has no room, so fewer than total motes may be added.
        for (int i = 0; i < total && world.hasRoom(); i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The square root spreads points evenly over the disc's area; without it they bunch at
            // the centre. Half the motes land within about 0.71 times radius.
            double distance = Math.sqrt(random.nextDouble()) * radius;
            Vec3 point = at.add(Math.cos(angle) * distance,
                    random.nextDouble() * 0.5, Math.sin(angle) * distance);
            // Each mote starts 0 to 0.5 above at and falls at a speed of 0.15 to 0.25.
            world.motes().add(Mote.free(recipe, point,
                    new Vec3(0.0, -0.15 - random.nextDouble() * 0.1, 0.0), random, 1.3F));
        }
    }

    // ----- the dressed shapes, as declarations --------------------------------------------------

    /** A quick expanding ring plus a small glow kernel, both sized from {@code size}. */
    private static final class Pulse implements FxShape.Timed {
        private final FxStyle style;
        private final Vec3 at;
        private final float size;
        private final int tier;

        Pulse(FxStyle style, Vec3 at, float size, int tier) {
            this.style = style;
            this.at = at;
            this.size = size;
            this.tier = clampTier(tier);
        }

        @Override
        public int ticks() {
            return 8;
        }

        @Override
        public void open(FxWorld world, float density) {
            // Each tier adds 35%. Tier 2 at density 1 gives 1.7, so round(8.5) = 9 debris. Zero
            // density spawns none.
            float more = (1.0F + 0.35F * this.tier) * density;
            world.spray(style.debris(), this.at, this.size * 0.6F, Math.round(5.0F * more));
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float tickDelta) {
            // fade is quadratic, 0.25 at t = 0.5. grow reaches full size at t = 0.2 and then
            // holds.
            float t = life.progress(tickDelta, ticks());
            float fade = (1.0F - t) * (1.0F - t);
            float grow = Math.min(1.0F, t / 0.2F);
            float r = this.size;
            painter.glow(this.at, r * 0.7F * (0.6F + 0.4F * grow), style.glow(), 0.75F * fade);
            painter.glow(this.at, r * 0.22F, style.hot(), fade);
            // The ring radius grows from 0.25 to 1.25 times size while its width and alpha fall to
            // zero.
            painter.ring(this.at, painter.facing(), r * (0.25F + 1.0F * t),
                    r * 0.18F * (1.0F - t), style.hot(), 0.8F * (1.0F - t));
        }
    }

    /**
     * A ground-hugging ring of motes, a flat expanding shockwave ring, and a bright flash at the
     * epicentre. The size argument is the radius reached.
     */
    private static final class Nova implements FxShape.Timed {
        private final FxStyle style;
        private final Vec3 at;
        private final float size;
        private final long seed;

        Nova(FxStyle style, Vec3 at, float size, long seed) {
            this.style = style;
            this.at = at;
            this.size = size;
            this.seed = seed;
        }

        @Override
        public int ticks() {
            return 14;
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            // Spawning works on whole ages, not tickDelta. With 14 ticks, ages 0 to 8 spawn (8/14
            // is about 0.57). From age 9 on (about 0.64) nothing spawns.
            float t = (float) life.age() / ticks();
            if (t > 0.6F) {
                return;
            }
            Random random = world.random();
            // Motes spawn on the same novaReach curve the drawn ring follows, so they appear at
            // its front.
            float ring = this.size * novaReach(t);
            // Per tick, size 2 at density 1 gives 8 motes. Zero density gives none.
            int count = Math.round((3.0F + this.size * 2.5F) * density);
            for (int i = 0; i < count && world.hasRoom(); i++) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                Vec3 out = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
                Vec3 point = this.at.add(out.scale(ring)).add(0.0, 0.1, 0.0);
                world.motes().add(Mote.free(style.debris().drifting(-0.004F), point,
                        // small outward push and an upward speed of 0.05–0.11
                        out.scale(0.04).add(0.0, 0.05 + random.nextDouble() * 0.06, 0.0),
                        random, 1.0F));
            }
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float tickDelta) {
            float t = life.progress(tickDelta, ticks());
            float fade = (1.0F - t) * (1.0F - t);
            float r = this.size;
            // The flat rings sit 0.08 above at, while the flash and flare sit 0.4 above.
            Vec3 ground = this.at.add(0.0, 0.08, 0.0);
            float reach = r * novaReach(t);
            // Width is at least 0.1 and narrows to 40% by the end. Size 2 starts at 0.24 and ends
            // near 0.096.
            float width = Math.max(0.1F, r * 0.12F) * (1.0F - 0.6F * t);
            painter.glow(ground, FLAT, reach * 1.05F, style.glow(), 0.2F * (1.0F - t));
            painter.ring(ground, FLAT, reach, width * 2.0F, style.glow(), 0.9F * (1.0F - t));
            // The hot inner ring trails at 85% of the reach.
            painter.ring(ground, FLAT, reach * 0.85F, width * 0.7F, style.hot(), 0.75F * (1.0F - t));
            painter.glow(this.at.add(0.0, 0.4, 0.0), r * 0.35F, style.hot(), 0.9F * fade);
            flare(painter, style, this.at.add(0.0, 0.4, 0.0), r * 0.9F, t, this.seed);
        }
    }

    /**
     * Layered glows, a star flare, petals and rings. {@link #open} spawns debris, accents and smoke;
     * {@link #draw} is a function of the effect's progress.
     */
    private static final class Explosion implements FxShape.Timed {
        private final FxStyle style;
        private final Vec3 at;
        private final float size;
        private final int tier;
        private final long seed;

        Explosion(FxStyle style, Vec3 at, float size, int tier, long seed) {
            this.style = style;
            this.at = at;
            this.size = size;
            this.tier = clampTier(tier);
            this.seed = seed;
        }

        @Override
        public int ticks() {
            return 11;
        }

        @Override
        public void open(FxWorld world, float density) {
            float r = this.size;
            float more = (1.0F + 0.35F * this.tier) * density;
            // Size 1, tier 0 at density 1 gives 24 debris, 11 accent and 4 smoke motes. None of
            // these has a floor of one, so zero density spawns nothing.
            world.spray(style.debris(), this.at, r, Math.round((14.0F + r * 10.0F) * more));
            world.spray(style.accent(), this.at, r, Math.round((6.0F + r * 5.0F) * more));
            // Smoke scales with density only, not with tier.
            world.scatter(SMOKE, this.at, r * 0.5F, Math.round((2.0F + r * 2.0F) * density), 0.04);
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float tickDelta) {
            float t = life.progress(tickDelta, ticks());
            float fade = (1.0F - t) * (1.0F - t);
            float grow = Math.min(1.0F, t / 0.2F);
            float r = this.size;
            // The rift opens fast, peaks early and has closed again before the blast ends.
            if (style.rift()) {
                // open peaks at t of about 0.38, returns to 0 at about 0.77, and stays 0 after
                // that.
                float open = (float) Math.sin(Math.PI * Math.min(1.0F, t * 1.3F));
                painter.rift(at, r * 0.45F * open, t * 0.5F);
                painter.ring(at, painter.facing(), r * 0.47F * open, r * 0.07F,
                        style.glow(), 0.9F * open);
            }
            painter.glow(this.at, r * (0.5F + 0.7F * grow), style.glow(), 0.9F * fade);
            painter.glow(this.at, r * 0.3F * (1.0F - 0.5F * t), style.hot(), fade);
            // Star flare when the style brings one.
            flare(painter, style, this.at, r * 2.2F * (0.6F + 0.6F * t), t, this.seed);
            // Petal lobes in a seeded pinwheel: 8, 11 or 14 by tier.
            blades(painter, this.at, style, r, grow, t, fade, 8 + this.tier * 3, this.seed);
            painter.ring(this.at, painter.facing(), r * (0.3F + 1.5F * t),
                    r * 0.2F * (1.0F - t), style.hot(), 0.8F * (1.0F - t));
            painter.ring(this.at, FLAT, r * (0.4F + 1.8F * t),
                    r * 0.25F * (1.0F - t), style.glow(), 0.6F * (1.0F - t));
        }
    }

    /**
     * A column of beams growing up from the root (or reaching down from the top when falling), with
     * glows and a flat ring at the root and motes rising or falling through it.
     */
    private static final class Blast implements FxShape.Timed {
        private final FxStyle style;
        private final Vec3 at; // root
        private final float size;
        private final boolean falling;

        Blast(FxStyle style, Vec3 at, float size, boolean falling) {
            this.style = style;
            this.at = at;
            this.size = size;
            this.falling = falling;
        }

        @Override
        public int ticks() {
            return 16;
        }

        private float height() {
            // Size 0 gives 2.5, which is clamped up to 3. Size 2 gives 5.5. Size 5 and above hit
            // the cap of 10.
            return Mth.clamp(2.5F + this.size * 1.5F, 3.0F, 10.0F);
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            // With 16 ticks, ages 0 to 11 spawn (11/16 is about 0.69). From age 12 the column
            // stops adding motes.
            float t = (float) life.age() / ticks();
            if (t > 0.7F) {
                return;
            }
            Random random = world.random();
            float height = height();
            int count = Math.round((2.0F + this.size * 1.5F) * density);
            for (int i = 0; i < count && world.hasRoom(); i++) {
                // motes rise through the column, or fall through it when falling
                Vector3f v = FxWorld.unit(random);
                // Horizontal offsets are scaled by 0.3 times size. Height is picked anywhere up
                // the column.
                Vec3 point = this.at.add(v.x * this.size * 0.3, random.nextDouble() * height,
                        v.z * this.size * 0.3);
                // After the 0.6 to 1.2 factor, falling motes move down at 0.108 to 0.216 and
                // rising ones move up at 0.084 to 0.168.
                double rise = falling ? -0.18 : 0.14;
                world.motes().add(Mote.free(style.debris().drifting(0.0F), point,
                        new Vec3(v.x * 0.02, rise * (0.6 + random.nextDouble() * 0.6), v.z * 0.02),
                        random, 1.0F));
            }
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float tickDelta) {
            float t = life.progress(tickDelta, ticks());
            float fade = (1.0F - t) * (1.0F - t);
            float grow = Math.min(1.0F, t / 0.2F);
            float r = this.size;
            Vec3 top = this.at.add(0.0, height(), 0.0);
            // growing up from the root, or reaching down from the top when falling
            float reach = falling ? Math.min(1.0F, t * 3.0F) : grow;
            Vec3 start = falling ? top : this.at;
            // The start stays pinned (the top when falling, the root otherwise) while end travels
            // toward the other side.
            Vec3 end = falling ? top.lerp(this.at, reach) : this.at.lerp(top, reach);
            float width = r * 0.55F * (1.0F - 0.7F * t);
            painter.beam(start, end, width, style.glow(), 0.85F * fade);
            painter.beam(start, end, width * 0.3F, style.hot(), fade);
            painter.glow(this.at.add(0.0, 0.2, 0.0), r * 0.8F, style.glow(), 0.8F * fade);
            painter.glow(end, r * 0.45F, style.hot(), 0.8F * fade);
            painter.ring(this.at.add(0.0, 0.08, 0.0), FLAT, r * (0.3F + 1.2F * t),
                    r * 0.22F * (1.0F - t), style.glow(), 0.8F * (1.0F - t));
        }
    }

    /**
     * A straight hot core beam with a wider glow halo and a glow at each end. Lasts a short linger
     * so an instantaneous raycast has something to show for a few ticks.
     */
    private static final class Beam implements FxShape.Timed {
        private final FxStyle style;
        private final Vec3 from;
        private final Vec3 to;
        private final float width;

        Beam(FxStyle style, Vec3 from, Vec3 to, float width) {
            this.style = style;
            this.from = from;
            this.to = to;
            this.width = width;
        }

        @Override
        public int ticks() {
            return 8;
        }

        @Override
        public void open(FxWorld world, float density) {
            sparkleAlong(world, this.style, this.from, this.to, density);
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float tickDelta) {
            float t = life.progress(tickDelta, ticks());
            float fade = (1.0F - t) * (1.0F - t);
            // Width never starts below 0.05 and shrinks to 70% by the end.
            float w = Math.max(0.05F, this.width) * (1.0F - 0.3F * t);
            painter.beam(this.from, this.to, w, style.glow(), 0.85F * fade);
            painter.beam(this.from, this.to, w * 0.35F, style.hot(), fade);
            // a flare at the source and a larger flash at the landing point
            painter.glow(this.from, w * 1.5F, style.hot(), 0.8F * fade);
            painter.glow(this.to, w * 2.0F, style.glow(), 0.9F * fade);
        }
    }

    /**
     * A jagged lightning bolt: a wide glow stroke under a thin hot core stroke, forks at higher
     * tiers, and glows at both ends. Re-jittered per age step so the bolt crackles.
     */
    private static final class Arc implements FxShape.Timed {
        /** Default hold length used by {@link FxShapes#arc(FxStyle, Vec3, Vec3, int, long)}. */
        static final int DEFAULT_TICKS = 5;

        private final FxStyle style;
        private final Vec3 from;
        private final Vec3 to;
        private final int tier;
        private final long seed;
        private final int ticks;

        Arc(FxStyle style, Vec3 from, Vec3 to, int tier, long seed, int ticks) {
            this.style = style;
            this.from = from;
            this.to = to;
            this.tier = clampTier(tier);
            this.seed = seed;
            // A hold of zero ticks or fewer becomes one tick.
            this.ticks = Math.max(1, ticks);
        }

        @Override
        public int ticks() {
            return this.ticks;
        }

        @Override
        public void open(FxWorld world, float density) {
            // Sparkles along the path.
            sparkleAlong(world, this.style, this.from, this.to, density);
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float tickDelta) {
            float t = life.progress(tickDelta, ticks());
            float fade = (1.0F - t) * (1.0F - t);
            // Re-jitter per age step so the bolt crackles.
            Random jag = new Random(this.seed + life.age() * 31L);
            // Jitter grows with tier: 0.18, 0.23 and 0.28 for tiers 0, 1 and 2.
            List<Vec3> path = jagged(this.from, this.to, jag, 0.18F + this.tier * 0.05F);
            strokes(painter, path, this.style, fade, 1.0F);
            // Forks at higher tiers — thinner strokes peeling off mid-path.
            for (int fork = 0; fork < this.tier; fork++) {
                // A path always has at least four points: three or more segments plus both ends.
                // So the fork starts at an interior point, index 1 up to size minus 2, never at an
                // end.
                Vec3 start = path.get(1 + jag.nextInt(Math.max(1, path.size() - 2)));
                Vector3f v = FxWorld.unit(jag);
                // Each fork reaches 30% of the full bolt length in a direction from FxWorld.unit.
                // It is drawn thinner (scale 0.6) and less jagged (0.12 jitter).
                double length = this.from.distanceTo(this.to) * 0.3;
                Vec3 end = start.add(v.x * length, v.y * length, v.z * length);
                strokes(painter, jagged(start, end, jag, 0.12F), this.style, fade, 0.6F);
            }
            // Glows at both ends.
            painter.glow(this.from, 0.25F, this.style.hot(), 0.8F * fade);
            painter.glow(this.to, 0.35F, this.style.glow(), 0.9F * fade);
        }

        private static void strokes(FxPainter painter, List<Vec3> path, FxStyle style, float fade, float scale) {
            // Wide glow under the hot core.
            for (int i = 1; i < path.size(); i++) {
                painter.beam(path.get(i - 1), path.get(i), 0.16F * scale, style.glow(), 0.9F * fade);
                painter.beam(path.get(i - 1), path.get(i), 0.05F * scale, style.hot(), fade);
            }
        }

        private static List<Vec3> jagged(Vec3 from, Vec3 to, Random jag, float jitter) {
            Vec3 span = to.subtract(from);
            // Segment count follows length. A 2-block span gives ceil(5.0) = 5 segments and six
            // points. A 0.5-block span still gets 3.
            int steps = Math.max(3, (int) Math.ceil(span.length() * 2.5)); // ~2.5 segments per block, at least 3
            List<Vec3> path = new ArrayList<>(steps + 1);
            // Only the interior points are offset, by jitter times FxWorld.unit. Both ends are
            // added as given, so the bolt always meets from and to exactly.
            path.add(from);
            for (int i = 1; i < steps; i++) {
                Vector3f v = FxWorld.unit(jag);
                path.add(from.add(span.scale((double) i / steps))
                        .add(v.x * jitter, v.y * jitter, v.z * jitter));
            }
            path.add(to);
            return path;
        }
    }

    /**
     * A short cone of streaks from the origin along {@code axis}, with a glow at the mouth and a
     * ring at the leading edge. Streak directions and lengths are fixed from {@code seed}, not
     * re-rolled every frame. {@link #open} adds the in-world motes with {@link FxWorld#jet}.
     */
    private static final class Cone implements FxShape.Timed {
        private final FxStyle style;
        private final Vec3 at;
        private final Vec3 axis;
        private final float halfAngle; // degrees, clamped to [0, 89] by the constructor
        private final float reach;
        private final int tier;
        private final Vector3f[] streaks;
        private final float[] lengths; // per streak, from seed
        private final Quaternionf facing;

        Cone(FxStyle style, Vec3 at, Vec3 axis, float halfAngle, float reach, int tier, long seed) {
            this.style = style;
            this.at = at;
            // A near-zero axis has no usable direction, so it falls back to straight up.
            Vec3 unit = axis.lengthSqr() < 1.0E-8 ? new Vec3(0.0, 1.0, 0.0) : axis.normalize();
            this.axis = unit;
            // The clamp keeps the tangent in the ring step finite. At 89 degrees the ring radius
            // is already about 57 times its distance.
            this.halfAngle = Mth.clamp(halfAngle, 0.0F, 89.0F);
            this.reach = Math.max(0.1F, reach);
            this.tier = clampTier(tier);
            // Seeded once here, so streak directions and lengths stay fixed for the whole effect.
            Random random = new Random(seed);
            Vector3f middle = new Vector3f((float) unit.x, (float) unit.y, (float) unit.z);
            // 6, 9 or 12 streaks for tiers 0, 1 and 2.
            int count = 6 + this.tier * 3;
            this.streaks = new Vector3f[count];
            this.lengths = new float[count];
            for (int i = 0; i < count; i++) {
                this.streaks[i] = FxCone.sample(middle, this.halfAngle, random);
                // Each streak reaches 60% to 100% of reach.
                this.lengths[i] = 0.6F + random.nextFloat() * 0.4F;
            }
            // Turns +Z onto the cone axis, so the ring at the leading edge lies across the axis.
            this.facing = new Quaternionf().rotationTo(0.0F, 0.0F, 1.0F, middle.x, middle.y, middle.z);
        }

        @Override
        public int ticks() {
            return 10;
        }

        @Override
        public void open(FxWorld world, float density) {
            // Tier 2 at density 1 gives 2.2, so 22 debris and 9 accent motes. Both jets always
            // spawn at least one.
            float more = (1.0F + 0.6F * this.tier) * density;
            world.jet(style.debris(), this.at, this.axis, this.halfAngle, this.reach,
                    Math.max(1, Math.round(10.0F * more)));
            world.jet(style.accent(), this.at, this.axis, this.halfAngle * 0.8F, this.reach * 0.8F,
                    Math.max(1, Math.round(4.0F * more)));
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float tickDelta) {
            float t = life.progress(tickDelta, ticks());
            float fade = (1.0F - t) * (1.0F - t);
            // This is a quadratic ease-out: out is 0.75 at t = 0.5 and reaches 1 at the end.
            float out = 1.0F - (1.0F - t) * (1.0F - t);
            float mouth = 0.3F + 0.1F * this.tier;
            // Glow at the mouth, with a small hot core.
            painter.glow(this.at, mouth * (1.0F + 0.5F * out), style.glow(), 0.8F * fade);
            painter.glow(this.at, mouth * 0.4F, style.hot(), fade);
            float width = (0.1F + 0.04F * this.tier) * (1.0F - 0.6F * t);
            for (int i = 0; i < this.streaks.length; i++) {
                Vector3f d = this.streaks[i];
                float length = this.reach * this.lengths[i];
                float head = length * out;
                // The tail starts to follow only once out passes 0.4, at about t = 0.225. From
                // then on each streak has left the origin and stays exactly 0.4 of its length
                // long.
                float tail = length * Math.max(0.0F, out - 0.4F);
                Vec3 from = this.at.add(d.x * tail, d.y * tail, d.z * tail);
                Vec3 to = this.at.add(d.x * head, d.y * head, d.z * head);
                painter.beam(from, to, width, style.glow(), 0.7F * fade);
                painter.beam(from, to, width * 0.35F, style.hot(), 0.9F * fade);
            }
            // A ring at the leading edge.
            float distance = this.reach * out * 0.85F;
            // The ring radius matches the cone's opening at that distance. A 30 degree half-angle
            // at distance 1.7 gives about 0.98.
            float radius = distance * (float) Math.tan(Math.toRadians(this.halfAngle));
            Vec3 front = this.at.add(this.axis.scale(distance));
            // The 0.1 minimum keeps the ring visible at a 0 degree half-angle, and while out is
            // still 0.
            painter.ring(front, this.facing, Math.max(0.1F, radius),
                    Math.max(0.05F, radius * 0.18F) * (1.0F - t), style.glow(), 0.6F * fade);
        }
    }

    // ----- shared helpers -----------------------------------------------------------------------

    /** Debris motes scattered along the segment, about three per block plus one. */
    private static void sparkleAlong(FxWorld world, FxStyle style, Vec3 from, Vec3 to, float density) {
        Random random = world.random();
        Vec3 span = to.subtract(from);
        // The +1 keeps at least one sparkle for a zero-length span or zero density. A 2-block span
        // at density 1 gives 7.
        int count = Math.round((float) span.length() * 3.0F * density) + 1;
        for (int i = 0; i < count && world.hasRoom(); i++) {
            Vec3 point = from.add(span.scale(random.nextDouble()));
            Vector3f v = FxWorld.unit(random);
            world.motes().add(Mote.free(style.debris(), point,
                    new Vec3(v.x, v.y, v.z).scale(0.03), random, 0.7F));
        }
    }

    /**
     * Luminous petals radiating from {@code at} in a seeded pinwheel on the camera-facing plane,
     * one {@linkplain FxPainter#petal petal} each, shaded from the style's hot core to its glow.
     * {@code seed} fixes the spin, spacing jitter and lengths.
     */
    public static void blades(FxPainter painter, Vec3 at, FxStyle style, float r, float grow,
                              float t, float fade, int count, long seed) {
        // Petals ride the camera's right/up plane so they stay readable from any side.
        Quaternionf facing = painter.facing();
        Vector3f axisA = facing.transform(new Vector3f(1.0F, 0.0F, 0.0F));
        Vector3f axisB = facing.transform(new Vector3f(0.0F, 1.0F, 0.0F));
        Vector3f normal = facing.transform(new Vector3f(0.0F, 0.0F, 1.0F));
        Random random = new Random(seed); // same seed every frame, so the petals keep their place
        // The draws come in a fixed order: the spin, then an angle jitter and a length per petal.
        // Reordering them moves every petal.
        float spin = random.nextFloat() * (float) (Math.PI * 2.0);
        for (int i = 0; i < count; i++) {
            float angle = spin + i * (float) (Math.PI * 2.0) / count
                    + (random.nextFloat() - 0.5F) * 0.4F;
            Vector3f along = new Vector3f(axisA).mul((float) Math.cos(angle))
                    .add(new Vector3f(axisB).mul((float) Math.sin(angle)));
            // across is perpendicular to both the camera normal and along. It gives the petal's
            // width direction within the camera plane.
            Vector3f across = new Vector3f(normal).cross(along).normalize();
            // Petal length is 0.9 to 1.7 times r, scaled by grow and cut to 70% by the end.
            float length = r * (0.9F + 0.8F * random.nextFloat()) * grow * (1.0F - 0.3F * t);
            painter.petal(at, along, across, length, r * 0.18F, style.hot(), style.glow(),
                    0.9F * fade);
        }
    }

    /**
     * Paints the style's star flare at {@code at}, fading out over {@code t}, if the style brings
     * one. The frame pick and rotation come from {@code salt}.
     */
    public static void flare(FxPainter painter, FxStyle style, Vec3 at, float size, float t, long salt) {
        if (style.flare() != null) {
            // salt % 628 keeps the sign of salt, so the rotation lies between -6.27 and 6.27
            // radians. For example, salt 1000 gives 3.72. Alpha falls linearly from 0.9 to 0 over
            // t.
            painter.sprite(FxBlend.EMISSIVE, style.flare(), t, (int) salt, true, at, size,
                    /* seeded rotation */ (float) (salt % 628L) / 100.0F,
                    style.flareTint(), 0.9F * (1.0F - t), FxLight.FULL_BRIGHT, false);
        }
    }

    /**
     * A nova ring's growth curve: a cubic ease-out from {@code 0.08} to {@code 1}, so the ring starts
     * small rather than from zero.
     */
    public static float novaReach(float t) {
        // Cubic ease-out. Reach is 0.08 at t = 0, about 0.885 at t = 0.5, and 1 at t = 1.
        float out = 1.0F - (1.0F - t) * (1.0F - t) * (1.0F - t);
        return 0.08F + 0.92F * out;
    }

    private static int clampTier(int tier) {
        // Out-of-range tiers are pinned: -1 becomes 0 and 5 becomes 2.
        return Mth.clamp(tier, 0, 2);
    }

    /** Rotation that lays a camera-facing quad flat on the ground. */
    public static final Quaternionf FLAT = new Quaternionf().rotationX((float) (Math.PI / 2.0));
}
