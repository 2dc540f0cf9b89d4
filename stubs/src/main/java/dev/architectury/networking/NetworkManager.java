// Stand-in for Architectury API 13 (library, working replacement): payloads between the client and the integrated server, in process.
// Each payload is written with its registered StreamCodec to bytes and read back on the other side.
package dev.architectury.networking;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private static final Map<Side, Map<ResourceLocation, StreamCodec<? super RegistryFriendlyByteBuf, ?>>> TYPES = new EnumMap<>(Side.class);
    private static final Map<Side, Map<ResourceLocation, NetworkReceiver<?>>> RECEIVERS = new EnumMap<>(Side.class);

    static {
        for (Side side : Side.values()) {
            TYPES.put(side, new HashMap<>());
            RECEIVERS.put(side, new HashMap<>());
        }
    }

    private NetworkManager() {
    }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        TYPES.get(side).put(type.id(), codec);
        RECEIVERS.get(side).put(type.id(), receiver);
    }

    public static <T extends CustomPacketPayload> void registerS2CPayloadType(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        TYPES.get(Side.S2C).put(type.id(), codec);
    }

    public static boolean canServerReceive(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.get(Side.C2S).containsKey(type.id()) && Minecraft.getInstance().getSingleplayerServer() != null;
    }

    /** Only the player of this process's client has a connection; other players have no client. */
    public static boolean canPlayerReceive(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return RECEIVERS.get(Side.S2C).containsKey(type.id()) && isLocal(player);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = client.getSingleplayerServer();
        ServerPlayer sender = server == null || client.player == null ? null
                : server.getPlayerList().getPlayer(client.player.getUUID());
        if (sender == null) throw new IllegalStateException("Not connected to a server");
        deliver(Side.C2S, payload, sender, server);
    }

    /** Host side: a payload from the client of another player on the server, whose client the host plays. */
    public static void sendToServer(ServerPlayer sender, CustomPacketPayload payload) {
        deliver(Side.C2S, payload, sender, sender.getServer());
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        byte[] bytes = encode(Side.S2C, payload);
        Minecraft client = Minecraft.getInstance();
        // A payload for any player but the local client's is encoded and then dropped, whereas
        // Architectury sends it over that player's connection.
        if (isLocal(player)) deliver(Side.S2C, payload.type(), bytes, client.player, client);
    }

    private static boolean isLocal(ServerPlayer player) {
        Player local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(player.getUUID());
    }

    private static void deliver(Side side, CustomPacketPayload payload, Player player, Executor thread) {
        deliver(side, payload.type(), encode(side, payload), player, thread);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> byte[] encode(Side side, T payload) {
        var codec = (StreamCodec<? super RegistryFriendlyByteBuf, T>) TYPES.get(side).get(payload.type().id());
        if (codec == null) throw new IllegalArgumentException("Unknown " + side + " payload type " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        return buf.toByteArray();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(Side side, CustomPacketPayload.Type<?> type, byte[] bytes, Player player, Executor thread) {
        NetworkReceiver receiver = RECEIVERS.get(side).get(type.id());
        if (receiver == null) return;
        Object value = TYPES.get(side).get(type.id()).decode(new RegistryFriendlyByteBuf(bytes));
        receiver.receive(value, new PacketContext() {
            @Override
            public Player getPlayer() {
                return player;
            }

            @Override
            public void queue(Runnable runnable) {
                thread.execute(runnable);
            }
        });
    }

    public enum Side {
        S2C,
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable runnable);
    }
}
