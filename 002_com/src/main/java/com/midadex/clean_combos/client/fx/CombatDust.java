package com.midadex.clean_combos.client.fx;

import com.midadex.clean_combos.combat.AttackSession;
import com.midadex.clean_combos.combat.Moveset;
import com.midadex.clean_combos.combat.PlannedSwing;
import com.midadex.clean_combos.combat.SwingGeometry;
import com.midadex.clean_combos.config.CleanCombosClientConfig;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxDensity;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Dust and terrain strikes from a swing meeting the ground, drawn into the shared atlasvfx world:
 * a puff kicked up at the feet when a swing lunges in, an impact on the ground under an overhead
 * blow, and a scrape with chips of the struck block wherever the sweeping blade cuts into terrain.
 */
public final class CombatDust {
    private CombatDust() {}

    // --- Lunge dust: kicked up at the feet as the attacker pushes off

    private static final int LUNGE_PUFFS = 6;
    private static final float LUNGE_SPREAD = 0.35f;
    /** The kick-back spray: thrown behind the attacker, low over the ground. */
    private static final int LUNGE_KICKS = 5;
    private static final float LUNGE_CONE = 35;
    private static final float LUNGE_REACH = 0.9f;

    // --- Ground impact: under an overhead blow, at the strike

    private static final float IMPACT_SIZE = 0.9f;
    private static final int IMPACT_PUFFS = 5;
    /** How far below the blade tip the ground is looked for. */
    private static final double IMPACT_DEPTH = 2.5;

    // --- Terrain strikes: the blade cutting into a block face

    /** Points along the blade tested against the terrain each tick. */
    private static final int BLADE_SAMPLES = 4;
    private static final int TERRAIN_CHIPS = 5;
    private static final float CHIP_CONE = 45;
    private static final float CHIP_REACH = 0.6f;

    private static final MoteRecipe DUST = new MoteRecipe(
            FxSprite.particleRun("generic", 8), FxBlend.LIT, Motion.BURST,
            0xB5A48C, 0.18f, 16, 1.0f, 0.1f, 0.06f, -0.002f, 0.0f, true, false);

    /** A muted, earthy style for the ground ring. */
    private static final FxStyle GROUND_STYLE = new FxStyle(0x9C8B74, 0xD8CDBB, DUST, DUST, DUST,
            null, null, 0x9C8B74, false);

    /** Chip recipes per struck block, each crumbling that block's own texture. */
    private static final Map<Block, MoteRecipe> CHIPS = new HashMap<>();

    private static final FxDensity LUNGE = () -> CleanCombosClientConfig.get().lungeDust;
    private static final FxDensity GROUND = () -> CleanCombosClientConfig.get().groundImpacts;
    private static final FxDensity TERRAIN = () -> CleanCombosClientConfig.get().terrainStrikes;

    /** A swing began: a lunging one kicks up dust at the attacker's feet. */
    public static void onSwingStarted(LivingEntity attacker, AttackSession session) {
        float density = LUNGE.effective();
        if (density <= 0 || !session.swing().approached()) return;

        FxWorld world = FxWorld.get();
        Vec3 feet = attacker.position().add(0, 0.1, 0);
        FxShapes.smoke(world, feet, LUNGE_SPREAD, LUNGE_PUFFS, density);
        // The push-off throws dust back, away from the facing.
        Vec3 back = Vec3.directionFromRotation(0, session.facingYaw()).reverse().add(0, 0.3, 0);
        world.jet(DUST, feet, back, LUNGE_CONE, LUNGE_REACH, Math.round(LUNGE_KICKS * density));
    }

    /** The strike tick: an overhead blow (chop or aerial) lands on the ground under its blade. */
    public static void onStrike(LivingEntity attacker, AttackSession session) {
        float density = GROUND.effective();
        PlannedSwing swing = session.swing();
        Moveset moveset = swing.profile().moveset();
        if (density <= 0 || moveset != Moveset.CHOP && moveset != Moveset.AERIAL) return;

        SwingGeometry.Frame frame = SwingGeometry.Frame.of(attacker, session.facingYaw(), session.facingPitch(), 1);
        Vec3 tip = SwingGeometry.surfacePoint(moveset.poseFamily, swing.step(), frame, 1, 1, swing.profile().range());
        // Straight down from the hilt's height over the tip, which a low blow may bury in the ground.
        Vec3 above = new Vec3(tip.x, Math.max(tip.y, frame.origin().y), tip.z);
        BlockHitResult ground = attacker.level().clip(new ClipContext(above, tip.subtract(0, IMPACT_DEPTH, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, attacker));
        if (ground.getType() == HitResult.Type.MISS) return;

        FxWorld world = FxWorld.get();
        world.play(FxShapes.nova(GROUND_STYLE, ground.getLocation(), IMPACT_SIZE, 1, attacker.getRandom().nextInt(1 << 16)),
                GROUND);
        FxShapes.smoke(world, ground.getLocation(), IMPACT_SIZE * 0.5f, IMPACT_PUFFS, density);
    }

    /**
     * One tick of the sweep: where the blade's path since the last tick passes through a block
     * face, the stroke scrapes it and chips fly from the struck block.
     */
    public static void tickBlade(LivingEntity attacker, AttackSession session) {
        float density = TERRAIN.effective();
        if (density <= 0 || session.wasPausedLastTick()) return;
        PlannedSwing swing = session.swing();
        SwingGeometry.Sample now = SwingGeometry.sample(swing, session.elapsed());
        if (now.stage() != SwingGeometry.Stage.STRIKE) return;
        SwingGeometry.Sample before = SwingGeometry.sample(swing, session.elapsed() - 1);

        Moveset.PoseFamily family = swing.profile().moveset().poseFamily;
        SwingGeometry.Frame frame = SwingGeometry.Frame.of(attacker, session.facingYaw(), session.facingPitch(), 1);
        double reach = swing.profile().range();
        for (int i = BLADE_SAMPLES; i > 0; i--) {
            float t = (float) i / BLADE_SAMPLES;
            Vec3 from = SwingGeometry.surfacePoint(family, swing.step(), frame, before.progress(), t, reach);
            Vec3 to = SwingGeometry.surfacePoint(family, swing.step(), frame, now.progress(), t, reach);
            BlockHitResult hit = attacker.level().clip(new ClipContext(from, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, attacker));
            if (hit.getType() == HitResult.Type.MISS) continue;

            Direction face = hit.getDirection();
            Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
            Vec3 travel = to.subtract(from).normalize();
            Vec3 blade = SwingGeometry.bladeDirection(family, swing.step(), frame, now.progress());
            HitSparks.scrape(hit.getLocation(), normal, travel, blade, density);
            Block block = attacker.level().getBlockState(hit.getBlockPos()).getBlock();
            FxWorld.get().jet(chips(block), hit.getLocation(), normal, CHIP_CONE, CHIP_REACH,
                    Math.round(TERRAIN_CHIPS * density));
            // The outermost point that meets the terrain is the strike; one per tick.
            return;
        }
    }

    private static MoteRecipe chips(Block block) {
        return CHIPS.computeIfAbsent(block, b -> new MoteRecipe(
                FxSprite.blocks(BuiltInRegistries.BLOCK.getKey(b).getPath()), FxBlend.LIT, Motion.BURST,
                0xFFFFFF, 0.1f, 14, 1.0f, 0.05f, 0.10f, 0.045f, 0.0f, false, true));
    }
}
