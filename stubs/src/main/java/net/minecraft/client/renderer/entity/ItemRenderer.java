// Stand-in for Minecraft 1.21.1 (host, not rebuilt): item models and their drawing. A flat item is the two faces of its sprite; tools and weapons
// take the vanilla "handheld" display transforms, other items "generated"; the trident is drawn by a
// built-in renderer (none here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

public class ItemRenderer {
    private static final float PX = 1.0F / 16.0F;
    private static final ItemTransforms HANDHELD = new ItemTransforms(
            new ItemTransform(new Vector3f(0, -90, 55), new Vector3f(0, 4 * PX, 0.5F * PX), new Vector3f(0.85F, 0.85F, 0.85F)),
            ItemTransform.NO_TRANSFORM);
    private static final ItemTransforms GENERATED = new ItemTransforms(
            new ItemTransform(new Vector3f(), new Vector3f(0, 3 * PX, PX), new Vector3f(0.55F, 0.55F, 0.55F)),
            ItemTransform.NO_TRANSFORM);
    /**
     * Every flat item gets the same two-faced square, with UVs spanning the whole atlas. Vanilla
     * builds each item's quads from its own sprite, edge faces included.
     */
    private static final List<BakedQuad> FLAT = List.of(face(7.5F * PX, Direction.NORTH), face(8.5F * PX, Direction.SOUTH));

    private static BakedQuad face(float z, Direction direction) {
        float[][] corners = {{0, 1}, {0, 0}, {1, 0}, {1, 1}};
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            data[i * 8] = Float.floatToRawIntBits(corners[i][0]);
            data[i * 8 + 1] = Float.floatToRawIntBits(corners[i][1]);
            data[i * 8 + 2] = Float.floatToRawIntBits(z);
            data[i * 8 + 3] = -1;
            data[i * 8 + 4] = Float.floatToRawIntBits(corners[i][0]);
            data[i * 8 + 5] = Float.floatToRawIntBits(1 - corners[i][1]);
        }
        return new BakedQuad(data, direction);
    }

    private record Model(ItemTransforms getTransforms, boolean isCustomRenderer) implements BakedModel {
        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction face, RandomSource random) {
            return face == null && !isCustomRenderer ? FLAT : List.of();
        }
    }

    private static final BakedModel HANDHELD_MODEL = new Model(HANDHELD, false);
    private static final BakedModel GENERATED_MODEL = new Model(GENERATED, false);
    private static final BakedModel BUILT_IN = new Model(GENERATED, true);

    /**
     * The model is chosen here by tag and item, whereas vanilla looks it up from the item's model
     * file.
     */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        if (stack.is(Items.TRIDENT)) return BUILT_IN;
        boolean handheld = stack.is(ItemTags.SWORDS) || stack.is(ItemTags.AXES) || stack.is(ItemTags.PICKAXES)
                || stack.is(ItemTags.SHOVELS) || stack.is(ItemTags.HOES) || stack.is(Items.MACE) || stack.is(Items.STICK);
        return handheld ? HANDHELD_MODEL : GENERATED_MODEL;
    }

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        BakedModel model = getModel(stack, entity.level(), entity, entity.getId());
        if (model.isCustomRenderer()) return;
        poseStack.pushPose();
        model.getTransforms().getTransform(context).apply(leftHand, poseStack);
        poseStack.translate(-0.5F, -0.5F, -0.5F);
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        for (BakedQuad quad : model.getQuads(null, null, RandomSource.create(42L))) {
            int[] data = quad.getVertices();
            Vector3f normal = new Vector3f(quad.getDirection().getStepX(), 0, quad.getDirection().getStepZ());
            for (int i = 0; i < 4; i++) {
                Vector3f p = poseStack.last().pose().transformPosition(Float.intBitsToFloat(data[i * 8]),
                        Float.intBitsToFloat(data[i * 8 + 1]), Float.intBitsToFloat(data[i * 8 + 2]), new Vector3f());
                // The colour is fixed at white (-1) and neither the stack's tint nor its glint is
                // drawn, unlike vanilla.
                buffer.addVertex(p.x, p.y, p.z, -1, Float.intBitsToFloat(data[i * 8 + 4]), Float.intBitsToFloat(data[i * 8 + 5]),
                        OverlayTexture.NO_OVERLAY, light, normal.x, normal.y, normal.z);
            }
        }
        poseStack.popPose();
    }
}
