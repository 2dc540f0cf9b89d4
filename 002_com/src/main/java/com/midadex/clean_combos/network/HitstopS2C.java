/*
 * Server-to-client payload for hitstop. It names the attacker, a duration in ticks, the ids of the
 * entities hit, and whether the hit was critical. The field order must stay the same in the writer
 * and reader lambdas.
 */
package com.midadex.clean_combos.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record HitstopS2C(int attackerId, int ticks, int[] victimIds, boolean critical) implements CustomPacketPayload {

    public static final Type<HitstopS2C> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("clean_combos", "hitstop"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HitstopS2C> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeVarInt(value.attackerId);
                buf.writeVarInt(value.ticks);
                // The array is written as a varint length followed by each id. An empty array
                // therefore encodes as a single zero byte and decodes as an empty array.
                buf.writeVarIntArray(value.victimIds);
                buf.writeBoolean(value.critical);
            },
            buf -> new HitstopS2C(buf.readVarInt(), buf.readVarInt(), buf.readVarIntArray(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
