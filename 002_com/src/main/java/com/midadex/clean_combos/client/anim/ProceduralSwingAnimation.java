package com.midadex.clean_combos.client.anim;

import com.midadex.clean_combos.client.ClientCombat;
import com.midadex.clean_combos.combat.AttackSession;
import com.midadex.clean_combos.combat.Moveset;
import com.midadex.clean_combos.combat.Movesets;
import com.midadex.clean_combos.combat.PlannedSwing;
import com.midadex.clean_combos.combat.SwingGeometry;
import com.midadex.clean_combos.combat.SwingHand;
import com.midadex.clean_combos.config.CleanCombosClientConfig;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Procedural swing layer: lead and supporting arm poses, weapon pivoting from the
 * blade/edge model points, torso yaw and the body clips layered underneath.
 */
public final class ProceduralSwingAnimation implements IAnimation {

    /** The full-body bones an attack clip may drive: body, head and both legs. */
    private static final String[] CLIP_BONES = {"body", "head", "rightLeg", "leftLeg"};

    /** Both arms, reset alongside the clip bones every frame. */
    private static final String[] ARM_BONES = {"rightArm", "leftArm"};

    /**
     * First person with both arms and the held items shown.
     */
    private static final FirstPersonConfiguration FIRST_PERSON =
            new FirstPersonConfiguration(true, true, true, true);
    /** First person with the arms hidden and only the held items shown. */
    private static final FirstPersonConfiguration FIRST_PERSON_ITEMS_ONLY =
            new FirstPersonConfiguration(false, false, true, true);

    // Clip-lunge settle-window tick constants (playerAnim frame units; see sampleClips).
    /** Minimum frames after the lunge before the settle window may end. */
    private static final float LUNGE_MIN_SETTLE_TICKS = 4f;

    /** Normalized start of the settle window within [afterLunge, settleEnd]. */
    private static final float LUNGE_ENVELOPE_START = 0.6f;

    /** Frames over which the lunge clip blends in at the start of the swing. */
    private static final float LUNGE_BLEND_IN_TICKS = 2f;

    private final AbstractClientPlayer player;

    private boolean posing;

    private boolean clipOnly;

    private boolean mirrorItem;

    private boolean posesItem;

    private float armWeight;

    private float legWeight;

    private SwingPoses.Pose leadPose = new SwingPoses.Pose(0, 0, 0);

    @Nullable
    private SwingPoses.Pose supportPose;

    private float torsoYaw;

    private String leadBone = "rightArm";

    private String supportBone = "leftArm";

    private String leadItemBone = "rightItem";

    @Nullable
    private String freeArmBone;

    @Nullable
    private Vector3f bladeModel;

    @Nullable
    private Vector3f edgeModel;

    @Nullable
    private SwingPoses.ItemDisplay itemDisplay;

    @Nullable
    private Quaternionf itemRotation;

    /** Diagnostic: last hilt offset applied to the item bone position, shown by debugLine. */
    @Nullable
    private Vector3f lastItemOffset;

    /** Lead-arm pose applied this frame. */
    @Nullable
    private SwingPoses.Pose appliedLead;

    private final Map<String, Vector3f> clipRotation = new HashMap<>();

    private final Map<String, Vector3f> clipPosition = new HashMap<>();

    /** Weak both ways: the layer holds its player, and the player's animation stack holds the layer. */
    private static final Map<AbstractClientPlayer, WeakReference<ProceduralSwingAnimation>> LAYERS =
            new WeakHashMap<>();

    public ProceduralSwingAnimation(AbstractClientPlayer player) {
        this.player = player;
        // A later layer built for the same player replaces this entry.
        LAYERS.put(player, new WeakReference<>(this));
    }

    /** The layer registered for a player, if any. */
    @Nullable
    public static ProceduralSwingAnimation layerFor(AbstractClientPlayer player) {
        WeakReference<ProceduralSwingAnimation> layer = LAYERS.get(player);
        return layer == null ? null : layer.get();
    }

    @Override
    public boolean isActive() {
        return ClientCombat.sessionFor(player) != null;
    }

