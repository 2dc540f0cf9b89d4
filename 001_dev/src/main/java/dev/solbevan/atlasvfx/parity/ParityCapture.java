package dev.solbevan.atlasvfx.parity;

import dev.architectury.platform.Platform;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.atlasvfx.compat.IrisCompat;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * One capture in flight: armed for an entity and mode, recorded while that entity is drawn, and
 * handed back after the weather phases of the frame, or given up on after a number of frames.
 */
@ApiStatus.Internal
public final class ParityCapture {
    public enum Mode {
        ENTITY,
        ARM
    }

    /** What the frame produced: a report to write and show, or an account of why there is none. */
    public sealed interface Outcome {
        record Captured(ParityReport report) implements Outcome {}

        /** {@code mode} is kept because the two failures have different causes and so different advice. */
        record TimedOut(Mode mode, int frames) implements Outcome {}
    }

    private record Request(int entityId, Mode mode, int timeoutFrames, Consumer<Outcome> done) {}

    @Nullable
    private static volatile Request armed;

    private static int waited;

    @Nullable
    private static ParitySession recording;

    @Nullable
    private static String recordingEntity;

    @Nullable
    private static String recordingProvider;

    @Nullable
    private static Outcome pending;

    private static boolean installed;

    private ParityCapture() {}

    public static void install() {
        // Registering twice would run frame() twice per frame and count the timeout down twice as
        // fast.
        if (installed) return;
        installed = true;
        WorldRenderHook.AFTER_WEATHER.register(context -> ParityCapture.frame());
    }

    /**
     * Arm a capture for the next frame. The previous request, if any, is replaced, with its
     * undelivered outcome.
     */
    public static void arm(int entityId, Mode mode, int timeoutFrames, Consumer<Outcome> done) {
        // Counter and outcome are reset before the request is published, so the frame never counts
        // old waits or delivers an old outcome against the new request.
        waited = 0;
        pending = null;
        // A timeout below one becomes one, so with no match the first frame already times out: 0
        // gives 1, and the first frame's ++waited reaches 1.
        armed = new Request(entityId, mode, Math.max(1, timeoutFrames), done);
    }

    static boolean armed() {
        return armed != null;
    }

    @Nullable
    static ParitySession recording() {
        return recording;
    }

    /**
     * Starts recording if the entity and mode match the armed request and nothing is recording yet.
     * Returns null for everything else, and during a shadow pass.
     */
    @Nullable
    static ParitySession begin(Entity entity, Mode mode, MultiBufferSource provider) {
        var request = armed;
        if (request == null || recording != null || request.mode() != mode) return null;
        if (request.entityId() != entity.getId()) return null;
        // The shadow pass draws the same entity, so recording only starts in the main pass.
        if (IrisCompat.renderingShadowPass()) return null;
        recording = new ParitySession();
        // The type and provider are kept now because end() is not given the entity or provider.
        recordingEntity = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        recordingProvider = provider.getClass().getName();
        return recording;
    }

    static void end(ParitySession session) {
        var request = armed;
        // A session that is not the one recording, or one ending after disarm, produces no report.
        if (session != recording || request == null) return;
        var uses = session.uses(layer -> LayerTraits.of((RenderType) layer));
        var report = new ParityReport(
                recordingEntity,
                request.mode().name().toLowerCase(Locale.ROOT),
                Platform.isNeoForge() ? "neoforge" : "fabric",
                IrisCompat.loaded(),
                IrisCompat.shaderPackInUse(),
                Platform.isModLoaded("sodium"),
                recordingProvider,
                uses);
        recording = null;
        recordingEntity = null;
        recordingProvider = null;
        pending = new Outcome.Captured(report);
    }

    /**
     * Complete any pending outcome and give up on a request that never matched. Runs after the
     * weather phases.
     */
    static void frame() {
        var request = armed;
        if (request == null) return;
        var outcome = pending;
        // A capture already matched is allowed to finish rather than timing out over the top of it.
        if (outcome == null && recording == null && ++waited >= request.timeoutFrames()) {
            outcome = new Outcome.TimedOut(request.mode(), request.timeoutFrames());
        }
        if (outcome == null) return;
        pending = null;
        // Armed is cleared before the callback runs, so a callback that arms a new request keeps
        // it rather than having it wiped straight after.
        armed = null;
        request.done().accept(outcome);
    }
}
