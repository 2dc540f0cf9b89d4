// Stand-in for Architectury API 13 (library, working replacement): the client command tree, built from the registration event,
// and the chat line run through it as the local player.
package dev.architectury.impl;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class ClientCommands implements ClientCommandRegistrationEvent.ClientCommandSourceStack {
    private static CommandDispatcher<ClientCommandRegistrationEvent.ClientCommandSourceStack> dispatcher;

    private ClientCommands() {
    }

    /** Runs a chat command (without its slash); a line that doesn't parse is reported in chat, as the game does. */
    public static void execute(String command) {
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationEvent.EVENT.invoker().register(dispatcher, new net.minecraft.commands.CommandBuildContext() {
            });
        }
        ClientCommands source = new ClientCommands();
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.arch$sendFailure(Component.literal("Unknown or incomplete command, see below for error"));
        }
    }

    @Override
    public void arch$sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Minecraft.getInstance().gui.getChat().addMessage(message.get());
    }

    @Override
    public void arch$sendFailure(Component message) {
        Minecraft.getInstance().gui.getChat().addMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    @Override
    public LocalPlayer arch$getPlayer() {
        return Minecraft.getInstance().player;
    }

    @Override
    public ClientLevel arch$getLevel() {
        return Minecraft.getInstance().level;
    }
}