    @Override
    public void setupAnim(float tickDelta) {
        AttackSession session = ClientCombat.sessionFor(player);
        // With posing false, get3DTransform returns every value unchanged.
        if (session == null) {
            posing = false;
            return;
        }
        PlannedSwing swing = session.swing();
        Moveset.PoseFamily family = swing.profile().moveset().poseFamily;
        float elapsed = session.elapsed(tickDelta);
        float pitch = session.facingPitch(player, tickDelta);
        SwingGeometry.Sample sample = SwingGeometry.sample(swing, elapsed);

        boolean mainRight = player.getMainArm() == HumanoidArm.RIGHT;
        // An off-hand swing leads with the arm opposite the main arm. For example, a left-handed
        // player's off-hand swing leads with the right arm.
        boolean leadRight = swing.hand() == SwingHand.OFF ? !mainRight : mainRight;
        leadBone = leadRight ? "rightArm" : "leftArm";
        supportBone = leadRight ? "leftArm" : "rightArm";
        // A two-handed swing uses both arms, so there is no free arm for the clip to drive.
        freeArmBone = swing.hand() == SwingHand.BOTH ? null : supportBone;
        clipOnly = ClipBlade.drives(swing);
        // Punches pose the arms but leave the item bone untouched.
        posesItem = family != Moveset.PoseFamily.PUNCH;

        // This must run after clipOnly, leadBone, supportBone and freeArmBone are set, because
        // addClip reads them to route the arm tracks.
        float legClip = sampleClips(swing, elapsed, sample.weight());
        legWeight = legClip;
        armWeight = sample.weight();

        // The procedural yaw fades out as the clip weight rises. Clip-only swings get their torso
        // motion entirely from the clip.
        torsoYaw = clipOnly ? 0f : SwingPoses.torsoYaw(family, swing.step(), sample.progress(),
                pitch, leadRight) * (1f - legClip);
        // This mutates the body entry in place, so the body bone's rotation delta and the trunk
        // handed to the lead-arm, blade and edge poses all include the torso yaw. It relies on
        // sampleClips having just put a fresh vector under "body".
        Vector3f trunk = clipRotation.get("body");
        trunk.y += torsoYaw * armWeight;

        leadPose = SwingPoses.leadArm(family, swing.step(), sample.progress(), pitch, trunk);
        leadItemBone = leadRight ? "rightItem" : "leftItem";
        bladeModel = SwingPoses.bladeModel(family, swing.step(), sample.progress(), pitch,
                trunk);
        edgeModel = SwingPoses.edgeModel(family, swing.step(), sample.progress(), pitch,
                trunk);
        itemDisplay = SwingPoses.itemDisplay(swing.weapon(), player, !leadRight);

        // Mirrored clip swings take the blade from the clip at this swing's tick
        // instead of the geometric sweep.
        BodyClip body = BodyClip.forMoveset(swing.profile().moveset());
        mirrorItem = clipOnly && body != null && itemDisplay != null
                && ClipBlade.swapsArms(body, swing);
        KeyframeAnimation bodyAnim = mirrorItem ? body.animationFor(swing) : null;
        if (bodyAnim != null) {
            Vector3f[] mirrored = ClipBlade.mirroredBlade(bodyAnim,
                    body.attackTick(swing, elapsed), itemDisplay.blade(), itemDisplay.edge());
            bladeModel = mirrored[0];
            edgeModel = mirrored[1];
        } else {
            // Without a clip animation there is no mirrored blade, so the geometric blade and edge
            // from above stay in use.
            mirrorItem = false;
        }

        // Both are cleared every frame so the cached item rotation is rebuilt from this frame's
        // lead pose rather than last frame's.
        appliedLead = null;
        itemRotation = null;

        supportPose = swing.hand() == SwingHand.BOTH
                ? SwingPoses.supportArm(leadPose, leadRight) : null;
        posing = true;
    }

