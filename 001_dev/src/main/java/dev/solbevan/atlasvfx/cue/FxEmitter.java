package dev.solbevan.atlasvfx.cue;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.atlasvfx.telegraph.TelegraphArea;
import dev.solbevan.atlasvfx.telegraph.TelegraphTiming;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/// Server-side emission of FX cues and telegraphs to nearby players that can receive them.
public final class FxEmitter {
    /// Default broadcast range (blocks) when no radius is given.
    public static final double RANGE = 96.0;

    /// Ticks a telegraph spends fading out after it triggers.
    public static final int TELEGRAPH_FADE_TICKS = 8;

    private FxEmitter() {
    }

    /// Broadcast a cue to the players within [#RANGE] of the event's anchor.
    public static void emit(ServerLevel world, ResourceLocation cue, FxCueArgs args) {
        send(world, args.at(), RANGE, new FxCuePayload(cue, args));
    }

    /// Broadcast a cue to the players within `range` of the event's anchor.
    public static void emit(ServerLevel world, ResourceLocation cue, FxCueArgs args, double range) {
        send(world, args.at(), range, new FxCuePayload(cue, args));
    }

    /// Broadcast a telegraph: every nearby player draws the warning for `area`, starting now and
    /// triggering after `windupTicks`, followed by the default fade-out. `style` names the
    /// telegraph style tag.
    public static void telegraph(ServerLevel world, TelegraphArea area, int windupTicks, ResourceLocation style) {
        telegraph(world, area, TelegraphTiming.starting(world.getGameTime(), windupTicks, TELEGRAPH_FADE_TICKS), style, 0);
    }

    /// [#telegraph] with explicit timing and a colour: a non-zero `colour` overrides the style
    /// tag on the client.
    public static void telegraph(ServerLevel world, TelegraphArea area, TelegraphTiming timing,
                                 ResourceLocation style, int colour) {
        send(world, area.origin(), RANGE, new TelegraphPayload(area, timing, style, colour));
    }

    private static void send(ServerLevel world, Vec3 at, double range, CustomPacketPayload payload) {
        double rangeSq = range * range;
        for (ServerPlayer player : world.players()) {
            if (player.distanceToSqr(at) <= rangeSq
                    && NetworkManager.canPlayerReceive(player, payload.type())) {
                NetworkManager.sendToPlayer(player, payload);
            }
        }
    }
}
