package dev.solbevan.atlasvfx.model;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Which bone of a geometry plays which part of the player, matched by name. A part with no
 * matching bone is {@code null}.
 */
public record GeoRig(
        @Nullable String head,
        @Nullable String body,
        @Nullable String rightArm,
        @Nullable String leftArm,
        @Nullable String rightLeg,
        @Nullable String leftLeg,
        @Nullable String waist
) {
    private static final List<String> HEADS = List.of("head", "headbone", "bipedhead", "mainhead");
    private static final List<String> BODIES = List.of("torso", "chest", "upperbody", "bipedbody", "body");
    private static final List<String> RIGHT_ARMS = List.of("rightarm", "armright", "bipedrightarm", "rarm", "armr");
    private static final List<String> LEFT_ARMS = List.of("leftarm", "armleft", "bipedleftarm", "larm", "arml");
    private static final List<String> RIGHT_LEGS = List.of("rightleg", "legright", "bipedrightleg", "rleg", "legr");
    private static final List<String> LEFT_LEGS = List.of("leftleg", "legleft", "bipedleftleg", "lleg", "legl");
    private static final List<String> WAISTS = List.of("waist", "bipedwaist", "armorwaist");

    /** Binds {@code model}'s bones to the player's limbs by their names. */
    public static GeoRig of(GeoModel model) {
        // Matching key to real name (first bone wins), and each bone's parent and pivot.
        Map<String, String> byKey = new HashMap<>();
        Map<String, String> parents = new HashMap<>();
        Map<String, float[]> pivots = new HashMap<>();
        for (GeoModel.Bone bone : model.bones()) {
            byKey.putIfAbsent(key(bone.name()), bone.name());
            if (bone.parent() != null) {
                parents.put(bone.name(), bone.parent());
            }
            pivots.put(bone.name(), bone.pivot());
        }

        String head = first(byKey, HEADS);
        if (head == null) {
            head = looseHead(model, parents, pivots);
        }

        String rightArm = first(byKey, RIGHT_ARMS);
        String leftArm = first(byKey, LEFT_ARMS);
        String rightLeg = first(byKey, RIGHT_LEGS);
        String leftLeg = first(byKey, LEFT_LEGS);

        // Body and waist candidates that contain one of the chosen limbs are skipped.
        String body = null;
        for (String candidate : BODIES) {
            String name = byKey.get(candidate);
            if (name != null && !holdsAny(name, parents, rightArm, leftArm, rightLeg, leftLeg)) {
                body = name;
                break;
            }
        }
        String waist = null;
        for (String candidate : WAISTS) {
            String name = byKey.get(candidate);
            if (name != null && !name.equals(body) && !holdsAny(name, parents, rightArm, leftArm, rightLeg, leftLeg)) {
                waist = name;
                break;
            }
        }
        return new GeoRig(head, body, rightArm, leftArm, rightLeg, leftLeg, waist);
    }

    /** Lower case with everything but letters and digits removed: the form bones are matched in. */
    static String key(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    @Nullable
    private static String first(Map<String, String> byKey, List<String> keys) {
        for (String key : keys) {
            String name = byKey.get(key);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    /**
     * The head when no bone has an exact head name: of the bones whose name contains "head", not
     * armour and not inside another such bone, the one with the highest pivot.
     */
    @Nullable
    private static String looseHead(GeoModel model, Map<String, String> parents, Map<String, float[]> pivots) {
        String best = null;
        for (GeoModel.Bone bone : model.bones()) {
            String key = key(bone.name());
            if (!key.contains("head") || key.startsWith("armor")) {
                continue;
            }
            boolean inner = false;
            for (String ancestor = parents.get(bone.name()); ancestor != null; ancestor = parents.get(ancestor)) {
                String holder = key(ancestor);
                if (holder.contains("head") && !holder.startsWith("armor")) {
                    inner = true;
                    break;
                }
            }
            if (inner) {
                continue;
            }
            if (best == null || pivots.get(bone.name())[1] > pivots.get(best)[1]) {
                best = bone.name();
            }
        }
        return best;
    }

    /** Whether {@code bone} is an ancestor of any of {@code limbs}, tracing each one's whole parent chain. */
    private static boolean holdsAny(String bone, Map<String, String> parents, @Nullable String... limbs) {
        for (String limb : limbs) {
            for (String ancestor = limb == null ? null : parents.get(limb); ancestor != null; ancestor = parents.get(ancestor)) {
                if (ancestor.equals(bone)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public String head() {
        return head;
    }

    @Nullable
    public String body() {
        return body;
    }

    @Nullable
    public String rightArm() {
        return rightArm;
    }

    @Nullable
    public String leftArm() {
        return leftArm;
    }

    @Nullable
    public String rightLeg() {
        return rightLeg;
    }

    @Nullable
    public String leftLeg() {
        return leftLeg;
    }

    @Nullable
    public String waist() {
        return waist;
    }
}
