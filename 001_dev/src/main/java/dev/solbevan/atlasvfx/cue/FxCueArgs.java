package dev.solbevan.atlasvfx.cue;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/// Wire-format arguments shared by every cue carried in an [FxCuePayload]. Handlers read only
/// the fields they need:
///
/// - [#at]: the anchor.
/// - [#to]: the far end for line-shaped cues (`beam`, `arc`), the axis for `cone`, the direction
///   for `slash`; equal to `at` for single-point cues.
/// - [#size], [#angle], [#tier] and [#seed]: shape-specific inputs.
/// - [#entityId]: the entity to follow, or -1 for none.
public record FxCueArgs(ResourceLocation style, Vec3 at, Vec3 to, float size, float angle, int tier, long seed,
        int entityId) {

    /// A single-point effect: `at` is both the anchor and the line end (a zero-length segment).
    public static FxCueArgs at(ResourceLocation style, Vec3 at, float size, int tier, long seed) {
        return new FxCueArgs(style, at, at, size, 0.0f, tier, seed, -1);
    }

    /// A line-anchored effect running from `from` to `to` (e.g. a `beam` or `arc`).
    public static FxCueArgs between(ResourceLocation style, Vec3 from, Vec3 to, float size, int tier, long seed) {
        return new FxCueArgs(style, from, to, size, 0.0f, tier, seed, -1);
    }

    /// A cone from `at` along `axis`: `reach` travels as the size, `halfAngle` as the angle.
    public static FxCueArgs cone(ResourceLocation style, Vec3 at, Vec3 axis, float halfAngle, float reach, int tier,
            long seed) {
        return new FxCueArgs(style, at, axis, reach, halfAngle, tier, seed, -1);
    }

    /// A copy of these arguments that follows the entity `newEntityId`.
    public FxCueArgs following(int newEntityId) {
        return new FxCueArgs(style, at, to, size, angle, tier, seed, newEntityId);
    }

    public void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeResourceLocation(style);
        writeVec(buffer, at);
        writeVec(buffer, to);
        buffer.writeFloat(size);
        buffer.writeFloat(angle);
        buffer.writeByte(tier);
        buffer.writeLong(seed);
        buffer.writeVarInt(entityId + 1);
    }

    public static FxCueArgs read(RegistryFriendlyByteBuf buffer) {
        return new FxCueArgs(buffer.readResourceLocation(), readVec(buffer), readVec(buffer), buffer.readFloat(),
                buffer.readFloat(), buffer.readByte(), buffer.readLong(), buffer.readVarInt() - 1);
    }

    static void writeVec(RegistryFriendlyByteBuf buffer, Vec3 vec) {
        buffer.writeDouble(vec.x);
        buffer.writeDouble(vec.y);
        buffer.writeDouble(vec.z);
    }

    static Vec3 readVec(RegistryFriendlyByteBuf buffer) {
        return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }
}
