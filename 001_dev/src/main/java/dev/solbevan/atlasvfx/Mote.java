/*
 * One particle that either follows a formula around an anchor or flies freely under velocity, drag
 * and gravity. anchored and free are the only ways to build one. Both fill the prev fields, so the
 * first frame does not blend from the origin. tick takes one step and returns false when the life
 * runs out. The render accessors blend previous and current state by tickDelta.
 */
package dev.solbevan.atlasvfx;

import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Mote {
    private final MoteRecipe recipe;
    /**
     * Null for free motes; when present it selects the anchored path in tick.
     */
    private final @Nullable FxAnchor anchor;
    private final int pick, life, tint;
    private final float size, spin;
    private final Vector3f start, axis;
    private final float turnRate, radius, phase;
    private int age;
    private double x, y, z, prevX, prevY, prevZ, vx, vy, vz;
    private float roll, prevRoll;

    private Mote(MoteRecipe recipe, @Nullable FxAnchor anchor, Random random, float sizeScale) {
        this.recipe = recipe;
        this.anchor = anchor;
        // Random value in 0–65535, fixed at birth and exposed through pick().
        pick = random.nextInt(65536);
        // Life is jittered by about ±25% around the recipe value, with a floor of 2 ticks; recipe
        // life 20 gives 15 to 25.
        life = Math.max(2, Math.round(recipe.life() * (0.75f + random.nextFloat() * 0.5f)));
        size = recipe.size() * sizeScale * (0.7f + random.nextFloat() * 0.6f);
        tint = recipe.tint();
        // Spin gets a random sign and a size of 0.5–1.5 times the recipe spin.
        spin = recipe.spin() * (random.nextBoolean() ? 1 : -1) * (0.5f + random.nextFloat());
        roll = random.nextFloat() * (float) (Math.PI * 2);
        prevRoll = roll;

        start = randomUnit(random);
        axis = randomUnit(random);
        // Only ORBIT uses the recipe speed as its turn rate; other motions turn at a base 0.25
        // radians per tick. Either way the sign is random and the rate is jittered by ±30%.
        turnRate = (recipe.motion() == Motion.ORBIT ? recipe.speed() : 0.25f)
                * (random.nextBoolean() ? 1 : -1) * (0.7f + random.nextFloat() * 0.6f);
        radius = recipe.radius() * sizeScale * (0.75f + random.nextFloat() * 0.5f);
        phase = random.nextFloat() * (float) (Math.PI * 2);
    }

    public static Mote anchored(MoteRecipe recipe, FxAnchor anchor, Random random, float sizeScale) {
        Mote mote = new Mote(recipe, anchor, random, sizeScale);
        // Placing the mote at t=0 makes the previous and current positions start equal.
        mote.placeAnchored(0f);
        mote.prevX = mote.x;
        mote.prevY = mote.y;
        mote.prevZ = mote.z;
        return mote;
    }

    public static Mote free(MoteRecipe recipe, Vec3 from, Vec3 velocity, Random random, float sizeScale) {
        Mote mote = new Mote(recipe, null, random, sizeScale);
        // Free motes start at a random point inside a cube of half-size radius*sizeScale around
        // from.
        double spread = recipe.radius() * sizeScale;
        mote.x = from.x + (random.nextDouble() - 0.5) * 2 * spread;
        mote.y = from.y + (random.nextDouble() - 0.5) * 2 * spread;
        mote.z = from.z + (random.nextDouble() - 0.5) * 2 * spread;
        mote.prevX = mote.x;
        mote.prevY = mote.y;
        mote.prevZ = mote.z;
        mote.vx = velocity.x;
        mote.vy = velocity.y;
        mote.vz = velocity.z;
        return mote;
    }

    public MoteRecipe recipe() {
        return recipe;
    }

    public @Nullable FxAnchor anchor() {
        return anchor;
    }

    public boolean inView() {
        return anchor != null && anchor.inView();
    }

    public int pick() {
        return pick;
    }

    public int tint() {
        return tint;
    }

    void letGo() {
        // Pushes age to within 4 ticks of the end so the mote fades out quickly; it never makes
        // the mote younger.
        age = Math.max(age, life - 4);
    }

    boolean tick() {
        // The previous state is saved before any early return, so blending stays valid even on the
        // final tick.
        prevX = x;
        prevY = y;
        prevZ = z;
        prevRoll = roll;
        roll += spin;
        // Ends when age reaches life; a mote with life 2 ticks successfully only once.
        if (++age >= life) return false;
        if (anchor != null) {
            placeAnchored((float) age / life);
        } else {
            x += vx;
            y += vy;
            z += vz;
            double drag = drag(recipe.motion());
            vx *= drag;
            // Gravity is subtracted after drag is applied, so it is not damped in the tick it is
            // added.
            vy = vy * drag - recipe.gravity();
            vz *= drag;
        }
        return true;
    }

    public static double drag(Motion motion) {
        // BURST slows fastest, keeping 86% of its speed per tick against 96% for other motions;
        // after 10 ticks about 22% remains against about 66%.
        return motion == Motion.BURST ? 0.86 : 0.96;
    }

    private void placeAnchored(float t) {
        Vector3f offset;
        // GATHER spirals inward. Distance shrinks as (1-t)², so halfway through life it is a
        // quarter of radius, and the t² term speeds the turn near the end.
        if (recipe.motion() == Motion.GATHER) {
            float inward = 1 - t;
            float distance = radius * inward * inward;
            float turned = turnRate * age * 1.6f + t * t * 3.0f * Math.signum(turnRate);
            offset = new Vector3f(start).mul(distance).rotate(new Quaternionf().rotationAxis(turned, axis));
        } else {
            // Other anchored motions circle the axis, growing linearly to full radius over the
            // first fifth of life, and bob along the axis by a quarter of radius.
            float swell = Math.min(1.0f, t * 5f);
            Vector3f across = new Vector3f(start).cross(axis);
            // When start is nearly parallel to axis, their cross product collapses, so the x
            // direction is crossed with axis instead.
            if (across.lengthSquared() < 1.0e-4f) across.set(1, 0, 0).cross(axis);
            across.normalize();
            Vector3f other = new Vector3f(axis).cross(across).normalize();
            float angle = phase + turnRate * age;
            float bob = (float) Math.sin(age * 0.35f + phase) * radius * 0.25f;
            offset = across.mul((float) Math.cos(angle) * radius * swell)
                    .add(other.mul((float) Math.sin(angle) * radius * swell))
                    .add(new Vector3f(axis).mul(bob));
        }
        x = offset.x;
        y = offset.y;
        z = offset.z;
    }

    public float lifeFraction(float tickDelta) {
        // The clamp keeps render frames after the last tick from going past 1.
        return Mth.clamp((age + tickDelta) / life, 0f, 1f);
    }

    public float alpha(float tickDelta) {
        float t = lifeFraction(tickDelta);
        // GATHER fades in over the first 35% of life and the others over 12%; all fade out
        // linearly over the last 40%. At t=0.8, alpha is 0.5.
        float fadeIn = recipe.motion() == Motion.GATHER ? 0.35f : 0.12f;
        float in = Math.min(1f, t / fadeIn);
        float out = t < 0.6f ? 1f : 1f - (t - 0.6f) / 0.4f;
        return Mth.clamp(in * out, 0f, 1f);
    }

    public float drawnSize(float tickDelta) {
        float t = lifeFraction(tickDelta);
        return switch (recipe.motion()) {
            case GATHER -> size * (1f - 0.55f * t);
            // flips makes EMIT and BURST motes grow over their life instead of shrinking; a
            // flipped EMIT mote ends at 2.4 times its size.
            case EMIT -> recipe.flips() ? size * (1f + 1.4f * t) : size * (1f - 0.4f * t);
            case BURST -> recipe.flips() ? size * (1f + 0.8f * t) : size * (1f - 0.5f * t);
            case ORBIT, FALL -> size;
        };
    }

    public float roll(float tickDelta) {
        return Mth.lerp(tickDelta, prevRoll, roll);
    }

    public Vec3 offsetOrPosition(float tickDelta) {
        // For anchored motes this is an offset from the anchor; for free motes it is a world
        // position.
        return new Vec3(Mth.lerp(tickDelta, prevX, x), Mth.lerp(tickDelta, prevY, y), Mth.lerp(tickDelta, prevZ, z));
    }

    /**
     * Same rejection sampling as FxWorld.unit, giving evenly spread unit directions.
     */
    private static Vector3f randomUnit(Random random) {
        Vector3f v = new Vector3f();
        do {
            v.set(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1);
        } while (v.lengthSquared() < 1.0e-3f || v.lengthSquared() > 1.0f);
        return v.normalize();
    }
}
