/*
 * Server-to-client payload that tells clients an attack has started. It carries attacker and
 * target ids, combo slot, snap distance, starting yaw/pitch, airborne and sprinting flags, and
 * windup, lock and recovery durations in ticks. As in the client-bound attack packet, the writer
 * and reader lambdas must keep the same field order.
 */
package com.midadex.clean_combos.network;

import com.midadex.clean_combos.combat.ComboSlot;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AttackStartS2C(int attackerId, int targetId, ComboSlot slot, float snapDistance,
                             float startYaw, float startPitch, boolean airborne, boolean sprinting,
                             int windupTicks, int lockTicks, int recoveryTicks) implements CustomPacketPayload {

    public static final Type<AttackStartS2C> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("clean_combos", "attack_start_remote"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AttackStartS2C> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeVarInt(value.attackerId);
                buf.writeVarInt(value.targetId);
                // Encoded as the enum's ordinal, so ComboSlot's constant order must match on both
                // ends.
                buf.writeEnum(value.slot);
                buf.writeFloat(value.snapDistance);
                buf.writeFloat(value.startYaw);
                buf.writeFloat(value.startPitch);
                buf.writeBoolean(value.airborne);
                buf.writeBoolean(value.sprinting);
                // The three tick counts are varints, so a typical count such as 6 ticks takes one
                // byte each.
                buf.writeVarInt(value.windupTicks);
                buf.writeVarInt(value.lockTicks);
                buf.writeVarInt(value.recoveryTicks);
            },
            buf -> new AttackStartS2C(buf.readVarInt(), buf.readVarInt(), buf.readEnum(ComboSlot.class), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
