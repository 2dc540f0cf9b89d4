// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a scrolling list of rows with one selected, laid out as the game lays it out.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> implements Renderable, GuiEventListener {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    protected int width;
    protected int height;
    private final int y;
    private final List<E> children = new ArrayList<>();
    @Nullable
    private E selected;
    private int scrollAmount;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.y = y;
        this.itemHeight = itemHeight;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public List<E> children() {
        return children;
    }

    @Nullable
    public E getSelected() {
        return selected;
    }

    public void setSelected(@Nullable E entry) {
        selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    private int rowTop(int index) {
        return y + 4 - scrollAmount + index * itemHeight;
    }

    protected void centerScrollOn(E entry) {
        int max = Math.max(0, children.size() * itemHeight + 4 - (height - 4));
        scrollAmount = Math.max(0, Math.min(max, children.indexOf(entry) * itemHeight + itemHeight / 2 - height / 2));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the rows are drawn, without the game's background, scroll bar, selection highlight
        // or clipping to the list's bounds.
        int left = width / 2 - getRowWidth() / 2 + 2;
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            if (top + itemHeight < y || top > y + height) continue;
            boolean hovered = mouseY >= top && mouseY < top + itemHeight && mouseX >= left && mouseX < left + getRowWidth();
            children.get(i).render(graphics, i, top, left, getRowWidth(), itemHeight - 4, mouseX, mouseY, hovered, partialTick);
        }
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= 0 && mouseX < width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        // The row is picked by height alone, for any mouse button. The game also requires the left
        // button and the mouse within the row's width.
        int index = (int) Math.floor((mouseY - y - 4 + scrollAmount) / itemHeight);
        return index >= 0 && index < children.size() && children.get(index).mouseClicked(mouseX, mouseY, button);
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY,
                boolean hovered, float partialTick);

        public abstract Component getNarration();
    }
}