    /**
     * Samples the lunge and attack clips into the per-bone offsets and returns the
     * stronger of the two clip weights.
     */
    private float sampleClips(PlannedSwing swing, float elapsed, float swingWeight) {
        // These are fresh zero vectors each frame because addClip accumulates into them.
        // get3DTransform also expects every listed bone to have an entry.
        for (String bone : CLIP_BONES) {
            clipRotation.put(bone, new Vector3f());
            clipPosition.put(bone, new Vector3f());
        }
        for (String bone : ARM_BONES) {
            clipRotation.put(bone, new Vector3f());
            clipPosition.put(bone, new Vector3f());
        }
        boolean mirror = BodyClip.mirrored(swing);
        float lungeWeight = 0f;
        int windupTicks = swing.effectiveWindupTicks();
        if (swing.approached()) {
            int afterLunge = swing.lungeTicks();
            float swingEnd = windupTicks + swing.effectiveRecoveryTotalTicks();
            // Settle window ends at the strike, but no earlier than a few frames past the
            // lunge and no later than just before the swing ends.
            float settleEnd = Math.min(Math.max(SwingGeometry.strikeEnd(windupTicks),
                    afterLunge + LUNGE_MIN_SETTLE_TICKS), swingEnd - 0.5f);
            float settleStart = Mth.lerp(LUNGE_ENVELOPE_START, afterLunge, settleEnd);
            // Example: afterLunge 4 and settleEnd 10 give settleStart 7.6 and a divisor of 2.4, so
            // the weight falls from 1 at tick 7.6 to 0 at tick 10. The 0.5 floor keeps a collapsed
            // or inverted window from dividing by zero or flipping sign.
            lungeWeight = 1f - smoothstep((elapsed - settleStart)
                    / Math.max(0.5f, (1f - LUNGE_ENVELOPE_START) * (settleEnd - afterLunge)));
            // Blend the lunge in over the first ticks of the swing.
            lungeWeight *= smoothstep(elapsed / LUNGE_BLEND_IN_TICKS);
            addClip(BodyClip.LUNGE.animation(),
                    BodyClip.LUNGE.lungeTick(elapsed, afterLunge, settleEnd),
                    lungeWeight, mirror, false);
        }
        BodyClip body = BodyClip.forMoveset(swing.profile().moveset());
        float attackWeight = 0f;
        if (body != null) {
            attackWeight = swingWeight;
            addClip(body.animationFor(swing), body.attackTick(swing, elapsed),
                    attackWeight, mirror, ClipBlade.swapsArms(body, swing));
        }
        // The legs follow whichever clip currently dominates.
        return Math.max(attackWeight, lungeWeight);
    }

    /**
     * Adds one clip's sample at the given weight: the body bones, plus both arms for
     * clip-driven swings or the free arm otherwise.
     */
    private void addClip(@Nullable KeyframeAnimation clip, float tick, float weight,
            boolean mirror, boolean swapArms) {
        // A missing clip or zero weight adds nothing and leaves the bones at their zeroed values.
        if (clip == null || weight <= 0f) {
            return;
        }
        for (String bone : CLIP_BONES) {
            String sourceBone = mirror ? mirrorBone(bone) : bone;
            Vector3f rotation = ClipSampler.sample(clip, sourceBone,
                    TransformType.ROTATION, tick);
            Vector3f offset = ClipSampler.sample(clip, sourceBone,
                    TransformType.POSITION, tick);
            // Mirroring across the body's midline negates yaw and roll and the sideways offset.
            // The source leg was already swapped above.
            if (mirror) {
                rotation.set(rotation.x, -rotation.y, -rotation.z);
                offset.set(-offset.x, offset.y, offset.z);
            }
            clipRotation.get(bone).fma(weight, rotation);
            clipPosition.get(bone).fma(weight, offset);
        }
        if (clipOnly) {
            Vector3f[] lead = ClipBlade.armTrack(clip, ClipBlade.leadTrack(swapArms),
                    tick, mirror);
            Vector3f[] other = ClipBlade.armTrack(clip, ClipBlade.otherTrack(swapArms),
                    tick, mirror);
            clipRotation.get(leadBone).fma(weight, lead[0]);
            clipPosition.get(leadBone).fma(weight, lead[1]);
            clipRotation.get(supportBone).fma(weight, other[0]);
            clipPosition.get(supportBone).fma(weight, other[1]);
        } else if (freeArmBone != null) {
            // The clip's left arm drives the free arm, mirrored when it is the right one.
            Vector3f rotation = ClipSampler.sample(clip, "leftArm",
                    TransformType.ROTATION, tick);
            Vector3f offset = ClipSampler.sample(clip, "leftArm",
                    TransformType.POSITION, tick);
            if (freeArmBone.equals("rightArm")) {
                rotation.set(rotation.x, -rotation.y, -rotation.z);
                offset.set(-offset.x, offset.y, offset.z);
            }
            clipRotation.get(freeArmBone).fma(weight, rotation);
            clipPosition.get(freeArmBone).fma(weight, offset);
        }
    }

