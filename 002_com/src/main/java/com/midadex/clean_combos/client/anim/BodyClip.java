package com.midadex.clean_combos.client.anim;

import com.midadex.clean_combos.combat.Grip;
import com.midadex.clean_combos.combat.Moveset;
import com.midadex.clean_combos.combat.PlannedSwing;
import com.midadex.clean_combos.combat.SwingGeometry;
import com.midadex.clean_combos.combat.SwingSide;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Full-body timing for a clipped attack: which clip to play and how attack time
 * maps onto the clip's own ticks. Four knots — wind-up, centre,
 * follow-through, end — split the clip into the segments that attack time is
 * mapped across.
 */
public enum BodyClip {

    SWING("swing_left_to_right", "swing_left_to_right_2h", 0.375F, 0.506F, 0.75F, 1.0F),
    SLAM("slam_left_to_right", null, 0.625F, 0.672F, 0.75F, 1.0F),
    THRUST("thrust_left_to_right", "thrust_left_to_right_2h", 0.375F, 0.75F, 0.875F, 1.0F),
    UNARMED("unarmed_left_to_right", null, 0.333F, 0.375F, 0.708F, 1.0F),
    LUNGE("lunge_left_to_right", null, 0.25F, 0.25F, 0.25F, 0.5F);

    /** Converts the knot times, given in seconds, to clip ticks. */
    private static final float TICKS_PER_SECOND = 20F;

    private final ResourceLocation id;
    private final @Nullable ResourceLocation twoHandedId;
    /** Clip tick of the wound-up pose. */
    private final float woundUp;
    private final float centre;
    private final float followThrough;
    private final float end;

    BodyClip(String id, @Nullable String twoHandedId, float woundUp, float centre, float followThrough, float end) {
        this.id = ResourceLocation.fromNamespaceAndPath("clean_combos", id);
        this.twoHandedId = twoHandedId != null
                ? ResourceLocation.fromNamespaceAndPath("clean_combos", twoHandedId) : null;
        this.woundUp = woundUp * TICKS_PER_SECOND;
        this.centre = centre * TICKS_PER_SECOND;
        this.followThrough = followThrough * TICKS_PER_SECOND;
        this.end = end * TICKS_PER_SECOND;
    }

    /** The one-handed clip, or null when it has not loaded. */
    public @Nullable KeyframeAnimation animation() {
        return lookup(id);
    }

    /**
     * The clip a swing actually plays. A two-handed plan takes the two-handed
     * clip, but only once it has loaded, so a pack that lacks it keeps the
     * one-handed clip.
     */
    public @Nullable KeyframeAnimation animationFor(PlannedSwing swing) {
        var twoHanded = playsTwoHanded(swing) ? lookup(twoHandedId) : null;
        return twoHanded != null ? twoHanded : animation();
    }

    /**
     * Whether the swing plays its distinct two-handed clip.
     */
    public boolean playsTwoHanded(PlannedSwing swing) {
        return swing.grip() == Grip.TWO_HANDED && twoHandedId != null && lookup(twoHandedId) != null;
    }

    private static @Nullable KeyframeAnimation lookup(@Nullable ResourceLocation id) {
        var playable = id != null ? PlayerAnimationRegistry.getAnimation(id) : null;
        return playable instanceof KeyframeAnimation keyframes ? keyframes : null;
    }

    /** The clip for a moveset. */
    public static @Nullable BodyClip forMoveset(Moveset moveset) {
        return switch (moveset) {
            case SWING -> SWING;
            case CHOP, AERIAL -> SLAM;
            case THRUST -> THRUST;
            case FIST -> UNARMED;
        };
    }

    /** Whether the swing runs the clip's mirrored variant of the motion. */
    public static boolean mirrored(PlannedSwing swing) {
        return swing.step().side() == SwingSide.RIGHT;
    }

    /**
     * Clip tick to sample at {@code progress} elapsed attack ticks.
     *
     * Each segment between the knots is mapped linearly: up to the strike start
     * onto the wind-up, then to the end of the wind-up onto the centre, then to
     * the strike end onto the follow-through, and the rest of the recovery onto
     * the end of the clip.
     */
    public float attackTick(PlannedSwing swing, float progress) {
        int wind = swing.effectiveWindupTicks();
        float total = wind + swing.effectiveRecoveryTotalTicks();
        float strikeStart = SwingGeometry.strikeStart(wind);
        float strikeEnd = Math.min(SwingGeometry.strikeEnd(wind), total - 0.01F);

        if (progress <= strikeStart) {
            return remap(progress, 0, strikeStart, 0, woundUp);
        }
        if (progress <= wind) {
            return remap(progress, strikeStart, wind, woundUp, centre);
        }
        if (progress <= strikeEnd) {
            return remap(progress, wind, strikeEnd, centre, followThrough);
        }
        return remap(progress, strikeEnd, total, followThrough, end);
    }

    /**
     * Lunge clip tick to play: the push runs up to the wound-up knot, the
     * settle runs on to the end of the clip.
     */
    public float lungeTick(float elapsed, int pushTicks, float settleBy) {
        if (elapsed <= pushTicks) {
            return remap(elapsed, 0, pushTicks, 0, woundUp);
        }
        return remap(elapsed, pushTicks, Math.max(settleBy, pushTicks + 1F), woundUp, end);
    }

    private static float remap(float value, float p0, float p1, float v0, float v1) {
        if (p1 - p0 < 0.0001F) {
            return v1;
        }
        return Mth.lerp(Mth.clamp((value - p0) / (p1 - p0), 0F, 1F), v0, v1);
    }

}
