package architectury_inject_atlasvfx_common_d03f4971b7744186828fd7b2c58bbcaf_8d117d8746b57e061411fe4c8462c3b798884db27ea06a9f49546b4fcaa67c53atlasvfxcommon042devjar;

/**
 * This class holds methods that return the current platform context.
 */
public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "neoforge";
    }
}
