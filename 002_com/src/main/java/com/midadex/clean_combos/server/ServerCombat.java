package com.midadex.clean_combos.server;

import com.midadex.clean_combos.api.AttackInfo;
import com.midadex.clean_combos.api.CleanCombosApi;
import com.midadex.clean_combos.api.StrikeInfo;
import com.midadex.clean_combos.api.StrikeModifier;
import com.midadex.clean_combos.combat.AttackSession;
import com.midadex.clean_combos.combat.CombatSounds;
import com.midadex.clean_combos.combat.ComboSlot;
import com.midadex.clean_combos.combat.ComboTracker;
import com.midadex.clean_combos.combat.HandStats;
import com.midadex.clean_combos.combat.Hitstop;
import com.midadex.clean_combos.combat.PlannedSwing;
import com.midadex.clean_combos.combat.Strike;
import com.midadex.clean_combos.combat.StrikeResolver;
import com.midadex.clean_combos.combat.SwingGeometry;
import com.midadex.clean_combos.combat.SwingHand;
import com.midadex.clean_combos.combat.SwingPlanner;
import com.midadex.clean_combos.combat.SwingTracker;
import com.midadex.clean_combos.combat.WeaponProfile;
import com.midadex.clean_combos.config.CleanCombosConfig;
import com.midadex.clean_combos.network.AttackStartC2S;
import com.midadex.clean_combos.network.AttackStartS2C;
import com.midadex.clean_combos.network.HitstopS2C;
import com.midadex.clean_combos.targeting.TargetRules;

import dev.architectury.networking.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Authoritative side of combat: builds {@link AttackSession}s from client requests and
 * resolves damage when a session reports a strike. Runs on the logical server thread.
 */
public final class ServerCombat {

    /** Slack in target distance while acquiring, so legit near-range clicks aren't rejected. */
    private static final double START_RANGE_SLACK = 1.25;
    /** Tick tolerance when deciding whether a second-slot press still chains. */
    private static final int CHAIN_TOLERANCE_TICKS = 6;
    /** Max per-swing adjustment of the carry lunge, in either direction. */
    private static final float SNAP_TOLERANCE = 1.0F;
    /** Tick grace when deciding whether the current swing may be replaced by a new one. */
    private static final int CANCEL_TOLERANCE_TICKS = 3;
    private static final double BROADCAST_RANGE = 64.0;
    /** Widest angle, in degrees, the client's look may differ from the server's and still be used. */
    private static final float LOOK_TOLERANCE = 30.0F;

    /**
     * These are plain HashMaps, touched only from the server thread. Each player has at most one
     * live session and one tracker.
     */
    private static final Map<UUID, AttackSession> SESSIONS = new HashMap<>();
    private static final Map<UUID, ComboTracker> COMBOS = new HashMap<>();

    private ServerCombat() {
    }

