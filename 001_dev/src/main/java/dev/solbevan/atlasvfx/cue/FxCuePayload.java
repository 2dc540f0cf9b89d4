package dev.solbevan.atlasvfx.cue;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/// Client-bound packet that plays a named cue with [FxCueArgs].
///
/// The wire carries the cue **id** and the generic argument bag, so one layout serves every cue.
public record FxCuePayload(ResourceLocation cue, FxCueArgs args) implements CustomPacketPayload {
    public static final Type<FxCuePayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("atlasvfx", "cue"));

    public static final StreamCodec<RegistryFriendlyByteBuf, FxCuePayload> CODEC =
            StreamCodec.ofMember(FxCuePayload::write, FxCuePayload::read);

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeResourceLocation(cue);
        args.write(buffer);
    }

    private static FxCuePayload read(RegistryFriendlyByteBuf buffer) {
        return new FxCuePayload(buffer.readResourceLocation(), FxCueArgs.read(buffer));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
