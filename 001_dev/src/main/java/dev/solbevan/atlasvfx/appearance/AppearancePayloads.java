package dev.solbevan.atlasvfx.appearance;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The packets that carry {@link Appearance} choices, unlocks and the login prompt between client and
 * server.
 */
public final class AppearancePayloads {

    private AppearancePayloads() {
    }

    /**
     * What the server believes, for the players it sends.
     *
     * @param enabled whether appearances are enabled
     * @param full {@code true} if the receiver should forget what it had; {@code false} for a delta
     * @param prompt whether to offer the pick on screen; only read on a {@code full} sync
     * @param choices each player's current pick, or empty for the default
     */
    public record Sync(boolean enabled, boolean full, boolean prompt,
                       Map<UUID, Optional<ResourceLocation>> choices) implements CustomPacketPayload {
        public static final Type<Sync> ID =
                new Type<>(ResourceLocation.fromNamespaceAndPath("atlasvfx", "appearances"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = StreamCodec.ofMember(
                Sync::write, Sync::read);

        public Sync {
            choices = Map.copyOf(choices);
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeBoolean(enabled);
            buf.writeBoolean(full);
            buf.writeBoolean(prompt);
            buf.writeVarInt(choices.size());
            for (Map.Entry<UUID, Optional<ResourceLocation>> choice : choices.entrySet()) {
                buf.writeUUID(choice.getKey());
                buf.writeBoolean(choice.getValue().isPresent());
                choice.getValue().ifPresent(buf::writeResourceLocation);
            }
        }

        private static Sync read(RegistryFriendlyByteBuf buf) {
            boolean enabled = buf.readBoolean();
            boolean full = buf.readBoolean();
            boolean prompt = buf.readBoolean();
            int count = buf.readVarInt();
            Map<UUID, Optional<ResourceLocation>> choices = new LinkedHashMap<>();
            for (int i = 0; i < count; i++) {
                UUID player = buf.readUUID();
                choices.put(player, buf.readBoolean() ? Optional.of(buf.readResourceLocation()) : Optional.empty());
            }
            return new Sync(enabled, full, prompt, choices);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /**
     * The client telling the server the login prompt was shown and closed. Empty.
     */
    public record Prompted() implements CustomPacketPayload {
        public static final Type<Prompted> ID = new Type<>(
                ResourceLocation.fromNamespaceAndPath("atlasvfx", "appearance_prompted"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Prompted> CODEC = StreamCodec.unit(new Prompted());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /** What's been earned: which {@link Appearance}s need an advancement before they may be chosen,
     *  and which of those the receiver has unlocked. */
    public record Unlocks(Map<ResourceLocation, ResourceLocation> requirements, Set<ResourceLocation> unlocked)
            implements CustomPacketPayload {
        public static final Type<Unlocks> ID = new Type<>(
                ResourceLocation.fromNamespaceAndPath("atlasvfx", "appearance_unlocks"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Unlocks> CODEC = StreamCodec.ofMember(
                Unlocks::write, Unlocks::read);

        public Unlocks {
            requirements = Map.copyOf(requirements);
            unlocked = Set.copyOf(unlocked);
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(requirements.size());
            requirements.forEach((appearance, advancement) -> {
                buf.writeResourceLocation(appearance);
                buf.writeResourceLocation(advancement);
            });
            buf.writeVarInt(unlocked.size());
            unlocked.forEach(buf::writeResourceLocation);
        }

        private static Unlocks read(RegistryFriendlyByteBuf buf) {
            int requirementCount = buf.readVarInt();
            Map<ResourceLocation, ResourceLocation> requirements = new LinkedHashMap<>();
            for (int i = 0; i < requirementCount; i++) {
                requirements.put(buf.readResourceLocation(), buf.readResourceLocation());
            }
            int unlockedCount = buf.readVarInt();
            Set<ResourceLocation> unlocked = new HashSet<>();
            for (int i = 0; i < unlockedCount; i++) {
                unlocked.add(buf.readResourceLocation());
            }
            return new Unlocks(requirements, unlocked);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /** The client asking to change its choice. {@code appearance} empty means the default. */
    public record Choose(Optional<ResourceLocation> appearance) implements CustomPacketPayload {
        public static final Type<Choose> ID =
                new Type<>(ResourceLocation.fromNamespaceAndPath("atlasvfx", "choose_appearance"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Choose> CODEC = StreamCodec.ofMember(
                Choose::write, Choose::read);

        /** @param appearance ours next, or {@code null} for the default */
        public static Choose of(@Nullable ResourceLocation appearance) {
            return new Choose(Optional.ofNullable(appearance));
        }

        private void write(RegistryFriendlyByteBuf buf) {
            buf.writeBoolean(appearance.isPresent());
            appearance.ifPresent(buf::writeResourceLocation);
        }

        private static Choose read(RegistryFriendlyByteBuf buf) {
            return new Choose(buf.readBoolean() ? Optional.of(buf.readResourceLocation()) : Optional.empty());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }
}
