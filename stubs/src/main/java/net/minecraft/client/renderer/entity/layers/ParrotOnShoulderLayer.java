// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a vanilla layer that the host's entities never show; AtlasVFX only names its class.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.Entity;

public abstract class ParrotOnShoulderLayer<T extends Entity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    protected ParrotOnShoulderLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }
}
