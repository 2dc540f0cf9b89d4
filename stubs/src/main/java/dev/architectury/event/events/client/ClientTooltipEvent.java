// Stand-in for Architectury API 13 (library, working replacement): lines added to an item's tooltip.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public interface ClientTooltipEvent {
    Event<Item> ITEM = EventFactory.createLoop();

    interface Item {
        void append(ItemStack stack, List<Component> lines, net.minecraft.world.item.Item.TooltipContext context, TooltipFlag flag);
    }
}
