package com.midadex.clean_combos.client;

import com.midadex.clean_combos.api.AttackInfo;
import com.midadex.clean_combos.api.CleanCombosApi;
import com.midadex.clean_combos.client.approach.LungeController;
import com.midadex.clean_combos.client.debug.TargetingDiagnostics;
import com.midadex.clean_combos.client.fx.Afterimages;
import com.midadex.clean_combos.client.fx.CombatDust;
import com.midadex.clean_combos.client.fx.HitFlash;
import com.midadex.clean_combos.client.fx.HitShake;
import com.midadex.clean_combos.client.fx.HitSparks;
import com.midadex.clean_combos.client.targeting.AcquisitionParams;
import com.midadex.clean_combos.client.targeting.TargetAcquirer;
import com.midadex.clean_combos.client.trail.TrailEffects;
import com.midadex.clean_combos.combat.AttackSession;
import com.midadex.clean_combos.combat.CombatSounds;
import com.midadex.clean_combos.combat.ComboSlot;
import com.midadex.clean_combos.combat.ComboTracker;
import com.midadex.clean_combos.combat.HandStats;
import com.midadex.clean_combos.combat.Hitstop;
import com.midadex.clean_combos.combat.PlannedSwing;
import com.midadex.clean_combos.combat.StrikeResolver;
import com.midadex.clean_combos.combat.SwingGeometry;
import com.midadex.clean_combos.combat.SwingPlanner;
import com.midadex.clean_combos.combat.WeaponProfile;
import com.midadex.clean_combos.config.CleanCombosConfig;
import com.midadex.clean_combos.network.AttackStartC2S;
import com.midadex.clean_combos.network.AttackStartS2C;
import com.midadex.clean_combos.network.HitstopS2C;
import com.midadex.clean_combos.targeting.SwingIntent;
import com.midadex.clean_combos.targeting.TargetRules;

import dev.architectury.networking.NetworkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side combat state and the input hook.
 *
 * Owns the local player's session and combo tracker, plus a map of sessions
 * for other attackers (started from {@link AttackStartS2C} broadcasts). Both
 * are ticked with the same simulation on the client.
 */
public final class ClientCombat {

    // Acquisition tuning passed to AcquisitionParams.
    private static final double MAX_SCREEN_OFFSET = 0.1;

    // How strongly target acquisition keeps the current target.
    private static final float STICKINESS = 1.25f;

    private ClientCombat() {
    }

    private static final ComboTracker COMBO = new ComboTracker();
    private static final Map<Integer, AttackSession> REMOTE = new HashMap<>();

    /**
     * Null whenever the local player has no swing in progress.
     */
    private static @Nullable AttackSession own;

    /** Game time of the most recent click ignored because the session wasn't
     *  cancellable; consumed by the next {@link #tick} once it is. */
    private static long bufferedClickTime = -1;

    /**
     * Measured in game ticks.
     */
    private static final int BUFFER_TICKS = 10;

    /** Whether sprinting is held off after a swing. {@link #modifyInput}
     *  strips sprinting each tick until the swing unlocks and sprint is
     *  pressed again or forward is released. */
    private static boolean sprintHeldOff, sprintKeyWasDown;

