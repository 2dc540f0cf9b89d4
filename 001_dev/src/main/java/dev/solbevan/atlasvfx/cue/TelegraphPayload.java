/*
 * Serializes a telegraph warning (area shape, timing, style tag and colour) for a client-bound
 * custom packet. The write method lays out the area origin first, then a shape tag byte, then that
 * shape's floats, then timing, style and colour. The read method consumes fields in exactly that
 * order, so any change to one side must be mirrored in the other. The codec binds the two methods,
 * and the ID ties the payload to its channel.
 */
package dev.solbevan.atlasvfx.cue;

import dev.solbevan.atlasvfx.telegraph.TelegraphArea;
import dev.solbevan.atlasvfx.telegraph.TelegraphTiming;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/// Client-bound packet that shows a server-decided warning: the [TelegraphArea] to fill and its
/// [TelegraphTiming].
///
/// One packet per telegraph, not per frame. The style rides as a tag, but a non-zero colour takes
/// precedence over it on the client.
public record TelegraphPayload(TelegraphArea area, TelegraphTiming timing, ResourceLocation style,
                               int colour) implements CustomPacketPayload {
    /**
     * Channel identifier returned by type(); client and server must register the same namespace
     * and path.
     */
    public static final Type<TelegraphPayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("atlasvfx", "telegraph"));

    /**
     * ofMember adapts the instance write method and the static read method into one codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TelegraphPayload> CODEC =
            StreamCodec.ofMember(TelegraphPayload::write, TelegraphPayload::read);

    /**
     * Wire tags for the shape byte; these values are shared by write and read, so renumbering
     * breaks decoding of packets from a peer using the old numbers.
     */
    private static final int CIRCLE = 0;
    private static final int RING = 1;
    private static final int CONE = 2;
    private static final int LINE = 3;

    private void write(RegistryFriendlyByteBuf buffer) {
        FxCueArgs.writeVec(buffer, area.origin());
        // This switch has no default, so the compiler requires it to cover every TelegraphArea
        // subtype; a new shape needs a tag here and a case in read.
        switch (area) {
            case TelegraphArea.Circle circle -> {
                buffer.writeByte(CIRCLE);
                buffer.writeFloat(circle.radius());
            }
            case TelegraphArea.Ring ring -> {
                buffer.writeByte(RING);
                buffer.writeFloat(ring.inner());
                buffer.writeFloat(ring.outer());
            }
            case TelegraphArea.Cone cone -> {
                buffer.writeByte(CONE);
                buffer.writeFloat(cone.yaw());
                buffer.writeFloat(cone.range());
                buffer.writeFloat(cone.halfAngle());
            }
            case TelegraphArea.Line line -> {
                buffer.writeByte(LINE);
                buffer.writeFloat(line.yaw());
                buffer.writeFloat(line.length());
                buffer.writeFloat(line.halfWidth());
            }
        }
        // Ticks travel as full longs, while fadeTicks uses a var-int, which takes one byte for
        // values 0 to 127.
        buffer.writeLong(timing.startTick());
        buffer.writeLong(timing.triggerTick());
        buffer.writeVarInt(timing.fadeTicks());
        buffer.writeResourceLocation(style);
        buffer.writeInt(colour);
    }

    private static TelegraphPayload read(RegistryFriendlyByteBuf buffer) {
        var at = FxCueArgs.readVec(buffer);
        // Unknown shape bytes decode as a circle.
        TelegraphArea area = switch (buffer.readByte()) {
            // Java evaluates constructor arguments left to right, so the floats arrive in the
            // order write sent them, for example inner before outer.
            case RING -> new TelegraphArea.Ring(at, buffer.readFloat(), buffer.readFloat());
            case CONE -> new TelegraphArea.Cone(at, buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
            case LINE -> new TelegraphArea.Line(at, buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
            default -> new TelegraphArea.Circle(at, buffer.readFloat());
        };
        var timing = new TelegraphTiming(buffer.readLong(), buffer.readLong(), buffer.readVarInt());
        return new TelegraphPayload(area, timing, buffer.readResourceLocation(), buffer.readInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