    /** Validates a client's request and, on accept, starts a session and broadcasts the animation. */
    public static void onAttackStart(ServerPlayer player, AttackStartC2S request) {
        if (!player.isAlive() || player.isSpectator()) {
            return;
        }
        AttackSession current = SESSIONS.get(player.getUUID());
        // A swing that can't yet be cancelled blocks the request. It is dropped silently rather
        // than queued.
        if (current != null && !current.canBeCancelled(CANCEL_TOLERANCE_TICKS)) {
            return;
        }
        long now = player.level().getGameTime();
        ComboTracker combo = COMBOS.computeIfAbsent(player.getUUID(), id -> new ComboTracker());
        // Slot downgrade: an airborne request always plays FIRST, and a SECOND request falls back
        // to FIRST once the chain window has closed. A FIRST request is never promoted.
        ComboSlot slot = request.airborne()
                ? ComboSlot.FIRST // aerials are a single strike; never chain through them
                : request.slot() == ComboSlot.SECOND
                        && !combo.canChain(now, CHAIN_TOLERANCE_TICKS)
                ? ComboSlot.FIRST
                : request.slot();
        // The sprint profile applies only on the ground, matching the airborne override of the
        // slot.
        WeaponProfile profile = SwingPlanner.profileFor(player, slot, request.sprinting() && !request.airborne());
        if (profile == null) {
            return;
        }

        // A missing or invalid target is not fatal: keep the attack, drop the lock.
        LivingEntity target = null;
        float startYaw = request.facingYaw();
        float startPitch = Mth.clamp(request.facingPitch(), -SwingTracker.MAX_PITCH, SwingTracker.MAX_PITCH);
        float snapDistance = 0.0F;
        if (request.targetId() >= 0) {
            Entity entity = player.level().getEntity(request.targetId());
            // Lunging may be gated behind sprinting by config.
            boolean snapping = request.snapDistance() > 0.0F
                    && (!CleanCombosConfig.get().lungeRequiresSprint || request.sprinting());
            // A lunging request is range-checked against acquireRange, otherwise against range.
            // Either way it gets 1.25 blocks of slack.
            if (entity instanceof LivingEntity living
                    && TargetRules.isStrikeable(player, living)
                    && TargetRules.reachDistance(player, living)
                            <= START_RANGE_SLACK
                                    + (snapping ? profile.acquireRange() : profile.range())
                    && TargetRules.hasLineOfSight(player, living)) {
                target = living;
                // Aim toward the target's real position rather than the client's claim.
                startYaw = TargetRules.yawToward(player, living);
                startPitch = TargetRules.pitchToward(player, living);
                if (snapping) {
                    // The server measures the distance itself and only accepts the client's
                    // figure within tolerance, so a forged lunge length buys no extra travel.
                    float measured = SwingGeometry.snapDistance(
                            TargetRules.reachDistance(player, living), profile.range());
                    // Worked example: measured 3.0 gives an accepted range of [2.0, 4.0]; measured
                    // 0.5 gives [0.0, 1.5], because the lower bound never drops below zero.
                    snapDistance = Mth.clamp(request.snapDistance(),
                            Math.max(0.0F, measured - SNAP_TOLERANCE), measured + SNAP_TOLERANCE);
                }
            }
        }
        PlannedSwing swing = SwingPlanner.plan(player, slot, snapDistance, request.airborne(),
                request.sprinting());
        // If the plan is null or a listener cancels the start, nothing changes: no session, no
        // combo update and no broadcast.
        if (swing == null || !CleanCombosApi.fireAttackStart(AttackInfo.of(player, swing))) {
            return;
        }
        // The client's look is only trusted within LOOK_TOLERANCE of the server's own rotation.
        float lookYaw = Math.abs(Mth.wrapDegrees(request.lookYaw() - player.getYRot())) <= LOOK_TOLERANCE
                ? request.lookYaw()
                : player.getYRot();
        // Unlike yaw, pitch is compared without wrapDegrees. If either angle is off by more than
        // 30 degrees, the server's own rotation is used instead.
        float lookPitch = Math.abs(request.lookPitch() - player.getXRot()) <= LOOK_TOLERANCE
                ? request.lookPitch()
                : player.getXRot();
        // This replaces any current session, which the check above allowed only when it could be
        // cancelled.
        SESSIONS.put(player.getUUID(),
                new AttackSession(swing, target, startYaw, startPitch, lookYaw, lookPitch));
        // The chain window opens when the swing fully ends. For example, game time 100 with windup
        // 4 and recovery total 10 opens it at 114.
        if (!request.airborne()) {
            // Airborne swings neither advance nor reset the grounded chain.
            combo.onSwingStarted(slot,
                    now + swing.effectiveWindupTicks() + swing.effectiveRecoveryTotalTicks(),
                    swing.profile().chainGraceTicks());
        }
        // Snap and facing travel with the accepted swing so nearby players see the same lunge and aim.
        broadcast(player, new AttackStartS2C(player.getId(), target != null ? target.getId() : -1,
                slot, swing.snapDistance(), startYaw, startPitch, request.airborne(),
                request.sprinting(), swing.effectiveWindupTicks(), swing.effectiveRecoveryLockTicks(),
                swing.effectiveRecoveryTotalTicks()));
    }

