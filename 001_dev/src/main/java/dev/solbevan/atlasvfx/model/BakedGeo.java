package dev.solbevan.atlasvfx.model;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.jetbrains.annotations.Nullable;

/**
 * A geo model baked into a vanilla {@link ModelPart} tree, with its bones indexed by name.
 */
public record BakedGeo(GeoModel source, ModelPart root, Map<String, ModelPart> bones, GeoRig rig) {
    public BakedGeo {
        bones = Map.copyOf(bones);
    }

    public @Nullable ModelPart bone(@Nullable String name) {
        return name == null ? null : bones.get(name);
    }

    /**
     * Restores every part to its default pose, visible, drawn and unscaled.
     */
    public void reset() {
        root.getAllParts().forEach(part -> {
            part.resetPose();
            part.visible = true;
            part.skipDraw = false;
            part.xScale = 1F;
            part.yScale = 1F;
            part.zScale = 1F;
        });
    }
}