    private static float smoothstep(float value) {
        float clamped = Mth.clamp(value, 0f, 1f);
        return clamped * clamped * (3f - 2f * clamped);
    }

    /** Lateral mirror of a bone key: swap left/right leg bones, other bones stay. */
    private static String mirrorBone(String bone) {
        // Only the leg bones swap. Body and head map to themselves, and the arms are mirrored
        // separately.
        return switch (bone) {
            case "leftLeg" -> "rightLeg";
            case "rightLeg" -> "leftLeg";
            default -> bone;
        };
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta,
            Vec3f value0) {
        if (!posing) {
            return value0;
        }
        // Clip-only swings skip the procedural arm and item poses entirely and take the clip
        // overlay below.
        if (type == TransformType.ROTATION && !clipOnly) {
            SwingPoses.Pose vanilla = new SwingPoses.Pose(value0.getX(), value0.getY(),
                    value0.getZ());
            if (modelName.equals(leadBone)) {
                appliedLead = SwingPoses.blend(vanilla, leadPose, armWeight);
                return toVec(appliedLead);
            }
            if (posesItem && modelName.equals(leadItemBone)) {
                Quaternionf rotation = leadItemRotation();
                // Without blade, edge or display data the item keeps its vanilla rotation.
                if (rotation == null) {
                    return value0;
                }
                Vector3f euler = new Matrix3f().set(rotation)
                        .getEulerAnglesZYX(new Vector3f());
                return new Vec3f(euler.x, euler.y, euler.z);
            }
            if (supportPose != null && modelName.equals(supportBone)) {
                return toVec(SwingPoses.blend(vanilla, supportPose, armWeight));
            }
        }
        // Shift the item so it rotates about its grip rather than its origin.
        if (type == TransformType.POSITION && !clipOnly && posesItem
                && modelName.equals(leadItemBone)) {
            Quaternionf rotation = leadItemRotation();
            if (rotation == null || itemDisplay == null) {
                return value0;
            }
            Vector3f pivot = SwingPoses.gripPivotOffset(rotation, itemDisplay);
            lastItemOffset = pivot;
            return new Vec3f(value0.getX() + pivot.x, value0.getY() + pivot.y,
                    value0.getZ() + pivot.z);
        }
        // mirrorItem is only set for clip-only swings, so the procedural branches above never run
        // alongside it.
        if (mirrorItem) {
            Vec3f mirrored = mirroredItemTransform(modelName, type, value0);
            if (mirrored != null) {
                return mirrored;
            }
        }
        // Legs crossfade from the vanilla pose into the clip by the leg weight.
        if (type == TransformType.ROTATION
                && (modelName.equals("rightLeg") || modelName.equals("leftLeg"))) {
            Vector3f clipped = clipRotation.get(modelName);
            // The clip rotation is already weighted, so only the vanilla part is scaled down. At
            // legWeight 1 the leg follows the clip alone.
            float keep = 1f - legWeight;
            return new Vec3f(value0.getX() * keep + clipped.x,
                    value0.getY() * keep + clipped.y, value0.getZ() * keep + clipped.z);
        }
        // Bones without a clip entry and transform types other than rotation and position pass
        // through unchanged.
        Vector3f delta = switch (type) {
            case ROTATION -> clipRotation.get(modelName);
            case POSITION -> clipPosition.get(modelName);
            default -> null;
        };
        if (delta == null) {
            return value0;
        }
        return new Vec3f(value0.getX() + delta.x, value0.getY() + delta.y,
                value0.getZ() + delta.z);
    }

