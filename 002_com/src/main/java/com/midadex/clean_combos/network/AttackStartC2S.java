/*
 * Client-to-server payload that starts an attack. It carries the target's entity id, two yaw/pitch
 * pairs, a combo slot, a snap distance, and airborne and sprinting flags. CODEC's writer and
 * reader must list the fields in the same order, because the buffer holds no field names.
 */
package com.midadex.clean_combos.network;

import com.midadex.clean_combos.combat.ComboSlot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AttackStartC2S(int targetId, float facingYaw, float facingPitch, float lookYaw, float lookPitch,
                             ComboSlot slot, float snapDistance, boolean airborne, boolean sprinting) implements CustomPacketPayload {

    public static final Type<AttackStartC2S> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("clean_combos", "attack_start"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AttackStartC2S> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                // Varints save space: a small non-negative id such as 42 takes one byte, while a
                // negative value takes five.
                buf.writeVarInt(value.targetId);
                buf.writeFloat(value.facingYaw);
                buf.writeFloat(value.facingPitch);
                buf.writeFloat(value.lookYaw);
                buf.writeFloat(value.lookPitch);
                // writeEnum writes the constant's ordinal, so client and server need the same
                // ComboSlot constant order.
                buf.writeEnum(value.slot);
                buf.writeFloat(value.snapDistance);
                buf.writeBoolean(value.airborne);
                buf.writeBoolean(value.sprinting);
            },
            buf -> new AttackStartC2S(buf.readVarInt(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readEnum(ComboSlot.class), buf.readFloat(), buf.readBoolean(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
