/*
 * Keeps the global list of live trails: spawn adds one per attack, tick ages trails and removes
 * expired ones, and render draws those within 96 units of the camera. Rendering first builds the
 * pixel quads of every visible trail, then emits all of them for each pass through one shared
 * immediate buffer. The pose is shifted by the negative camera position so world-space corners
 * land camera-relative, and it is restored afterwards.
 */
package com.midadex.clean_combos.client.trail;

import com.midadex.clean_combos.combat.AttackSession;
import com.midadex.clean_combos.combat.WeaponEnchants;
import com.midadex.clean_combos.config.CleanCombosClientConfig;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;

public final class TrailEffects {

    private TrailEffects() {
    }

    public static void spawn(LivingEntity attacker, AttackSession session) {
        ItemStack weapon = session.swing().weapon();
        boolean enchants = CleanCombosClientConfig.get().enchantEffects;
        // Sharpness is read only when enchant effects are enabled; each level adds 0.06 to the
        // edge boost, capped at 0.30, so level 3 gives 0.18 and level 5 reaches the cap.
        int sharpness = enchants ? WeaponEnchants.level(weapon, Enchantments.SHARPNESS) : 0;

        ACTIVE.add(new TrailEffect(session, attacker, TrailPalette.of(weapon),
                visualScale(session.swing().profile().range()), Math.min(SHARPNESS_EDGE * sharpness, MOST_EDGE),
                ThreadLocalRandom.current().nextInt()));
    }

    public static void tick() {
        // Removal goes through the iterator so the list can shrink mid-loop.
        Iterator<TrailEffect> it = ACTIVE.iterator();
        while (it.hasNext()) {
            TrailEffect effect = it.next();
            effect.tick();
            if (effect.isExpired()) {
                it.remove();
            }
        }
    }

    public static void render(PoseStack matrices, Camera camera, float tickDelta) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        Vec3 cameraPos = camera.getPosition();
        matrices.pushPose();
        matrices.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);

        List<TrailRenderer.Pixels> visible = new ArrayList<>(ACTIVE.size());
        for (TrailEffect effect : ACTIVE) {
            // Squared distances are compared, so 96 becomes 9216.
            if (effect.attacker().position().distanceToSqr(cameraPos) <= RENDER_DISTANCE * RENDER_DISTANCE) {
                TrailRenderer.Pixels pixels = TrailRenderer.build(effect, tickDelta);
                if (pixels != null) {
                    visible.add(pixels);
                }
            }
        }

        // Each pass is flushed before the next, so glow quads are drawn after all base quads.
        for (TrailRenderer.Pass pass : TrailRenderer.Pass.ORDER) {
            for (TrailRenderer.Pixels pixels : visible) {
                TrailRenderer.emit(pixels, pass, matrices, BUFFERS);
            }
            BUFFERS.endBatch();
        }

        matrices.popPose();
    }

    public static void clear() {
        ACTIVE.clear();
    }

    // Reach beyond the knee is compressed logarithmically, so long weapons draw shorter trails.
    private static float visualScale(double realRange) {
        // The second test avoids dividing by a near-zero range below.
        if (realRange <= TrailStyle.VISUAL_REACH_KNEE || realRange <= 1.0E-4) {
            return 1.0F;
        }
        double visual = TrailStyle.VISUAL_REACH_KNEE
                + TrailStyle.VISUAL_REACH_SOFTNESS * Math.log1p(
                        (realRange - TrailStyle.VISUAL_REACH_KNEE) / TrailStyle.VISUAL_REACH_SOFTNESS);
        // Scale is visual reach over real reach: K + S·ln(1 + (R − K)/S) grows more slowly than R
        // past the knee K, so the ratio drops further below 1 as R grows.
        return (float) Math.min(1.0, visual / realRange);
    }

    private static final List<TrailEffect> ACTIVE = new ArrayList<>();

    /**
     * One 256 KiB buffer is reused every frame for both passes.
     */
    private static final MultiBufferSource.BufferSource BUFFERS =
            MultiBufferSource.immediate(new ByteBufferBuilder(256 * 1024));

    private static final double RENDER_DISTANCE = 96.0;

    private static final float SHARPNESS_EDGE = 0.06F;
    private static final float MOST_EDGE = 0.30F;
}
