package com.midadex.clean_combos.client.anim;

import com.midadex.clean_combos.combat.AttackSession;
import com.midadex.clean_combos.combat.PlannedSwing;
import com.midadex.clean_combos.combat.SwingGeometry;
import com.midadex.clean_combos.combat.SwingHand;
import com.midadex.clean_combos.config.CleanCombosConfig;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The blade as the attacker's own body clip draws it: the hand position and
 * the blade and edge directions in the world, sampled at a swing progress.
 */
public final class ClipBlade {

    /** The vanilla held-item arm pitch, -18 degrees. */
    private static final float VANILLA_HOLD_PITCH = (float) Math.toRadians(-18);

    /** Neck height above the feet, in model pixels. */
    private static final double NECK_PIXELS = 24;
    /** Blocks per model pixel. */
    private static final double MODEL_SCALE = 0.0625 * 15.0 / 16.0;
    private static final double STANDARD_HEIGHT = 1.8;

    /**
     * Held-item orientations used when the weapon's own display transform is
     * unavailable.
     */
    private static final Matrix3f DEFAULT_RIGHT_DISPLAY = new Matrix3f().rotationXYZ(0, -Mth.HALF_PI, 0.9599311F);
    /**
     * The mirror image of the right-hand orientation: the Y and Z angles are negated.
     */
    private static final Matrix3f DEFAULT_LEFT_DISPLAY = new Matrix3f().rotationXYZ(0, Mth.HALF_PI, -0.9599311F);

    private final PlannedSwing swing;
    private final BodyClip clip;
    private final KeyframeAnimation animation;
    private final boolean mirror;
    /** A mirrored two-handed swing is led by the left arm track. */
    private final boolean swapArms;
    private final boolean leadIsRight;
    private final Vector3f heldBlade;
    private final Vector3f heldEdge;
    private final Vec3 neck;
    private final SwingGeometry.Frame yawFrame;

    /** The blade as the attacker's model draws it this frame. */
    public record Pose(Vec3 hand, Vec3 blade, Vec3 edge) {
    }

    /**
     * NaN so that no progress value ever hits the cache before a pose is built.
     */
    private float cachedProgress = Float.NaN;
    private @Nullable Pose cached;

    private ClipBlade(PlannedSwing swing, BodyClip clip, KeyframeAnimation animation, boolean leadIsRight,
            Vector3f heldBlade, Vector3f heldEdge, Vec3 neck, SwingGeometry.Frame yawFrame) {
        this.swing = swing;
        this.clip = clip;
        this.animation = animation;
        this.mirror = BodyClip.mirrored(swing);
        this.swapArms = swapsArms(clip, swing);
        this.leadIsRight = leadIsRight;
        this.heldBlade = heldBlade;
        this.heldEdge = heldEdge;
        this.neck = neck;
        this.yawFrame = yawFrame;
    }

    /**
     * Whether the attacker's clip is what draws the blade: clip-only animation
     * is enabled and the swing's moveset has a clip.
     */
    public static boolean drives(PlannedSwing swing) {
        return CleanCombosConfig.get().clipOnlyAnimation
                && BodyClip.forMoveset(swing.profile().moveset()) != null;
    }

    /** Whether the swinging hand is the attacker's right arm. */
    public static boolean leadIsRight(LivingEntity attacker, PlannedSwing swing) {
        boolean mainIsRight = attacker.getMainArm() == HumanoidArm.RIGHT;
        // An off-hand swing leads with the arm opposite the main arm.
        return swing.hand() == SwingHand.OFF ? !mainIsRight : mainIsRight;
    }

    /**
     * A mirrored swing playing a two-handed clip swaps which arm track leads.
     */
    static boolean swapsArms(BodyClip clip, PlannedSwing swing) {
        return BodyClip.mirrored(swing) && clip.playsTwoHanded(swing);
    }

    /** The model arm the attack clip is mounted on. */
    static String leadTrack(boolean swapArms) {
        return swapArms ? "leftArm" : "rightArm";
    }

    /** The model arm that does not lead. */
    static String otherTrack(boolean swapArms) {
        return swapArms ? "rightArm" : "leftArm";
    }

