package com.midadex.clean_combos.client.approach;

import com.midadex.clean_combos.combat.SwingGeometry;
import com.midadex.clean_combos.targeting.TargetRules;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Approaches a locked target during a lunged swing. Each tick it covers part of the
 * current separation <em>minus</em> the optimal reach by an eased fraction, so the
 * player arrives at optimal reach by the end of the lunge. The per-tick step is capped
 * at {@link #MAX_SPEED}.
 *
 * <p>Movement uses {@link MoverType#SELF}, so it collides like normal player movement.
 * If the actual travel falls well short of the intended step the path is treated as
 * blocked and the lunge stops; a target that is within optimal reach, dead, removed or
 * in another level also ends it, as does running out of ticks.</p>
 */
public final class LungeController {
    /** Maximum horizontal distance moved in one tick. */
    private static final double MAX_SPEED = 1.75;
    /** Fraction of the intended step below which the move is treated as blocked. */
    private static final double BLOCKED_FRACTION = 0.2;

    @Nullable
    private static LivingEntity target;
    private static double optimalReach;
    private static int totalTicks;
    private static int ticksDone;

    private LungeController() {}

    /** Begin closing on {@code newTarget}, stopping at the snap distance for {@code range}, over {@code lungeTicks}. */
    public static void begin(LivingEntity newTarget, double range, int lungeTicks) {
        target = newTarget;
        optimalReach = SwingGeometry.snapStopDistance(range);
        totalTicks = Math.max(1, lungeTicks);
        ticksDone = 0;
    }

    public static boolean isActive() {
        return target != null;
    }

    public static void cancel() {
        target = null;
    }

    /** Step one tick toward the target; call from the client tick. */
    public static void tick(LocalPlayer player) {
        LivingEntity current = target;
        if (current == null) return;
        if (!current.isAlive() || current.isRemoved() || current.level() != player.level()
                || ticksDone >= totalTicks) {
            cancel();
            return;
        }

        double gap = TargetRules.reachDistance(player, current) - optimalReach;
        Vec3 toT = new Vec3(current.getX() - player.getX(), 0, current.getZ() - player.getZ());
        if (gap <= 0.02 || toT.lengthSqr() < 1.0e-4) {
            cancel();
            return;
        }

        // Eased: this tick's share of the remaining gap over the remaining ticks.
        float e0 = SwingGeometry.lungeEase((float) ticksDone / totalTicks);
        float e1 = SwingGeometry.lungeEase((float) (ticksDone + 1) / totalTicks);
        double fraction = e0 >= 1f ? 1.0 : (e1 - e0) / (1f - e0);
        double step = Math.min(gap * fraction, MAX_SPEED);

        Vec3 before = player.position();
        player.move(MoverType.SELF, toT.normalize().scale(step));
        ticksDone++;
        Vec3 moved = player.position().subtract(before);
        if (moved.horizontalDistance() < step * BLOCKED_FRACTION) cancel(); // wall/obstacle: stop the lunge
    }
}
