// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the renderer of the host's mobs (one class stands in for ZombieRenderer, CowRenderer, ...):
// a model and one texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobRenderer<T extends LivingEntity, M extends EntityModel<T>> extends LivingEntityRenderer<T, M> {
    private final ResourceLocation texture;

    public MobRenderer(EntityRenderDispatcher dispatcher, M model, ResourceLocation texture) {
        super(dispatcher, model);
        this.texture = texture;
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return texture;
    }
}