    /**
     * The blade and edge read off the unreflected right arm track, then
     * mirrored across the model's X axis.
     */
    static Vector3f[] mirroredBlade(KeyframeAnimation animation, float tick, Vector3f heldBlade, Vector3f heldEdge) {
        // This always samples the right arm with no reflection; the X flip below does the
        // mirroring instead.
        var frame = armFrame(armTrack(animation, "rightArm", tick, false)[0]);
        // JOML transforms the vector in place, so the held directions are copied to keep the
        // fields unchanged across frames.
        Vector3f blade = frame.transform(new Vector3f(heldBlade));
        Vector3f edge = frame.transform(new Vector3f(heldEdge));
        // Mirror both directions across the model's X axis.
        blade.x = -blade.x;
        edge.x = -edge.x;
        return new Vector3f[]{blade, edge};
    }

    /**
     * The frame an arm renders in: the clip's bone rotation plus the vanilla
     * hold pitch, applied in ZYX order, then turned -90 degrees about X and
     * 180 degrees about Y into the held-item frame.
     */
    private static Matrix3f armFrame(Vector3f rotation) {
        // The copy keeps the sampled rotation from being changed by add.
        Vector3f angles = new Vector3f(rotation).add(VANILLA_HOLD_PITCH, 0, 0);
        return new Matrix3f().rotationZYX(angles.z, angles.y, angles.x).rotateX(-Mth.HALF_PI).rotateY(Mth.PI);
    }

    /**
     * Both tracks of an arm at one tick: the clip's bone rotation and
     * translation, reflected for mirrored play.
     */
    static Vector3f[] armTrack(KeyframeAnimation animation, String track, float tick, boolean reflect) {
        Vector3f rotation = ClipSampler.sample(animation, track, TransformType.ROTATION, tick);
        Vector3f position = ClipSampler.sample(animation, track, TransformType.POSITION, tick);
        if (reflect) {
            // Reflecting across the model's YZ plane keeps pitch but negates yaw and roll.
            // Position only flips its X.
            rotation.set(rotation.x, -rotation.y, -rotation.z);
            position.set(-position.x, position.y, position.z);
        }
        return new Vector3f[]{rotation, position};
    }

    /**
     * Null when the attacker's clip does not draw the blade or the clip has
     * not loaded.
     */
    public static @Nullable ClipBlade of(LivingEntity attacker, AttackSession session, float tickDelta) {
        PlannedSwing swing = session.swing();
        if (!ClipBlade.drives(swing)) {
            return null;
        }

        BodyClip clip = BodyClip.forMoveset(swing.profile().moveset());
        // Even with a clip present, its animation may still be unloaded, giving null.
        KeyframeAnimation animation = clip != null ? clip.animationFor(swing) : null;
        if (animation == null) {
            return null;
        }

        boolean leadIsRight = ClipBlade.leadIsRight(attacker, swing);
        var itemDisplay = SwingPoses.itemDisplay(swing.weapon(), attacker, !leadIsRight);
        // Used only when the weapon gives no display transform.
        Matrix3f fallback = leadIsRight ? DEFAULT_RIGHT_DISPLAY : DEFAULT_LEFT_DISPLAY;
        Vector3f heldBlade = itemDisplay != null ? itemDisplay.blade()
                : fallback.transform(new Vector3f(SwingPoses.ITEM_BLADE));
        Vector3f heldEdge = itemDisplay != null ? itemDisplay.edge()
                : fallback.transform(new Vector3f(SwingPoses.ITEM_EDGE));

        // The neck sits 24 model pixels up, scaled by the attacker's height against 1.8: 24 ×
        // 0.05859375 = 1.40625 blocks at height 1.8, and 0.703125 at height 0.9.
        double neckHeight = NECK_PIXELS * MODEL_SCALE * attacker.getBbHeight() / STANDARD_HEIGHT;
        Vec3 neck = attacker.getPosition(tickDelta).add(0, neckHeight, 0);
        var yawFrame = SwingGeometry.Frame.of(neck, session.facingYaw(attacker, tickDelta),
                session.facingPitch(attacker, tickDelta));
        return new ClipBlade(swing, clip, animation, leadIsRight, heldBlade, heldEdge, neck, yawFrame);
    }