    /** The hook: fire the next swing on a left-click. */
    public static boolean onAttackClick(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null || player.isSpectator() || !player.isAlive()) {
            return false;
        }
        long now = player.level().getGameTime();
        ComboSlot slot = COMBO.nextSlot(now);
        WeaponProfile profile = SwingPlanner.profileFor(player, slot, wouldRunThrust(player));
        if (profile == null) {
            // Non-weapon items don't participate — vanilla swing.
            return false;
        }
        // Returning true consumes the click so vanilla does not swing. Non-weapon clicks returned
        // earlier, so only weapon clicks are ever buffered.
        if (own != null && !own.canBeCancelled()) {
            // Locked swing: buffer this click; expiry is measured from here.
            bufferedClickTime = now;
            return true;
        }
        SwingIntent intent = TargetAcquirer.snapshotOnClick(player);
        // With no entity target and the crosshair on a block, the click goes back to vanilla so
        // blocks can still be hit or broken.
        if (intent.target() == null && client.hitResult != null
                && client.hitResult.getType() == HitResult.Type.BLOCK) {
            return false;
        }
        LivingEntity target = intent.target();
        if (target != null
                && TargetRules.reachDistance(player, target) > profile.range()
                && !canLunge(player)) {
            // Out of range and no lunge allowed: swing without a target.
            target = null;
        }
        if (target == null) {
            beginSwing(player, null, slot, 0f,
                    TargetRules.yawOf(intent.fallbackFacing().x, intent.fallbackFacing().z),
                    TargetRules.pitchOf(intent.fallbackFacing()));
            return true;
        }
        double reach = TargetRules.reachDistance(player, target);
        // Snap is 0 whenever the target is already within range.
        float snap = reach > profile.range()
                ? SwingGeometry.snapDistance(reach, profile.range()) : 0;
        // Face the target itself; the snap distance covers the gap beyond range.
        PlannedSwing swing = beginSwing(player, target, slot, snap,
                TargetRules.yawToward(player, target),
                TargetRules.pitchToward(player, target));
        // Null means the planner declined or a listener vetoed the swing; a lunge starts only for
        // a swing planned as an approach.
        if (swing != null && swing.approached()) {
            LungeController.begin(target, profile.range(), swing.lungeTicks());
        }
        return true;
    }

    /** Whether a lunge is allowed: always, unless the config requires
     *  sprinting forward. */
    private static boolean canLunge(LocalPlayer player) {
        return !CleanCombosConfig.get().lungeRequiresSprint || isSprintingForward(player);
    }

    private static boolean isSprintingForward(LocalPlayer player) {
        return player.isSprinting() && player.input.forwardImpulse > 0;
    }

    /** Whether the next swing would be a thrust: sprinting forward while on
     *  the ground. */
    private static boolean wouldRunThrust(LocalPlayer player) {
        return isSprintingForward(player) && !SwingPlanner.isAirborne(player);
    }

    private static @Nullable PlannedSwing beginSwing(LocalPlayer player,
            @Nullable LivingEntity target, ComboSlot slot, float snapDistance,
            float yaw, float pitch) {
        boolean airborne = SwingPlanner.isAirborne(player);
        if (airborne) {
            // The slot is forced to FIRST here, so the chain check later in this method is also
            // skipped for aerial swings.
            slot = ComboSlot.FIRST; // aerial attacks never chain
        }
        boolean sprinting = isSprintingForward(player);
        PlannedSwing swing = SwingPlanner.plan(player, slot, snapDistance, airborne, sprinting);
        if (swing == null) {
            return null;
        }
        if (!CleanCombosApi.fireAttackStart(AttackInfo.of(player, swing))) {
            // Vetoed by an API listener.
            return null;
        }
        // Any running lunge is stopped first; onAttackClick starts a new one only after this
        // returns a swing that approached.
        LungeController.cancel();
        own = new AttackSession(swing, target, yaw, pitch,
                player.getYRot(), player.getXRot());
        TrailEffects.spawn(player, own);
        CombatDust.onSwingStarted(player, own);
        if (!airborne) { // aerial attacks never chain or reset the chain
            // The chain window opens once windup and recovery are over: a swing started at 1000
            // with 4 windup and 6 recovery ticks passes 1010.
            COMBO.onSwingStarted(slot, player.level().getGameTime()
                    + swing.effectiveWindupTicks() + swing.effectiveRecoveryTotalTicks(),
                    swing.profile().chainGraceTicks());
        }
        // A swing that actually starts drops any buffered click.
        bufferedClickTime = -1;
        sprintHeldOff = true;
        // Records whether sprint is already held, so a key kept down from before the swing does
        // not count as a fresh press in modifyInput.
        sprintKeyWasDown = Minecraft.getInstance().options.keySprint.isDown();
        // -1 stands for no target; onRemoteStart treats any negative id as none.
        NetworkManager.sendToServer(new AttackStartC2S(
                target != null ? target.getId() : -1, yaw, pitch,
                player.getYRot(), player.getXRot(), slot, swing.snapDistance(),
                airborne, sprinting));
        return swing;
    }

    /** Per-tick client pump. */
    public static void tick(Minecraft client) {
        LocalPlayer player = client.player;
        // With no player or level every piece of combat state is dropped, so nothing carries over
        // into the next world.
        if (player == null || client.level == null) {
            reset();
            return;
        }
        long now = player.level().getGameTime();
        // Acquisition follows the profile the next click would use; a null profile means no
        // weapon, so targets are cleared.
        WeaponProfile next = SwingPlanner.profileFor(player, COMBO.nextSlot(now),
                wouldRunThrust(player));
        if (next == null) {
            TargetAcquirer.clear();
        } else {
            AcquisitionParams params = new AcquisitionParams(
                    // Acquire farther out when a lunge could close the gap.
                    canLunge(player) ? next.acquireRange() : next.range(),
                    next.range(), MAX_SCREEN_OFFSET, STICKINESS);
            TargetAcquirer.tick(player, params);
            TargetingDiagnostics.tick(player, params);
        }
        // The lunge ticks before the session.
        LungeController.tick(player);
        if (own != null) {
            // A true result marks the strike tick; only the local player predicts hits, while
            // observers wait for the server's notice.
            if (own.tick(player)) {
                CombatDust.onStrike(player, own);
                predictHitstop(player, own);
            }
            CombatDust.tickBlade(player, own);
            Afterimages.tick(player, own);
            playWhoosh(player, own);
            // Dropping the finished session lets a buffered click fire below on the same tick.
            if (own.isFinished()) {
                own = null;
            }
        }
        // Consume or expire a buffered attack click — newest click wins.
        if (bufferedClickTime >= 0) {
            // A click is kept for BUFFER_TICKS after it was made: a click at tick 100 can still
            // fire through tick 110 and is dropped at 111. It is cleared before onAttackClick
            // runs, so a click that is declined there (a block hit or a non-weapon) is simply
            // lost, not retried.
            if (now - bufferedClickTime > BUFFER_TICKS) {
                bufferedClickTime = -1;
            } else if (own == null || own.canBeCancelled()) {
                bufferedClickTime = -1;
                onAttackClick(client);
            }
        }
        tickRemote(client.level);
        TrailEffects.tick();
        HitShake.tick();
        HitFlash.tick();
        Afterimages.expire();
    }

    private static void tickRemote(ClientLevel world) {
        // An explicit iterator allows removal while walking. Sessions go away when the attacker is
        // unloaded, no longer living or dead, or once the session finishes.
        var it = REMOTE.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            if (!(world.getEntity(entry.getKey()) instanceof LivingEntity attacker) || !attacker.isAlive()) {
                it.remove();
            } else {
                if (entry.getValue().tick(attacker)) {
                    CombatDust.onStrike(attacker, entry.getValue());
                }
                CombatDust.tickBlade(attacker, entry.getValue());
                Afterimages.tick(attacker, entry.getValue());
                playWhoosh(attacker, entry.getValue());
                if (entry.getValue().isFinished()) {
                    it.remove();
                }
            }
        }
    }

    /** Plays the swing whoosh locally on the tick the strike phase starts. */
    private static void playWhoosh(LivingEntity attacker, AttackSession session) {
        if (session.wasPausedLastTick()) {
            return; // no whoosh during a hitstop pause
        }
        // The strike phase starts on the rounded-up windup point and never before tick 1: 2.3
        // becomes 3, and 0 becomes 1.
        int strikeStartTick = Math.max(1,
                Mth.ceil(SwingGeometry.strikeStart(
                        session.swing().effectiveWindupTicks())));
        if (session.elapsed() == strikeStartTick) {
            attacker.level().playLocalSound(attacker.getX(), attacker.getY(0.6), attacker.getZ(),
                    CombatSounds.swingFor(session.swing()), attacker.getSoundSource(),
                    0.8f, 0.9f + attacker.getRandom().nextFloat() * 0.2f, false);
        }
    }

    /** Local prediction of a strike's hit effects and hitstop, shown before
     *  the server confirms. */
    private static void predictHitstop(LocalPlayer player, AttackSession session) {
        List<LivingEntity> victims = StrikeResolver.resolve(player, session.target(),
                session.swing(), session.facingYaw(), session.facingPitch());
        if (victims.isEmpty()) {
            return;
        }
        int ticks = Hitstop.ticksFor(session.swing());
        boolean critical = HandStats.wouldCrit(player);
        for (LivingEntity victim : victims) {
            HitSparks.play(player, session, victim, critical);
            HitFlash.start(victim.getId(), ticks);
        }
        if (ticks <= 0) {
            return; // sparks and flash still print — contact, no pause
        }
        // The combo window is extended by the same ticks, so a hitstop pause does not eat into the
        // time left to chain.
        session.applyHitstop(ticks);
        COMBO.extendChain(ticks);
        for (LivingEntity victim : victims) {
            HitShake.start(victim.getId(), ticks);
        }
    }

    /** Server notice of a hitstop from another attacker's swing. */
    public static void onRemoteHitstop(HitstopS2C payload) {
        // Without a known session the sparks and pause are skipped, but the victims still shake
        // below.
        AttackSession session = REMOTE.get(payload.attackerId());
        ClientLevel world = Minecraft.getInstance().level;
        if (session != null && world != null
                && world.getEntity(payload.attackerId()) instanceof LivingEntity attacker) {
            for (int id : payload.victimIds()) {
                if (world.getEntity(id) instanceof LivingEntity victim) {
                    // Observers predict nothing; the first notice of an impact
                    // is the server packet, so sparks print here.
                    HitSparks.play(attacker, session, victim, payload.critical());
                    HitFlash.start(id, payload.ticks());
                }
            }
        }
        if (payload.ticks() <= 0) {
            return; // sparks already printed; nothing paused
        }
        if (session != null) {
            session.applyHitstop(payload.ticks());
        }
        for (int victim : payload.victimIds()) {
            HitShake.start(victim, payload.ticks());
        }
    }

    /** Server broadcast: another player started a swing. */
    public static void onRemoteStart(AttackStartS2C payload) {
        ClientLevel world = Minecraft.getInstance().level;
        if (world == null || !(world.getEntity(payload.attackerId()) instanceof LivingEntity attacker)) {
            return;
        }
        // A negative id or an entity that is not loaded or not living leaves the swing without a
        // target.
        LivingEntity target = payload.targetId() >= 0
                && world.getEntity(payload.targetId()) instanceof LivingEntity t ? t : null;
        // The server's tick counts are used, so the observer's session runs on the same timing as
        // the attacker's.
        PlannedSwing swing = SwingPlanner.planWithTicks(attacker, payload.slot(),
                payload.snapDistance(), payload.airborne(), payload.sprinting(),
                payload.windupTicks(), payload.lockTicks(), payload.recoveryTicks());
        if (swing == null) {
            return;
        }
        AttackSession session = new AttackSession(swing, target,
                payload.startYaw(), payload.startPitch(),
                attacker.getYRot(), attacker.getXRot());
        // Replaces any session this attacker already had.
        REMOTE.put(attacker.getId(), session);
        TrailEffects.spawn(attacker, session);
        CombatDust.onSwingStarted(attacker, session);
    }

    public static @Nullable AttackSession sessionFor(Entity entity) {
        Minecraft client = Minecraft.getInstance();
        // Compared by identity with the local player; any other entity is looked up among remote
        // sessions.
        if (entity == client.player) {
            return own;
        }
        return REMOTE.get(entity.getId());
    }

    public static @Nullable ComboTracker comboFor(Entity entity) {
        // Combos are tracked only for the local player.
        return entity == Minecraft.getInstance().player ? COMBO : null;
    }

    /** Visits the local session and every remote session whose attacker is loaded. */
    public static void forEachSession(BiConsumer<LivingEntity, AttackSession> action) {
        Minecraft client = Minecraft.getInstance();
        if (own != null && client.player != null) {
            action.accept(client.player, own);
        }
        if (client.level != null) {
            // Sessions whose attacker is not loaded are skipped here; tickRemote removes them.
            REMOTE.forEach((id, session) -> {
                if (client.level.getEntity(id) instanceof LivingEntity attacker) {
                    action.accept(attacker, session);
                }
            });
        }
    }

    /** Yaw the entity's body faces during a swing, or null without one. */
    public static @Nullable Float bodyFacing(LivingEntity entity) {
        AttackSession session = sessionFor(entity);
        return session != null ? session.facingYaw() : null;
    }


    /** Whether the next click would chain into the second slot. */
    public static boolean isChainOpen() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && COMBO.nextSlot(player.level().getGameTime()) == ComboSlot.SECOND;
    }

    public static boolean isLocked() {
        // Locked lasts only until the strike lands; recovery after the strike is unlocked.
        return own != null && !own.hasStruck();
    }

    /** Locked swings can't break blocks. */
    public static boolean suppressesBlockBreaking() {
        return isLocked();
    }

    /** Freezes movement during a lunge, damps it while a swing is locked,
     *  and holds sprint off after a swing. */
    public static void modifyInput(Input input) {
        // Lunge freeze takes precedence; the locked-swing damping only applies when no lunge is
        // running.
        if (LungeController.isActive()) {
            input.forwardImpulse = 0;
            input.leftImpulse = 0;
            input.up = false;
            input.down = false;
            input.left = false;
            input.right = false;
            input.jumping = false;
        } else if (isLocked()) {
            float speed = CleanCombosConfig.get().attackMoveSpeed;
            // attackMoveSpeed scales movement: at 0.3 a full forward impulse of 1.0 becomes 0.3.
            input.forwardImpulse *= speed;
            input.leftImpulse *= speed;
            input.jumping = false;
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null && player.isSprinting()) {
                player.setSprinting(false);
            }
        }
        if (sprintHeldOff) {
            Minecraft client = Minecraft.getInstance();
            boolean sprintDown = client.options.keySprint.isDown();
            boolean freshPress = sprintDown && !sprintKeyWasDown;
            // Updated before the test so each press counts as fresh on one tick only.
            sprintKeyWasDown = sprintDown;
            // Sprint stays off until the swing unlocks and sprint is pressed
            // again or forward is released.
            if (isLocked() || LungeController.isActive() || !freshPress && input.up) {
                if (client.player != null && client.player.isSprinting()) {
                    client.player.setSprinting(false);
                }
            } else {
                sprintHeldOff = false;
            }
        }

    }

    public static boolean blocksSprint() {
        return sprintHeldOff;
    }

    public static void reset() {
        own = null;
        REMOTE.clear();
        COMBO.reset();
        bufferedClickTime = -1;
        sprintHeldOff = false;
        LungeController.cancel();
        TargetAcquirer.clear();
        TrailEffects.clear();
        HitShake.clear();
        HitFlash.clear();
        Afterimages.clear();
    }
}
