package dev.solbevan.atlasvfx;

import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;
import dev.solbevan.atlasvfx.appearance.AppearanceServer;
import dev.solbevan.atlasvfx.cue.FxCuePayload;
import dev.solbevan.atlasvfx.cue.TelegraphPayload;

/**
 * Common entry for AtlasVFX, safe to run on a dedicated server.
 */
public final class AtlasVfxCommon
{
    public static final String MOD_ID = "atlasvfx";
    private static boolean started;

    private AtlasVfxCommon()
    {
    }

    /**
     * Reads the config, wires the common appearance machinery, and registers the cue
     * payload types on the dedicated server. Only the first call does anything.
     */
    public static void init()
    {
        if (started) return;
        started = true;

        // Read config first: the rest of the wiring reads it.
        AtlasVfxConfig.load();

        AppearanceServer.init();

        if (Platform.getEnvironment() == Env.SERVER)
        {
            NetworkManager.registerS2CPayloadType(FxCuePayload.ID, FxCuePayload.CODEC);
            NetworkManager.registerS2CPayloadType(TelegraphPayload.ID, TelegraphPayload.CODEC);
        }
    }
}
