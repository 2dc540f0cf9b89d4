package com.midadex.clean_combos.api;

import com.midadex.clean_combos.combat.AttackPhase;
import com.midadex.clean_combos.combat.AttackSession;
import com.midadex.clean_combos.combat.ComboSlot;
import com.midadex.clean_combos.combat.ComboTracker;
import com.midadex.clean_combos.combat.Moveset;
import com.midadex.clean_combos.combat.Movesets;
import com.midadex.clean_combos.combat.WeaponType;
import com.midadex.clean_combos.combat.WeaponTypes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The public compatibility surface.
 *
 * <ul>
 *   <li><b>Weapon identity</b> — {@link #weaponType} / {@link #moveset},
 *       pure functions of the stack.
 *   <li><b>Live state</b> — the per-entity queries below. The server answers
 *       from its sessions, the client from its own, so the same calls work
 *       from either side.
 *   <li><b>Decisions</b> — listeners that may veto a start, modify or cancel
 *       a strike, or observe a miss.
 * </ul>
 */
public final class CleanCombosApi {
    private static final List<AttackStartListener> START_LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<StrikeListener> STRIKE_LISTENERS = new CopyOnWriteArrayList<>();
    private static final List<MissListener> MISS_LISTENERS = new CopyOnWriteArrayList<>();

    /** Client-side session lookup, installed by {@code CleanCombosClient}. */
    private static @Nullable java.util.function.Function<LivingEntity, @Nullable AttackSession> clientSessions;
    /** Client-side combo lookup, installed by {@code CleanCombosClient}. */
    private static @Nullable java.util.function.Function<LivingEntity, @Nullable ComboTracker> clientCombos;

    /** The strike currently resolving, for {@link #currentStrike}. */
    private static @Nullable StrikeInfo currentStrike;

    private CleanCombosApi() {}

    // ----- Weapon identity ---------------------------------------------------

    public static WeaponType weaponType(ItemStack stack) {
        return WeaponTypes.of(stack);
    }

    public static @Nullable Moveset moveset(ItemStack stack) {
        return Movesets.detect(stack);
    }

    /** Convenience for the common question: how does this item hit? */
    public static @Nullable DamageKind damageKind(ItemStack stack) {
        Moveset moveset = Movesets.detect(stack);
        return moveset != null ? DamageKind.of(WeaponTypes.of(stack), moveset) : null;
    }

    // ----- Live attack state -------------------------------------------------

    /** Whether the entity's attack is live right now. */
    public static boolean isAttacking(LivingEntity entity) {
        return sessionFor(entity) != null;
    }

    /** The entity's live attack's facts, or {@code null} when idle. */
    public static @Nullable AttackInfo activeAttack(LivingEntity entity) {
        AttackSession session = sessionFor(entity);
        return session != null ? AttackInfo.of(entity, session.swing()) : null;
    }

    /** Shortcut: the active attack's weapon type, or {@code null} when idle. */
    public static @Nullable WeaponType activeWeaponType(LivingEntity entity) {
        AttackInfo attack = activeAttack(entity);
        return attack != null ? attack.weaponType() : null;
    }

    /** Shortcut: the active attack's moveset, or {@code null} when idle. */
    public static @Nullable Moveset activeMoveset(LivingEntity entity) {
        AttackInfo attack = activeAttack(entity);
        return attack != null ? attack.moveset() : null;
    }

    /** The current phase, or {@code null} when idle. */
    public static @Nullable AttackPhase attackPhase(LivingEntity entity) {
        AttackSession session = sessionFor(entity);
        return session != null ? session.phase() : null;
    }

    /** Completion of the current animation cycle, 0–1 (0 when idle). */
    public static float attackProgress(LivingEntity entity) {
        AttackSession session = sessionFor(entity);
        return session != null
                ? Math.min(1f, (float) session.elapsed() / Math.max(1, session.totalTicks()))
                : 0f;
    }

    /**
     * Where the wind-up ends on the cycle, as a fraction of the total ticks
     * (0 when idle).
     */
    public static float strikeProgress(LivingEntity entity) {
        AttackSession session = sessionFor(entity);
        return session != null
                ? (float) session.swing().effectiveWindupTicks() / Math.max(1, session.totalTicks())
                : 0f;
    }

    /** Which swing this entity's next attack will be. */
    public static ComboSlot nextComboSlot(LivingEntity entity) {
        ComboTracker combo = comboFor(entity);
        return combo != null ? combo.nextSlot(entity.level().getGameTime()) : ComboSlot.FIRST;
    }

    /** True when the next attack is a combo follow-up (the chain is open). */
    public static boolean isChainOpen(LivingEntity entity) {
        return nextComboSlot(entity) == ComboSlot.SECOND;
    }

    // ----- Decisions ---------------------------------------------------------

    /** Allow or veto an attack start. */
    @FunctionalInterface
    public interface AttackStartListener {
        /** @return false to veto the start */
        boolean allow(AttackInfo attack);
    }

    /** Inspect (and shape) a strike. */
    @FunctionalInterface
    public interface StrikeListener {
        /** Outcomes from every listener stack on the same modifier. */
        void onStrike(StrikeInfo strike, StrikeModifier modifier);
    }

    /** Observe swings that missed. */
    @FunctionalInterface
    public interface MissListener {
        void onMiss(AttackInfo attack);
    }

    public static void onAttackStart(AttackStartListener listener) {
        START_LISTENERS.add(listener);
    }

    public static void onStrike(StrikeListener listener) {
        STRIKE_LISTENERS.add(listener);
    }

    public static void onMiss(MissListener listener) {
        MISS_LISTENERS.add(listener);
    }

    /** The strike currently set as resolving, or {@code null}. */
    public static @Nullable StrikeInfo currentStrike() {
        return currentStrike;
    }

    // ----- Dispatch hooks (internal) ------------------------------------------

    /** @return true when every listener allows the start. */
    public static boolean fireAttackStart(AttackInfo attack) {
        for (AttackStartListener listener : START_LISTENERS) {
            if (!listener.allow(attack)) return false;
        }
        return true;
    }

    public static StrikeModifier fireStrike(StrikeInfo strike) {
        StrikeModifier modifier = new StrikeModifier();
        for (StrikeListener listener : STRIKE_LISTENERS) {
            listener.onStrike(strike, modifier);
        }
        return modifier;
    }

    public static void fireMiss(AttackInfo attack) {
        for (MissListener listener : MISS_LISTENERS) {
            listener.onMiss(attack);
        }
    }

    public static void setCurrentStrike(@Nullable StrikeInfo strike) {
        currentStrike = strike;
    }

    /** Client registry wiring (see {@code CleanCombosClient.init}). */
    public static void installClient(
            java.util.function.Function<LivingEntity, @Nullable AttackSession> sessions,
            java.util.function.Function<LivingEntity, @Nullable ComboTracker> combos) {
        clientSessions = sessions;
        clientCombos = combos;
    }

    private static @Nullable AttackSession sessionFor(LivingEntity entity) {
        AttackSession session;
        if (!entity.level().isClientSide()) {
            session = com.midadex.clean_combos.server.ServerCombat.sessionFor(entity.getUUID());
        } else {
            session = clientSessions != null ? clientSessions.apply(entity) : null;
        }
        // A finished session doesn't count as attacking.
        return session != null && !session.isFinished() ? session : null;
    }

    private static @Nullable ComboTracker comboFor(LivingEntity entity) {
        if (!entity.level().isClientSide()) {
            return com.midadex.clean_combos.server.ServerCombat.comboFor(entity.getUUID());
        }
        return clientCombos != null ? clientCombos.apply(entity) : null;
    }
}
