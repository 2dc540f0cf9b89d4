package dev.solbevan.atlasvfx.cue;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.atlasvfx.FxDensity;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.telegraph.Telegraph;
import dev.solbevan.atlasvfx.telegraph.TelegraphStyle;
import dev.solbevan.atlasvfx.trail.ArcSweep;
import dev.solbevan.atlasvfx.trail.SweepFrame;
import dev.solbevan.atlasvfx.trail.SweepFrameSource;
import dev.solbevan.atlasvfx.trail.Trail;
import dev.solbevan.atlasvfx.trail.TrailStyles;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/// Client-side cue dispatch: the S2C receivers for cue and telegraph payloads, and a render-side
/// [Handler] per cue id. The bundled [FxCues] are registered here; other cues add their own
/// [Handler] via [#register].
public final class FxCueHandlers {
    private static final Logger LOGGER = LoggerFactory.getLogger("atlasvfx");

    /// Render-side handler for one cue.
    @FunctionalInterface
    public interface Handler {
        void play(FxWorld world, FxCueArgs args);
    }

    /// Particle density used for every cue effect.
    public static final FxDensity DENSITY = FxDensity.FULL;

    private static volatile Map<ResourceLocation, Handler> handlers = Map.of();
    private static boolean started;

    private FxCueHandlers() {
    }

    /// Register the handler for a cue id. Later registrations replace earlier ones.
    public static synchronized void register(ResourceLocation cue, Handler handler) {
        var next = new HashMap<>(handlers);
        next.put(cue, handler);
        handlers = Map.copyOf(next);
    }

    /// Register the S2C receivers; calls after the first do nothing. Received payloads are
    /// played on the client thread.
    public static void registerReceivers() {
        if (started) {
            return;
        }
        started = true;
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, FxCuePayload.ID, FxCuePayload.CODEC,
                (packet, context) -> context.queue(() -> play(packet.cue(), packet.args())));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, TelegraphPayload.ID, TelegraphPayload.CODEC,
                (packet, context) -> context.queue(() -> telegraph(packet)));
    }

    /// Play a cue through its registered handler; returns `false` (and logs at debug level) when
    /// none is registered. Callable directly for local effects.
    public static boolean play(ResourceLocation cue, FxCueArgs args) {
        var handler = handlers.get(cue);
        if (handler == null) {
            LOGGER.debug("[atlasvfx] no client handler for cue {}", cue);
            return false;
        }
        handler.play(FxWorld.get(), args);
        return true;
    }

    /// Render a server-sent telegraph: a non-zero [TelegraphPayload#colour] picks the colour,
    /// otherwise the style tag resolves.
    public static void telegraph(TelegraphPayload payload) {
        var style = payload.colour() != 0
                ? FxCueStyles.telegraph(payload.colour())
                : FxCueStyles.telegraph(payload.style());
        FxWorld.get().play(Telegraph.fixed(payload.area(), payload.timing(), style), DENSITY);
    }

    private static FxStyle style(FxCueArgs args) {
        return FxCueStyles.style(args.style());
    }

    /// Yaw in degrees that points a horizontal sweep along `direction`.
    static float yawOf(Vec3 direction) {
        return (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
    }

    static {
        register(FxCues.PULSE, (world, args) -> world.play(FxShapes.pulse(style(args), args.at(), args.size(), args.tier()), DENSITY));
        register(FxCues.NOVA, (world, args) -> world.play(FxShapes.nova(style(args), args.at(), args.size(), args.tier(), args.seed()), DENSITY));
        register(FxCues.EXPLOSION, (world, args) -> world.play(FxShapes.explosion(style(args), args.at(), args.size(), args.tier(), args.seed()), DENSITY));
        register(FxCues.BLAST, (world, args) -> world.play(FxShapes.blast(style(args), args.at(), args.size(), args.tier(), args.seed(), false), DENSITY));
        register(FxCues.BLAST_FALLING, (world, args) -> world.play(FxShapes.blast(style(args), args.at(), args.size(), args.tier(), args.seed(), true), DENSITY));
        register(FxCues.BEAM, (world, args) -> world.play(FxShapes.beam(style(args), args.at(), args.to(), args.size()), DENSITY));
        register(FxCues.ARC, (world, args) -> world.play(FxShapes.arc(style(args), args.at(), args.to(), args.tier(), args.seed()), DENSITY));
        register(FxCues.CONE, (world, args) -> world.play(FxShapes.cone(style(args), args.at(), args.to(), args.angle(), args.size(), args.tier(), args.seed()), DENSITY));
        register(FxCues.BURST, (world, args) -> FxShapes.burst(world, style(args), args.at(), args.size(), 12, args.seed(), DENSITY));
        register(FxCues.WISP, (world, args) -> FxShapes.wisp(world, style(args), args.at(), args.size(), 16, DENSITY.effective()));
        register(FxCues.SMOKE, (world, args) -> FxShapes.smoke(world, args.at(), args.size(), 24, DENSITY.effective()));
        register(FxCues.RAIN, (world, args) -> FxShapes.rain(world, style(args), args.at(), args.size(), 16, DENSITY.effective()));
        register(FxCues.SLASH, (world, args) -> world.play(Trail.slash(
                SweepFrameSource.fixed(SweepFrame.of(args.at(), yawOf(args.to()), 0.0f)),
                args.size(), args.angle(), args.tier() == 1, ArcSweep.Plane.HORIZONTAL, 5, 6,
                TrailStyles.slash(style(args).glow()), args.seed()), DENSITY));
    }
}