    /**
     * Lead-arm and item transforms for a mirrored clip swing: the lead arm gets the clip's
     * arm delta on top of the live rotation, the item follows the clip's blade. Null falls
     * back to the normal overlay.
     */
    @Nullable
    private Vec3f mirroredItemTransform(String modelName, TransformType type, Vec3f value0) {
        if (type == TransformType.ROTATION && modelName.equals(leadBone)) {
            Vector3f delta = clipRotation.get(leadBone);
            // The clip's arm delta is added to the live rotation instead of being blended by the
            // arm weight.
            appliedLead = new SwingPoses.Pose(value0.getX() + delta.x,
                    value0.getY() + delta.y, value0.getZ() + delta.z);
            return toVec(appliedLead);
        }
        if (!modelName.equals(leadItemBone)) {
            return null;
        }
        Quaternionf rotation = leadItemRotation();
        if (rotation == null || itemDisplay == null) {
            // This returns the unchanged value rather than null, so the normal overlay is also
            // skipped for the item bone.
            return value0;
        }
        if (type == TransformType.ROTATION) {
            Vector3f euler = new Matrix3f().set(rotation)
                    .getEulerAnglesZYX(new Vector3f());
            return new Vec3f(euler.x, euler.y, euler.z);
        }
        if (type == TransformType.POSITION) {
            Vector3f pivot = SwingPoses.gripPivotOffset(rotation, itemDisplay);
            lastItemOffset = pivot;
            return new Vec3f(value0.getX() + pivot.x, value0.getY() + pivot.y,
                    value0.getZ() + pivot.z);
        }
        // Other transform types of the item bone fall through to the normal clip overlay.
        return null;
    }

    /**
     * Item rotation aiming the blade from the applied lead-arm pose, eased in by the arm
     * weight. Cached until the next setupAnim.
     */
    @Nullable
    private Quaternionf leadItemRotation() {
        // The rotation is computed once per frame and shared by the rotation and position queries
        // of the item bone.
        if (itemRotation != null) {
            return itemRotation;
        }
        if (bladeModel == null || edgeModel == null || itemDisplay == null) {
            return null;
        }
        Vector3f euler = SwingPoses.itemRotation(bladeModel, edgeModel,
                appliedLead != null ? appliedLead : leadPose, itemDisplay);
        if (euler == null) {
            return null;
        }
        // Slerping from identity eases the item in with the arm. At armWeight 0 the item keeps no
        // extra rotation, and at 1 it gets the full aim.
        itemRotation = new Quaternionf().slerp(
                new Quaternionf().rotateZYX(euler.z, euler.y, euler.x), armWeight);
        return itemRotation;
    }

    @Override
    public FirstPersonMode getFirstPersonMode(float tickDelta) {
        // While a session runs, first person renders the third-person model so the posed arms and
        // item show.
        return ClientCombat.sessionFor(player) != null
                ? FirstPersonMode.THIRD_PERSON_MODEL : FirstPersonMode.NONE;
    }

    @Override
    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        AttackSession session = ClientCombat.sessionFor(player);
        boolean punch = session != null
                && Movesets.detect(session.swing().weapon()) == Moveset.FIST;
        // Fists always show the arms, since there is no item to show instead.
        return punch || CleanCombosClientConfig.get().firstPersonArms
                ? FIRST_PERSON : FIRST_PERSON_ITEMS_ONLY;
    }

    /** Diagnostic summary of the lead item bone state. */
    public String debugLine() {
        return String.format("item bone %s: display %s, rotation %s, hilt offset %s px",
                leadItemBone,
                itemDisplay != null ? "ok" : "none (built-in/empty)",
                itemRotation != null ? "set" : "unset",
                lastItemOffset != null
                        ? String.format("(%.2f, %.2f, %.2f)",
                                lastItemOffset.x, lastItemOffset.y, lastItemOffset.z)
                        : "never applied");
    }

    private static Vec3f toVec(SwingPoses.Pose pose) {
        return new Vec3f(pose.pitch(), pose.yaw(), pose.roll());
    }
}
