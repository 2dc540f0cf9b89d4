/*
 * Checks the extra tooltip line given to weapons. The tooltip is built the way the game builds it:
 * the item's own lines come first, then whatever the ClientTooltipEvent.ITEM listeners append. The
 * test compares the text of an iron sword's tooltip and the colour of its added line against a
 * stick's tooltip.
 */
package com.midadex.clean_combos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.clean_combos.TestGame;

import dev.architectury.event.events.client.ClientTooltipEvent;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The moveset line that a weapon's tooltip gains. */
class WeaponTooltipTest {
    @TempDir
    static Path dir;

    /** The tooltip as the game builds it: the item's own lines, then the event's. */
    private static List<Component> tooltip(ItemStack stack) {
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, TooltipFlag.NORMAL);
        // The listeners append to this same list, so the list returned below holds the item's
        // lines followed by any added ones.
        ClientTooltipEvent.ITEM.invoker().append(stack, lines, Item.TooltipContext.EMPTY, TooltipFlag.NORMAL);
        return lines;
    }

    @Test
    void aSwordShowsItsMovesetInGoldAndAStickNone() {
        TestGame.start(dir);
        List<Component> sword = tooltip(new ItemStack(Items.IRON_SWORD));
        assertEquals(List.of("Iron Sword", "Swing moveset"), sword.stream().map(Component::getString).toList());
        // Index 1 is the appended line, because the item's name always comes first.
        assertEquals(ChatFormatting.GOLD, sword.get(1).getStyle().color());
        // A stick gets nothing appended, so its tooltip is its name alone.
        assertEquals(List.of("Stick"), tooltip(new ItemStack(Items.STICK)).stream().map(Component::getString).toList());
    }
}
