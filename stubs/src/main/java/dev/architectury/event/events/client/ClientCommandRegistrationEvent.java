// Stand-in for Architectury API 13 (library, working replacement): client-side commands: the tree builders and the source a command runs with.
package dev.architectury.event.events.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

public interface ClientCommandRegistrationEvent {
    Event<ClientCommandRegistrationEvent> EVENT = EventFactory.createLoop();

    void register(CommandDispatcher<ClientCommandSourceStack> dispatcher, CommandBuildContext context);

    static LiteralArgumentBuilder<ClientCommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    static <T> RequiredArgumentBuilder<ClientCommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * This stub's source declares only these four methods, while the Architectury source stack
     * also gives the position and rotation through arch$getPosition and arch$getRotation.
     */
    interface ClientCommandSourceStack {
        void arch$sendSuccess(Supplier<Component> message, boolean broadcastToAdmins);

        void arch$sendFailure(Component message);

        LocalPlayer arch$getPlayer();

        ClientLevel arch$getLevel();
    }
}