    /**
     * The blade at a swing progress in [0, 1]; a repeated progress returns the
     * cached pose.
     */
    public Pose at(float progress) {
        // The cache matches only an exactly equal progress. Since cachedProgress starts as NaN,
        // which equals nothing, the first call always computes.
        if (cached != null && progress == cachedProgress) {
            return cached;
        }

        float tick = clip.attackTick(swing, elapsedAt(progress));
        Vector3f bodyRotation = ClipSampler.sample(animation, "body", TransformType.ROTATION, tick);
        if (mirror) {
            // The body is reflected the same way as the arm tracks, so mirrored play stays
            // consistent.
            bodyRotation.set(bodyRotation.x, -bodyRotation.y, -bodyRotation.z);
        }
        // Z, then Y, then X, matching the ZYX order armFrame uses for the arms.
        var body = new Quaternionf()
                .rotateZ(bodyRotation.z).rotateY(bodyRotation.y).rotateX(bodyRotation.x);

        // Hand position: the shoulder pivot plus the arm track's offset, then
        // down the arm through its frame.
        Vector3f[] arm = armTrack(animation, leadTrack(swapArms), tick, mirror);
        var frame = armFrame(arm[0]);

        // The shoulder pivot sits 5 pixels to the lead side and 2 down from the neck, offset by
        // the clip's arm translation.
        var shoulder = new Vector3f(leadIsRight ? -5 : 5, 2, 0).add(arm[1]);
        // The X sign follows the lead side, so the hand offset mirrors with the shoulder.
        var hand = frame.transform(new Vector3f(leadIsRight ? 1 : -1, 2, -10)).add(shoulder);

        // A mirrored two-handed swing reads the blade off the mirrored right arm.
        var blade = swapArms ? mirroredBlade(animation, tick, heldBlade, heldEdge) : new Vector3f[]{
                frame.transform(new Vector3f(heldBlade)),
                frame.transform(new Vector3f(heldEdge))
        };
        // The hand is scaled from model pixels to blocks only after rotation, then anchored at the
        // neck.
        Vec3 handWorld = neck.add(toWorld(hand, body).scale(MODEL_SCALE));
        // Blade and edge are directions and are normalized; the hand is a position and is not.
        cached = new Pose(handWorld, toWorld(blade[0], body).normalize(), toWorld(blade[1], body).normalize());
        cachedProgress = progress;
        return cached;
    }

    /**
     * A model-space vector in the world: flipped to player space as
     * (-x, -y, +z), turned by the body rotation, and expressed in the
     * attacker's facing frame.
     */
    private Vec3 toWorld(Vector3f model, Quaternionf body) {
        var local = body.transform(new Vector3f(-model.x, -model.y, model.z));
        // Local -Z is treated as forward, X as right and Y as up.
        double forward = -local.z;
        double right = local.x;
        double up = local.y;
        return yawFrame.forward().scale(forward)
                .add(yawFrame.right().scale(right))
                .add(yawFrame.up().scale(up));
    }

    /**
     * Maps swing progress onto elapsed attack ticks across the strike window.
     * The fraction of the window is the inverse of smoothstep at the progress.
     */
    private float elapsedAt(float progress) {
        int wind = swing.effectiveWindupTicks();
        float start = SwingGeometry.strikeStart(wind);
        float end = SwingGeometry.strikeEnd(wind);
        // The clamp keeps 1 − 2p inside [-1, 1]; outside that range asin returns NaN and the tick
        // would be NaN.
        float p = Mth.clamp(progress, 0, 1);
        // Inverse of smoothstep 3u² − 2u³ = p. Worked values: p = 0 gives u = 0.5 − sin(π/6) = 0;
        // p = 0.5 gives u = 0.5; p = 1 gives u = 1.
        float u = 0.5F - (float) Math.sin(Math.asin(1 - 2 * p) / 3);
        return start + u * (end - start);
    }
}
