/*
 * Registers eight combat sound events under the clean_combos namespace and picks one for a planned
 * swing. Each constant is queued on a shared deferred register when the class loads, and
 * register() submits that queue to the game, so it must run before the suppliers are read.
 * swingFor and hitFor both reduce a swing to one of four weights through weightOf, then return the
 * matching swing or impact sound.
 */
package com.midadex.clean_combos.combat;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's swing and impact sounds, chosen by the weight of the move: light, heavy, quick or blunt.
 */
public final class CombatSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(
            "clean_combos", Registries.SOUND_EVENT
    );

    public static final RegistrySupplier<SoundEvent> SWING_LIGHT = register("swing.light");
    public static final RegistrySupplier<SoundEvent> SWING_HEAVY = register("swing.heavy");
    public static final RegistrySupplier<SoundEvent> SWING_QUICK = register("swing.quick");
    public static final RegistrySupplier<SoundEvent> SWING_BLUNT = register("swing.blunt");
    public static final RegistrySupplier<SoundEvent> HIT_LIGHT = register("hit.light");
    public static final RegistrySupplier<SoundEvent> HIT_HEAVY = register("hit.heavy");
    public static final RegistrySupplier<SoundEvent> HIT_QUICK = register("hit.quick");
    public static final RegistrySupplier<SoundEvent> HIT_BLUNT = register("hit.blunt");

    /**
     * The four sound families; each has exactly one swing and one hit constant.
     */
    private enum Weight { LIGHT, HEAVY, QUICK, BLUNT }

    private CombatSounds() {
    }

    public static void register() {
        // Queued entries only reach the sound registry here; the static fields above already hold
        // their suppliers.
        SOUNDS.register();
    }

    /** The swing sound for this planned move. */
    public static SoundEvent swingFor(PlannedSwing swing) {
        return switch (weightOf(swing)) {
            case LIGHT -> SWING_LIGHT.get();
            case HEAVY -> SWING_HEAVY.get();
            case QUICK -> SWING_QUICK.get();
            case BLUNT -> SWING_BLUNT.get();
        };
    }

    /** The impact sound for this planned move. */
    @Nullable
    public static SoundEvent hitFor(PlannedSwing swing) {
        return switch (weightOf(swing)) {
            case LIGHT -> HIT_LIGHT.get();
            case HEAVY -> HIT_HEAVY.get();
            case QUICK -> HIT_QUICK.get();
            case BLUNT -> HIT_BLUNT.get();
        };
    }

    private static Weight weightOf(PlannedSwing swing) {
        // Moveset decides the weight; grip matters only for SWING, so a one-handed swing sounds
        // light and a two-handed one heavy, while chops and aerials are always heavy.
        return switch (swing.profile().moveset()) {
            case SWING -> swing.grip() == Grip.TWO_HANDED ? Weight.HEAVY : Weight.LIGHT;
            case CHOP, AERIAL -> Weight.HEAVY;
            case THRUST -> Weight.QUICK;
            case FIST -> Weight.BLUNT;
        };
    }

    private static RegistrySupplier<SoundEvent> register(String name) {
        // For example, "hit.blunt" becomes the id clean_combos:hit.blunt, which also names the
        // sound event itself.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("clean_combos", name);
        // Variable-range events have no fixed hearing distance; it follows the volume they are
        // played at.
        return SOUNDS.register(id, () -> SoundEvent.createVariableRangeEvent(id));
    }
}
