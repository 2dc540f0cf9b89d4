package com.midadex.clean_combos.client.anim;

import com.midadex.clean_combos.client.ClientCombat;
import com.midadex.clean_combos.combat.Grip;
import com.midadex.clean_combos.combat.SwingPlanner;
import com.midadex.clean_combos.config.CleanCombosClientConfig;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Grip-specific idle poses: the body holding its weapon ready rather than the
 * vanilla arm-hang, sampled from clips at their first tick.
 *
 * <p>The stance fades in while the player stands still shortly after an
 * attack, and fades out when they move, stop fighting or start a swing.
 * Left-handed players get the stance mirrored.
 */
public final class IdleStanceAnimation implements IAnimation {

    /** The bones the stance clips are sampled for; anything else passes through. */
    private static final String[] BONES = {"body", "head", "rightArm", "leftArm", "rightLeg", "leftLeg", "torso"};

    /** Arms and items shown in first person. */
    private static final FirstPersonConfiguration ARMS_AND_ITEMS = new FirstPersonConfiguration(true, true, true, true);
    /** Arms hidden, items shown in first person. */
    private static final FirstPersonConfiguration ITEMS_ONLY = new FirstPersonConfiguration(false, false, true, true);

    /** Ticks to fade the stance in or out. */
    private static final float BLEND_TICKS = 6;
    /** Ticks to fade the stance out while a swing is winding up. */
    private static final float ATTACK_CLEAR_TICKS = 2;
    /** How long after the last attack the player still counts as in combat. */
    private static final int COMBAT_TICKS = 80;
    /** Walk animation speed below which the player counts as standing still. */
    private static final float STILL_LIMB_SPEED = 0.05F;

    private enum Stance {
        TWO_HANDED("idle_2h"),
        ONE_HANDED("idle_1h"),
        DUAL_WIELD("idle_dualwield"),
        UNARMED("idle_unarmed");

        final ResourceLocation id;

        Stance(String id) {
            this.id = ResourceLocation.fromNamespaceAndPath("clean_combos", id);
        }
    }

    private final AbstractClientPlayer player;

    // Per-frame bone offsets, already scaled by the fade weight.
    private final Map<String, Vector3f> rotation = new HashMap<>();
    private final Map<String, Vector3f> position = new HashMap<>();
    /** The stance currently being faded in, if any. */
    private @Nullable Stance shown;
    private float weight, prevWeight;
    private float frameWeight;
    /** Seeded far in the past so a new layer does not start in combat. */
    private int lastAttackAge = Integer.MIN_VALUE / 2;
    /**
     * tickCount is never MIN_VALUE, so the first evaluate always runs.
     */
    private int lastEvaluatedAge = Integer.MIN_VALUE;
    /** The stance waiting to be faded in. */
    private @Nullable Stance wanted;
    /** The stance in force this combat, or null out of combat. */
    private @Nullable Stance combat;
    /** A swing is winding up: the fade out runs faster. */
    private boolean attacking;

    public IdleStanceAnimation(AbstractClientPlayer player) {
        this.player = player;
    }

    /**
     * Active while the stance is faded in or fading, wanted, or in force for
     * the current combat.
     */
    public boolean isActive() {
        // Evaluating here keeps the state current even when this is queried before tick runs.
        evaluate();
        return weight > 0 || prevWeight > 0 || wanted != null || combat != null;
    }

    public void tick() {
        evaluate();
        // The previous weight is kept so setupAnim can interpolate between ticks.
        prevWeight = weight;
        if (wanted != null && wanted == shown) {
            // Rises by 1/6 per tick, reaching full weight in 6 ticks.
            weight = Math.min(1, weight + 1 / BLEND_TICKS);
        } else {
            // Fade the shown stance out before switching to the wanted one.
            float fadeTicks = attacking ? ATTACK_CLEAR_TICKS : BLEND_TICKS;
            // During a windup this falls by 1/2 per tick, clearing in 2 ticks instead of 6.
            weight = Math.max(0, weight - 1 / fadeTicks);
            // The shown stance changes only once fully faded, so two stances never blend; a null
            // wanted leaves nothing shown.
            if (weight <= 0) {
                shown = wanted;
            }
        }
    }

