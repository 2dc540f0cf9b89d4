// Stand-in for Minecraft 1.21.1 (host, not rebuilt): picks each entity's renderer and draws it at its place relative to the camera.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();

    /**
     * Makes the renderers anew, as the game does on each resource reload: the host's mobs are drawn
     * with the biped model and their vanilla texture, players with the player model; every one
     * holds items in hand.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onResourceManagerReload(ResourceManager manager) {
        Map<EntityType<?>, EntityRenderer<?>> mobs = new LinkedHashMap<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (type == EntityType.PLAYER) continue;
            String name = BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath();
            String texture = switch (name) {
                case "magma_cube" -> "slime/magmacube";
                case "armor_stand" -> "armorstand/wood";
                default -> name + "/" + name;
            };
            // Every type except the player gets this biped model and a texture path taken from its
            // registry name, so "zombie" gives textures/entity/zombie/zombie.png. Vanilla builds
            // each type's own renderer from its registered provider.
            MobRenderer renderer = new MobRenderer<>(this, new HumanoidModel<>(),
                    ResourceLocation.withDefaultNamespace("textures/entity/" + texture + ".png"));
            renderer.addLayer(new ItemInHandLayer<>(renderer));
            mobs.put(type, renderer);
        }
        Map<PlayerSkin.Model, EntityRenderer<? extends Player>> players = new LinkedHashMap<>();
        for (PlayerSkin.Model model : PlayerSkin.Model.values()) {
            PlayerRenderer renderer = new PlayerRenderer(this);
            renderer.addLayer(new ItemInHandLayer<>(renderer));
            players.put(model, renderer);
        }
        renderers = mobs;
        playerRenderers = players;
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() {
        return renderers;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        // Only the translation and the renderer's draw happen here; vanilla also adds the
        // renderer's offset and draws the shadow, the flames and the hitboxes.
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
    }
}
