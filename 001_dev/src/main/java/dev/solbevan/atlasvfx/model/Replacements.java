package dev.solbevan.atlasvfx.model;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.atlasvfx.character.BodyParts;
import dev.solbevan.atlasvfx.character.CharacterEffects;
import dev.solbevan.atlasvfx.parity.LayerSource;
import dev.solbevan.atlasvfx.parity.ProviderSeam;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Decides whether a character's model is replaced by a Geo model: the character's effects carry a
 * {@link ModelReplacement}, and its bone tree is drawn instead, posed from the vanilla model.
 *
 * <p>This one result is shared by every part of the replacement — the body, each arm and the
 * hidden features — so they all read the same {@link #active}.
 */
@ApiStatus.Internal
public final class Replacements {
    /** A replacement model resolved and loaded, ready to draw. */
    public record Active(ModelReplacement replacement, BakedGeo model) {}

    /** A posed replacement arm bone and the texture it was drawn with. */
    public record PosedArm(ModelPart bone, ResourceLocation texture) {}

    /** One animation state per character per replacement. Weak keys: the entry vanishes when the
     *  character does. */
    private static final Map<Entity, Map<ModelReplacement, GeoAnimationState>> STATES =
            new WeakHashMap<>();

    private Replacements() {}

    /** Drops every character's animation state. */
    static void clearStates() {
        STATES.clear();
    }

    /**
     * The active replacement model for {@code entity}, or null when it isn't replaced or its model
     * is unavailable — callers then draw the vanilla model untouched.
     */
    @Nullable
    public static Active active(Entity entity) {
        if (!CharacterEffects.any()) {
            return null;
        }
        ModelReplacement replacement = CharacterEffects.of(entity).replacement();
        if (replacement == null) {
            return null;
        }
        BakedGeo model = GeoAssets.model(replacement.geo());
        return model == null ? null : new Active(replacement, model);
    }

    /**
     * Whether a body feature backed by {@code feature} should be skipped for {@code entity} — its
     * slot is hidden by the replacement (see {@link BodyParts}). Always false when nothing is
     * replaced.
     */
    public static boolean hidesFeature(Entity entity, Object feature) {
        Active active = active(entity);
        return active != null && active.replacement().hides(BodyParts.of(feature.getClass()));
    }

    /**
     * Draws the replacement model for {@code entity}, posed from the vanilla model, tinted with
     * {@code color} and using the body's packed overlay. Does nothing when the entity isn't replaced.
     */
    public static void drawBody(LivingEntity entity, EntityModel<?> vanilla,
                                PoseStack matrices, MultiBufferSource consumers,
                                int light, int overlay, int color, float tickDelta) {
        Active active = active(entity);
        if (active == null) {
            return;
        }
        pose(entity, active, vanilla, tickDelta);
        RenderType layer = layer(active.replacement().texture(), color);
        draw(() -> active.model().root().render(matrices, consumers.getBuffer(layer), light, overlay, color));
    }

    /**
     * When replacement is active, draws just the model's arm bone for {@code side}, posed from the
     * vanilla arm; null when nothing is replaced or the rig has no such arm bone. The bone returned
     * is the same instance that was drawn.
     */
    @Nullable
    public static PosedArm drawArm(LivingEntity player, HumanoidArm side, PlayerModel<?> vanilla,
                                    PoseStack matrices, MultiBufferSource consumers, int light) {
        Active active = active(player);
        if (active == null) {
            return null;
        }
        BakedGeo model = active.model();
        String name = side == HumanoidArm.RIGHT ? model.rig().rightArm() : model.rig().leftArm();
        ModelPart bone = model.bone(name);
        if (bone == null) {
            return null;
        }
        model.reset();
        ModelPart arm = side == HumanoidArm.RIGHT ? vanilla.rightArm : vanilla.leftArm;
        PartPose armRest = arm.getInitialPose();
        float[] rest = restPivot(model, name);
        bone.x = rest[0] + arm.x - armRest.x;
        bone.y = rest[1] + arm.y - armRest.y;
        bone.z = rest[2] + arm.z - armRest.z;
        bone.xRot += arm.xRot - armRest.xRot;
        bone.yRot += arm.yRot - armRest.yRot;
        bone.zRot += arm.zRot - armRest.zRot;
        // Textured with the replacement, not the player's skin.
        ResourceLocation texture = active.replacement().texture();
        draw(() -> bone.render(matrices, consumers.getBuffer(RenderType.entityCutoutNoCull(texture)),
                light, OverlayTexture.NO_OVERLAY));
        return new PosedArm(bone, texture);
    }

    /**
     * The render type for the replacement at {@code color}'s alpha: translucent when the alpha is
     * below full, otherwise cutout.
     */
    static RenderType layer(ResourceLocation texture, int color) {
        return color >>> 24 < 255 ? RenderType.entityTranslucent(texture) : RenderType.entityCutoutNoCull(texture);
    }

    /**
     * Marks {@code drawing} as coming from the replacement when the seam is scoped.
     */
    private static void draw(Runnable drawing) {
        boolean scoped = ProviderSeam.scoped();
        if (scoped) ProviderSeam.enter(new LayerSource.Replacement());
        try {
            drawing.run();
        } finally {
            if (scoped) ProviderSeam.exit();
        }
    }

    /**
     * Poses every bone, starting from a clean rig: animated replacements run their animator, others
     * follow the vanilla model's pose deltas. Resetting first keeps repeated calls from compounding.
     */
    static void pose(Entity entity, Active active, EntityModel<?> vanilla, float tickDelta) {
        BakedGeo model = active.model();
        ModelReplacement replacement = active.replacement();
        model.reset();
        if (replacement.posing() == ModelReplacement.Posing.ANIMATED) {
            if (replacement.animator() != null && entity instanceof LivingEntity living) {
                GeoAnimationState state = STATES.computeIfAbsent(entity, ignored -> new IdentityHashMap<>())
                        .computeIfAbsent(replacement, ignored -> new GeoAnimationState());
                state.bind(GeoAssets.animations(replacement.animations()));
                int age = entity.tickCount;
                // On first use, a gap of more than 20 ticks or a backwards jump, re-anchor the clock
                // instead of replaying every missed tick.
                if (state.lastTick == Integer.MIN_VALUE || age - state.lastTick > 20 || age < state.lastTick) {
                    state.lastTick = age - 1;
                }
                while (state.lastTick < age) {
                    state.lastTick++;
                    state.at(state.lastTick);
                    replacement.animator().tick(living, state);
                }
                state.apply(model, age + tickDelta);
            }
            if (replacement.followLook()) {
                look(model, entity, vanilla, tickDelta);
            }
        } else if (vanilla instanceof HumanoidModel<?> biped) {
            GeoRig rig = model.rig();
            // Follow-only: the bind pose plus the vanilla model's per-part deltas. The head follows
            // only when the replacement follows the look.
            if (replacement.followLook()) {
                follow(model, rig.head(), biped.head);
            }
            follow(model, rig.body(), biped.body);
            follow(model, rig.waist(), biped.body);
            follow(model, rig.rightArm(), biped.rightArm);
            follow(model, rig.leftArm(), biped.leftArm);
            follow(model, rig.rightLeg(), biped.rightLeg);
            follow(model, rig.leftLeg(), biped.leftLeg);
        }
        // When vanilla hid any part, mirror its visibility onto the rig.
        if (vanilla instanceof HumanoidModel<?> biped && partlyHidden(biped)) {
            showAsVanilla(model, biped);
        }
    }

    /** Whether vanilla hid any body part — the cheap gate in front of {@link #showAsVanilla}. */
    static boolean partlyHidden(HumanoidModel<?> biped) {
        return !biped.head.visible || !biped.body.visible
                || !biped.rightArm.visible || !biped.leftArm.visible
                || !biped.rightLeg.visible || !biped.leftLeg.visible;
    }

    /**
     * Mirrors vanilla's visibility onto the model's rig, bone by bone: a bone mapped to a vanilla
     * part takes that part's visibility, others inherit their parent's, and root bones the body's.
     *
     * <p>A hidden bone that is an ancestor of a shown one stays visible but skips drawing its own
     * cubes. Arm bones whose vanilla arm is shown are re-posed to follow it.
     */
    static void showAsVanilla(BakedGeo model, HumanoidModel<?> biped) {
        GeoRig rig = model.rig();
        Map<String, ModelPart> vanilla = new HashMap<>();
        putIfNamed(vanilla, rig.head(), biped.head);
        putIfNamed(vanilla, rig.body(), biped.body);
        putIfNamed(vanilla, rig.waist(), biped.body);
        putIfNamed(vanilla, rig.rightArm(), biped.rightArm);
        putIfNamed(vanilla, rig.leftArm(), biped.leftArm);
        putIfNamed(vanilla, rig.rightLeg(), biped.rightLeg);
        putIfNamed(vanilla, rig.leftLeg(), biped.leftLeg);

        Map<String, String> parents = new HashMap<>();
        for (GeoModel.Bone bone : model.source().bones()) {
            if (bone.parent() != null) {
                parents.put(bone.name(), bone.parent());
            }
        }
        Map<String, Boolean> shown = new HashMap<>();
        for (GeoModel.Bone bone : model.source().bones()) {
            shown(bone.name(), vanilla, parents, biped.body.visible, shown);
        }
        // Ancestors of a shown bone stay visible so their transform still reaches it.
        Map<String, Boolean> carries = new HashMap<>();
        for (Map.Entry<String, Boolean> entry : shown.entrySet()) {
            if (entry.getValue()) {
                for (String at = parents.get(entry.getKey()); at != null; at = parents.get(at)) {
                    carries.put(at, true);
                }
            }
        }
        for (Map.Entry<String, Boolean> entry : shown.entrySet()) {
            ModelPart part = model.bone(entry.getKey());
            if (part == null) {
                continue;
            }
            boolean show = entry.getValue();
            boolean carry = carries.getOrDefault(entry.getKey(), false);
            part.visible = show || carry;
            part.skipDraw = !show;
            if (!show) {
                for (int i = 0; part.hasChild("#cube" + i); i++) {
                    part.getChild("#cube" + i).visible = false;
                }
            }
        }
        // Shown arms are re-posed to follow their vanilla arm.
        followShown(model, rig.rightArm(), biped.rightArm);
        followShown(model, rig.leftArm(), biped.leftArm);
    }

    private static void followShown(BakedGeo model, @Nullable String name, ModelPart vanilla) {
        ModelPart bone = model.bone(name);
        if (bone != null && vanilla.visible) {
            bone.resetPose();
            follow(model, name, vanilla);
        }
    }

    private static void putIfNamed(Map<String, ModelPart> map, @Nullable String name, ModelPart part) {
        if (name != null) {
            map.put(name, part);
        }
    }

    /**
     * Vanilla's visibility for {@code bone}: its mapped part's, else inherited from the parent, else
     * the body's. Results are memoized in {@code memo}.
     */
    private static boolean shown(String bone, Map<String, ModelPart> vanilla,
                                  Map<String, String> parents, boolean bodyShown, Map<String, Boolean> memo) {
        Boolean known = memo.get(bone);
        if (known != null) {
            return known;
        }
        ModelPart part = vanilla.get(bone);
        String parent = parents.get(bone);
        boolean show = part != null ? part.visible
                : parent != null ? shown(parent, vanilla, parents, bodyShown, memo)
                : bodyShown;
        memo.put(bone, show);
        return show;
    }

    /**
     * Applies {@code part}'s pose delta over its rest pose to the bone named {@code name}. The
     * rotation delta is applied about the vanilla part's pivot, so the bone's offset from it is
     * turned along with the part's translation.
     */
    static void follow(BakedGeo model, @Nullable String name, ModelPart part) {
        ModelPart bone = model.bone(name);
        if (bone == null) {
            return;
        }
        PartPose rest = part.getInitialPose();
        float pitch = part.xRot - rest.xRot;
        float yaw = part.yRot - rest.yRot;
        float roll = part.zRot - rest.zRot;
        float[] at = restPivot(model, name);
        Vector3f offset = new Vector3f(at[0] - rest.x, at[1] - rest.y, at[2] - rest.z);
        Vector3f turned = new Quaternionf().rotationZYX(roll, yaw, pitch).transform(new Vector3f(offset));
        bone.x += part.x - rest.x + turned.x - offset.x;
        bone.y += part.y - rest.y + turned.y - offset.y;
        bone.z += part.z - rest.z + turned.z - offset.z;
        bone.xRot += pitch;
        bone.yRot += yaw;
        bone.zRot += roll;
    }

    /**
     * Adds vanilla's look to the model's head bone as a delta: humanoids from their {@code head}
     * part's rotation over its rest pose, other living entities from the head's yaw relative to the
     * body (clamped to ±85°) and the view pitch.
     */
    static void look(BakedGeo model, Entity entity, EntityModel<?> vanilla, float tickDelta) {
        ModelPart head = model.bone(model.rig().head());
        if (head == null) {
            return;
        }
        if (vanilla instanceof HumanoidModel<?> biped) {
            PartPose rest = biped.head.getInitialPose();
            head.yRot += biped.head.yRot - rest.yRot;
            head.xRot += biped.head.xRot - rest.xRot;
            return;
        }
        if (entity instanceof LivingEntity living) {
            float yaw = Mth.wrapDegrees(Mth.rotLerp(tickDelta, living.yHeadRotO, living.yHeadRot)
                    - Mth.rotLerp(tickDelta, living.yBodyRotO, living.yBodyRot));
            head.yRot += Mth.clamp(yaw, -85f, 85f) * Mth.DEG_TO_RAD;
            head.xRot += entity.getViewXRot(tickDelta) * Mth.DEG_TO_RAD;
        }
    }

    /** {@code name}'s pivot in the model's coordinate frame at bind pose, accumulated down the
     *  Geo parent chain. */
    static float[] restPivot(BakedGeo model, String name) {
        Map<String, String> parents = new HashMap<>();
        for (GeoModel.Bone bone : model.source().bones()) {
            if (bone.parent() != null) {
                parents.put(bone.name(), bone.parent());
            }
        }
        float[] pivot = new float[3];
        for (String at = name; at != null; at = parents.get(at)) {
            ModelPart part = model.bone(at);
            if (part == null) {
                break;
            }
            PartPose rest = part.getInitialPose();
            pivot[0] += rest.x;
            pivot[1] += rest.y;
            pivot[2] += rest.z;
        }
        return pivot;
    }
}
