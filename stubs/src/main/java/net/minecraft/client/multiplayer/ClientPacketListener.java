// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the client's connection to the integrated server: the server's entities come to the client level
// each tick, and the player's place and attacks go to the server.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Reads the integrated server's state and calls its players and entities directly, where the
 * game's listener exchanges packets over a connection.
 */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final ClientAdvancements advancements;

    public ClientPacketListener(Minecraft minecraft, MinecraftServer server) {
        this.minecraft = minecraft;
        this.server = server;
        this.advancements = new ClientAdvancements(server.getAdvancements());
    }

    public ClientAdvancements getAdvancements() {
        return advancements;
    }

    private ServerPlayer serverPlayer() {
        return server.getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    /** New server entities appear, removed ones go, the others take the server's place and state. */
    public void handleEntities() {
        ClientLevel level = minecraft.level;
        Set<Integer> seen = new HashSet<>();
        for (Entity from : server.overworld().entitiesForRendering()) {
            seen.add(from.getId());
            if (from.getUUID().equals(minecraft.player.getUUID())) {
                minecraft.player.setHealth(((LivingEntity) from).getHealth());
                continue;
            }
            Entity to = level.getEntity(from.getId());
            if (to == null) {
                to = from instanceof ServerPlayer player ? new RemotePlayer(level, player.getName().getString()) : from.getType().create(level);
                to.setId(from.getId());
                to.setUUID(from.getUUID());
                to.moveTo(from.getX(), from.getY(), from.getZ(), from.getYRot(), from.getXRot());
                level.addFreshEntity(to);
            }
            to.setPos(from.getX(), from.getY(), from.getZ());
            to.setYRot(from.getYRot());
            to.setXRot(from.getXRot());
            if (from instanceof LivingEntity source && to instanceof LivingEntity copy) {
                copy.yBodyRot = source.yBodyRot;
                copy.yHeadRot = source.yHeadRot;
                copy.setHealth(source.getHealth());
                copy.hurtTime = source.hurtTime;
                copy.deathTime = source.deathTime;
                // Only the two hands are copied here; the game also sends armor slots to the
                // client.
                for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
                    if (!ItemStack.isSameItem(source.getItemBySlot(slot), copy.getItemBySlot(slot))) copy.setItemSlot(slot, source.getItemBySlot(slot).copy());
                }
            }
        }
        for (Entity entity : level.entitiesForRendering()) {
            if (entity != minecraft.player && !seen.contains(entity.getId())) level.removeEntity(entity.getId());
        }
    }

    /** The server takes the place, facing and sprint the client reports. */
    public void sendPosition(LocalPlayer player) {
        ServerPlayer to = serverPlayer();
        if (to == null) return;
        // The server takes the reported place as is, without the movement checks the game's server
        // runs on move packets.
        to.setPos(player.getX(), player.getY(), player.getZ());
        to.setYRot(player.getYRot());
        to.setXRot(player.getXRot());
        to.yBodyRot = player.yBodyRot;
        to.fallDistance = player.fallDistance;
        to.setOnGround(player.onGround());
        if (to.isSprinting() != player.isSprinting()) to.setSprinting(player.isSprinting());
    }

    /** The attack runs on the server at its next tick. */
    public void sendAttack(Entity target) {
        server.execute(() -> {
            ServerPlayer attacker = serverPlayer();
            Entity victim = server.overworld().getEntity(target.getId());
            if (attacker != null && victim != null) attacker.attack(victim);
        });
    }
}
