/*
 * Server-to-client payload that carries configuration as a single JSON string, written and read as
 * a length-prefixed UTF-8 string.
 */
package com.midadex.clean_combos.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ConfigSyncS2C(String json) implements CustomPacketPayload {

    public static final Type<ConfigSyncS2C> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("clean_combos", "config_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigSyncS2C> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeUtf(value.json, 262_144),
            buf -> new ConfigSyncS2C(buf.readUtf(262_144)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
