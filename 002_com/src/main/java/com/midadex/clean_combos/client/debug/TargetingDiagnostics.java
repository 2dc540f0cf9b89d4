/*
 * Every so often, while switched on, finds the nearest living entity within the acquire range plus
 * 8 blocks and runs it through a fixed chain of rule checks, stopping at the first that fails. The
 * verdict and the currently hovered target's name are written to the log together with the
 * projector's debug line and shown as the overlay message. All state is static: the enabled flag
 * and a countdown of calls to tick before the next report.
 */
package com.midadex.clean_combos.client.debug;

import com.midadex.clean_combos.CleanCombos;
import com.midadex.clean_combos.client.targeting.AcquisitionParams;
import com.midadex.clean_combos.client.targeting.ScreenProjector;
import com.midadex.clean_combos.client.targeting.ScreenRect;
import com.midadex.clean_combos.client.targeting.TargetAcquirer;
import com.midadex.clean_combos.targeting.TargetRules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Developer-facing targeting trace: once a second, for the nearest living
 * entity only, it reports why the acquirer is or isn't picking it, with
 * distance, cursor offset and the rule verdicts in acquisition order. The
 * result is logged and shown as the overlay message.
 */
public final class TargetingDiagnostics {

    /**
     * Number of calls to tick skipped between reports.
     */
    private static final int INTERVAL_TICKS = 20;

    private static boolean enabled;
    /**
     * Calls left before the next report; it only counts down while enabled.
     */
    private static int countdown;

    private TargetingDiagnostics() {
    }

    /** @return the new state after toggling */
    public static boolean toggle() {
        enabled = !enabled;
        // Zeroing lets the first tick after switching on report at once instead of waiting out an
        // old countdown.
        countdown = 0;
        return enabled;
    }

    public static void tick(LocalPlayer player, AcquisitionParams params) {
        // Post-decrement: after a report the countdown is 20, so the next 20 calls return early
        // and the 21st, seeing 0, reports and resets it.
        if (!enabled || countdown-- > 0) {
            return;
        }
        countdown = INTERVAL_TICKS;
        // Searching 8 blocks past the acquire range means an entity just outside range still gets
        // an out-of-range verdict rather than none.
        LivingEntity nearest = nearest(player, params.acquireRange() + 8.0);
        String frame = ScreenProjector.debugLine();
        // The cast truncates, e.g. an acquire range of 12.5 shows as 20 blocks.
        String verdict = nearest == null
                ? "no mob within " + (int) (params.acquireRange() + 8.0) + " blocks"
                : judge(player, nearest, params);
        LivingEntity hovered = TargetAcquirer.hovered();
        String line = "hovered=" + (hovered == null ? "none" : hovered.getName().getString())
                + " | " + verdict;
        CleanCombos.LOGGER.info("[targeting] {} | {}", line, frame);
        Minecraft.getInstance().gui.setOverlayMessage(Component.literal(line), false);
    }

    private static String judge(LocalPlayer player, LivingEntity mob, AcquisitionParams params) {
        String name = mob.getName().getString();
        // Each check returns the first failing reason, so later checks only ever see entities that
        // passed the earlier ones.
        if (!TargetRules.isStrikeable(player, mob)) {
            return name + ": not strikeable";
        }
        double dist = TargetRules.reachDistance(player, mob);
        String metrics = String.format("dist %.1f/acquire %.1f/reach %.1f",
                dist, params.acquireRange(), params.trueReach());
        if (dist > params.acquireRange()) {
            return name + ": out of acquire range (" + metrics + ")";
        }
        // An empty projection is treated as the entity being behind the camera.
        ScreenRect rect = ScreenProjector.project(mob.getBoundingBox()).orElse(null);
        if (rect == null) {
            return name + ": behind the camera (" + metrics + ")";
        }
        double offset = ScreenProjector.offset(rect);
        String screen = String.format("rect (%.0f,%.0f)-(%.0f,%.0f) offset %.3f/max %.3f",
                rect.minX(), rect.minY(), rect.maxX(), rect.maxY(), offset, params.maxScreenOffset());
        if (offset > params.maxScreenOffset()) {
            return name + ": too far from cursor (" + screen + ", " + metrics + ")";
        }
        // A non-hostile entity passes only when offset is exactly 0.0, which the message reports
        // as being under the cursor.
        if (offset > 0.0 && !TargetRules.isHostileCandidate(player, mob)) {
            return name + ": not hostile and not under cursor (" + screen + ")";
        }
        if (!TargetRules.hasLineOfSight(player, mob)) {
            return name + ": no line of sight (" + screen + ")";
        }
        return name + ": pickable (" + screen + ", " + metrics + ")";
    }

    @Nullable
    private static LivingEntity nearest(LocalPlayer player, double radius) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        // The search area is the player's box grown by radius on every axis, a box rather than a
        // sphere.
        for (LivingEntity mob : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius), e -> e != player && e.isAlive())) {
            // Squared distances keep the ordering without a square root; on a tie the entity found
            // first stays.
            double d = mob.distanceToSqr(player);
            if (d < bestDist) {
                bestDist = d;
                best = mob;
            }
        }
        return best;
    }
}