    @SuppressWarnings("DataFlowIssue")
    private void evaluate() {
        // Evaluated at most once per player tick.
        if (player.tickCount == lastEvaluatedAge) {
            return;
        }
        lastEvaluatedAge = player.tickCount;
        var session = ClientCombat.sessionFor(player);
        if (session != null) {
            // Every tick with an active session restarts the combat window.
            lastAttackAge = player.tickCount;
        }
        // Only until the swing has struck.
        attacking = session != null && !session.hasStruck();
        // 80 ticks, four seconds at twenty ticks per second, after the last tick with a session.
        boolean inCombat = player.tickCount - lastAttackAge <= COMBAT_TICKS;

        boolean still = player.walkAnimation.speed() < STILL_LIMB_SPEED
                && player.onGround()
                && !player.isShiftKeyDown()
                && !player.isUsingItem()
                && !player.isPassenger()
                && !player.isSwimming()
                && !player.isFallFlying()
                && !player.isSleeping()
                && !player.isSpectator()
                && !attacking;

        // The combat stance is kept even while moving, so the layer stays active; it is only
        // wanted while standing still.
        combat = CleanCombosClientConfig.get().idleStances && inCombat ? stanceFor() : null;
        wanted = still ? combat : null;
    }

    /**
     * The stance this loadout takes, or null when the hands are unknown or the
     * main hand is empty.
     */
    private @Nullable Stance stanceFor() {
        var hands = SwingPlanner.hands(player);
        if (hands == null || player.getMainHandItem().isEmpty()) {
            return null;
        }
        if (hands.main().isFist()) {
            return Stance.UNARMED;
        }
        return hands.grip() == Grip.TWO_HANDED ? Stance.TWO_HANDED
                : hands.grip() == Grip.DUAL_WIELD ? Stance.DUAL_WIELD : Stance.ONE_HANDED;
    }

    public void setupAnim(float tickDelta) {
        float w = Mth.lerp(tickDelta, prevWeight, weight);
        // Smoothstep of the interpolated weight: w = 1/6 gives about 0.074, and w = 0.5 gives 0.5.
        frameWeight = w * w * (3 - 2 * w);

        rotation.clear();
        position.clear();
        var stance = shown;
        // The registry may return nothing or a non-keyframe animation; both fall back to
        // pass-through.
        var animation = stance != null && frameWeight > 0
                && PlayerAnimationRegistry.getAnimation(stance.id) instanceof KeyframeAnimation k
                ? k : null;
        if (animation == null) {
            // No stance or no clip: get3DTransform passes every bone through.
            frameWeight = 0;
            return;
        }

        boolean mirror = player.getMainArm() == HumanoidArm.LEFT;
        for (String bone : BONES) {
            // Left-handed play reads the opposite-side bone, then reflects it.
            String source = mirror ? mirrorBone(bone) : bone;
            // Stances are static poses, read at tick 0.
            var rot = ClipSampler.sample(animation, source, TransformType.ROTATION, 0);
            var pos = ClipSampler.sample(animation, source, TransformType.POSITION, 0);
            if (mirror) {
                rot.set(rot.x, -rot.y, -rot.z);
                pos.set(-pos.x, pos.y, pos.z);
            }
            // mul scales the sampled vector in place, so the maps hold weighted offsets.
            rotation.put(bone, rot.mul(frameWeight));
            position.put(bone, pos.mul(frameWeight));
        }
    }

    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        // Bones without a sampled offset keep their incoming value.
        if (frameWeight <= 0) {
            return value0;
        }
        var offset = switch (type) {
            case ROTATION -> rotation.get(modelName);
            case POSITION -> position.get(modelName);
            // Any other transform type passes through.
            default -> null;
        };
        if (offset == null) {
            return value0;
        }
        // The offset is added to the incoming value, layering the stance on top of other
        // animation.
        return new Vec3f(
                value0.getX() + offset.x,
                value0.getY() + offset.y,
                value0.getZ() + offset.z);
    }

    @Override
    public FirstPersonMode getFirstPersonMode(float tickDelta) {
        // Render the model in first person while in combat or while a shown
        // stance still has weight.
        if (combat == null && (shown == null || !(weight > 0 || prevWeight > 0))) {
            return FirstPersonMode.NONE;
        }
        return FirstPersonMode.THIRD_PERSON_MODEL;
    }

    @Override
    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) {
        // Unarmed stances always show the arms; otherwise the config decides.
        return shown == Stance.UNARMED || combat == Stance.UNARMED
                || CleanCombosClientConfig.get().firstPersonArms
                ? ARMS_AND_ITEMS : ITEMS_ONLY;
    }

    /** Maps a model part to its opposite-side counterpart for mirrored (left-handed) play. */
    private static String mirrorBone(String bone) {
        return switch (bone) {
            case "rightArm" -> "leftArm";
            case "leftArm" -> "rightArm";
            case "rightLeg" -> "leftLeg";
            case "leftLeg" -> "rightLeg";
            default -> bone;
        };
    }
}