    public static void tick(MinecraftServer server) {
        // Removal goes through the iterator. strike touches only COMBOS, so SESSIONS is not
        // otherwise modified during the loop.
        Iterator<Map.Entry<UUID, AttackSession>> it = SESSIONS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, AttackSession> entry = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // Only the session is dropped here. The combo tracker stays until forget or clear.
            if (player == null || !player.isAlive() || player.isRemoved()) {
                it.remove();
                continue;
            }
            AttackSession session = entry.getValue();
            // The strike resolves before the finish check, so a strike reported on a session's
            // last tick still lands.
            if (session.tick(player)) {
                strike(player, session);
            }
            if (session.isFinished()) {
                it.remove();
            }
        }
    }

    /** Resolves the targets of a swing and applies damage, hit sound and hitstop. */
    private static void strike(ServerPlayer player, AttackSession session) {
        PlannedSwing swing = session.swing();
        // The strike is dropped if the hand no longer holds the weapon the swing started with.
        SwingHand hand = swing.hand() == SwingHand.BOTH ? SwingHand.MAIN : swing.hand();
        if (!ItemStack.isSameItem(HandStats.stackFor(player, hand), swing.weapon())) {
            return;
        }
        AttackInfo attack = AttackInfo.of(player, swing);
        // The crit roll happens once per swing and is shared by every target.
        boolean critical = HandStats.wouldCrit(player);
        List<Strike> strikes = new ArrayList<>();
        for (LivingEntity candidate : StrikeResolver.resolve(player, session.target(), swing,
                session.facingYaw(), session.facingPitch())) {
            StrikeInfo info = new StrikeInfo(attack, candidate, critical);
            StrikeModifier modifier = CleanCombosApi.fireStrike(info);
            if (!modifier.isCancelled()) {
                strikes.add(new Strike(candidate, info, modifier.damageMultiplier()));
            }
        }
        // Reached when nothing resolved or every strike was cancelled. Damage, sound, hitstop and
        // the broadcast are all skipped.
        if (strikes.isEmpty()) {
            CleanCombosApi.fireMiss(attack);
            return;
        }
        List<LivingEntity> targets = strikes.stream().map(Strike::target).toList();
        HandStats.attackWith(player, hand, session.facingYaw(), strikes,
                SwingPlanner.gripDamage(swing.grip()));

        SoundEvent hit = CombatSounds.hitFor(swing);
        if (hit != null) {
            LivingEntity first = targets.get(0);
            // The sound plays at the first target's mid-height, with pitch randomized in [0.9,
            // 1.1).
            player.level().playSound(null, first.getX(), first.getY(0.5), first.getZ(), hit,
                    player.getSoundSource(), 1.0F, 0.9F + player.getRandom().nextFloat() * 0.2F);
        }

        int hitstop = Hitstop.ticksFor(swing);
        if (hitstop > 0) {
            session.applyHitstop(hitstop);
            ComboTracker combo = COMBOS.get(player.getUUID());
            if (combo != null) {
                // Extend the chain window by the freeze so hitstop doesn't eat into it.
                combo.extendChain(hitstop);
            }
        }
        // This is sent even when hitstop is 0, because it also carries the hit targets and the
        // crit flag.
        broadcast(player, new HitstopS2C(player.getId(),
                hitstop, targets.stream().mapToInt(Entity::getId).toArray(), critical));
    }

    private static void broadcast(ServerPlayer attacker, CustomPacketPayload payload) {
        double rangeSq = BROADCAST_RANGE * BROADCAST_RANGE;
        for (ServerPlayer other : attacker.serverLevel().players()) {
            // The attacker is excluded. The range is compared squared: 64 blocks gives 4096.
            if (other != attacker && other.distanceToSqr(attacker) <= rangeSq) {
                NetworkManager.sendToPlayer(other, payload);
            }
        }
    }

    @Nullable
    public static AttackSession sessionFor(UUID player) {
        return SESSIONS.get(player);
    }

    @Nullable
    public static ComboTracker comboFor(UUID player) {
        return COMBOS.get(player);
    }

    /**
     * Removes both the session and the combo state for one player. Absent entries are ignored.
     */
    public static void forget(UUID player) {
        SESSIONS.remove(player);
        COMBOS.remove(player);
    }

    public static void clear() {
        SESSIONS.clear();
        COMBOS.clear();
    }
}
