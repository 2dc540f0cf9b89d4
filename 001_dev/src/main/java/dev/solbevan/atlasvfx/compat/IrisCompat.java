/*
 * Looks up the Iris API once, in the static initializer, and caches its instance and two method
 * handles. The public queries only invoke those handles. If Iris is absent, or any lookup or call
 * throws, the instance and both handles stay null. Then loaded() reports false and both queries
 * answer false, and a query that throws at call time also answers false.
 */
package dev.solbevan.atlasvfx.compat;

import dev.architectury.platform.Platform;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/// Optional Iris integration, resolved through the public `IrisApi` by reflection so Iris never
/// becomes a hard dependency.
@ApiStatus.Internal
public final class IrisCompat {
    private static final @Nullable Object API;
    private static final @Nullable MethodHandle SHADER_PACK_IN_USE;
    private static final @Nullable MethodHandle RENDERING_SHADOW_PASS;

    static {
        Object api = null;
        MethodHandle inUse = null;
        MethodHandle shadow = null;
        if (irisLoaded()) {
            try {
                var type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                var lookup = MethodHandles.publicLookup();
                api = lookup.findStatic(type, "getInstance", MethodType.methodType(type)).invoke();
                inUse = lookup.findVirtual(type, "isShaderPackInUse", MethodType.methodType(boolean.class));
                shadow = lookup.findVirtual(type, "isRenderingShadowPass", MethodType.methodType(boolean.class));
            } catch (Throwable ignored) {
                // A lookup can fail after getInstance has already succeeded, so the instance is
                // cleared to discard that half-finished state.
                api = null;
            }
        }
        API = api;
        // Each handle is kept only with a non-null instance, because ask always uses API as the
        // receiver.
        SHADER_PACK_IN_USE = api == null ? null : inUse;
        RENDERING_SHADOW_PASS = api == null ? null : shadow;
    }

    private IrisCompat() {
    }

    /// Cheap gate that avoids classloading Iris's API class when Iris isn't present.
    private static boolean irisLoaded() {
        try {
            return Platform.isModLoaded("iris");
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean loaded() {
        return API != null;
    }

    /// Whether a shader pack is driving rendering.
    public static boolean shaderPackInUse() {
        return ask(SHADER_PACK_IN_USE);
    }

    /// Whether the current pass is the shadow pass.
    public static boolean renderingShadowPass() {
        return ask(RENDERING_SHADOW_PASS);
    }

    private static boolean ask(@Nullable MethodHandle question) {
        if (question == null) {
            return false;
        }
        try {
            // The cast unboxes the handle's boolean result.
            return (boolean) question.invoke(API);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
