package dev.solbevan.atlasvfx.parity;

import net.minecraft.world.entity.HumanoidArm;

/**
 * Where a layer request was made from while an entity is being drawn.
 */
public sealed interface LayerSource {
    /** Made by the dispatcher itself rather than by a particular renderer. */
    record Dispatcher() implements LayerSource {
        @Override
        public String label() {
            return "dispatcher";
        }
    }

    /** From an entity renderer's own model. */
    record Model(Class<?> renderer) implements LayerSource {
        @Override
        public String label() {
            return "model " + simpleName(renderer);
        }
    }

    /** From a layer drawn over a model: the armour, a held item. */
    record Feature(Class<?> renderer) implements LayerSource {
        @Override
        public String label() {
            return "feature " + simpleName(renderer);
        }
    }

    /** From a renderer standing in for the subject's own. */
    record Replacement() implements LayerSource {
        @Override
        public String label() {
            return "replacement";
        }
    }

    /** The first-person arm on the given side. */
    record FirstPersonArm(HumanoidArm side) implements LayerSource {
        @Override
        public String label() {
            return side == HumanoidArm.LEFT ? "left arm" : "right arm";
        }
    }

    String label();

    private static String simpleName(Class<?> type) {
        var name = type.getName();
        var dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(dot + 1);
    }
}
