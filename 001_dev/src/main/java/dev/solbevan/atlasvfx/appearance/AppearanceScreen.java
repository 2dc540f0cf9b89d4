package dev.solbevan.atlasvfx.appearance;

import dev.solbevan.atlasvfx.character.CharacterEffect;
import dev.solbevan.atlasvfx.character.CharacterEffects;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * Picking an appearance: the list down the left, the selected one worn by the player on the right.
 * Default is always the first entry.
 *
 * <p>Done applies the pick outright, without confirmation.
 *
 * <p>{@code prompt} marks the one time this opens on its own rather than at the player's request: it
 * shows an extra hint line, and closing it in any way tells the server the prompt was answered.
 */
public final class AppearanceScreen extends Screen {

    /** Tall enough for the name, one description line and the preview. */
    private static final int ROW_HEIGHT = 36;

    private static final int GRAY = 0xA0A0A0;

    /** Text color for the requirement of a locked appearance. */
    private static final int LOCKED = 0x707070;

    private static final int HEADER = 33;
    private static final int FOOTER = 33;

    @Nullable
    private final Screen parent;

    /** Whether this is the login prompt rather than an ordinary opening. */
    private final boolean prompt;

    /** What was worn when this opened, so Done doesn't resend an unchanged pick. */
    @Nullable
    private ResourceLocation chosen;

    /**
     * Kept across init so a resize can read the old selection; null before the first init.
     */
    private AppearanceList list;
    private Button done;

    /** An ordinary open. */
    public AppearanceScreen(@Nullable Screen parent) {
        this(parent, false);
    }

    /** @param prompt the login prompt rather than an ordinary opening — see the class docs */
    public AppearanceScreen(@Nullable Screen parent, boolean prompt) {
        super(Component.translatable("atlasvfx.appearance.title"));
        this.parent = parent;
        this.prompt = prompt;
    }

    @Override
    protected void init() {
        LocalPlayer player = Objects.requireNonNull(minecraft).player;
        ResourceLocation current = player == null ? null : AppearanceClient.choiceOf(player);
        // Keep the highlighted row across a resize, which rebuilds this.
        ResourceLocation selected = list != null && list.getSelected() != null
                ? list.getSelected().id() : current;
        // Re-read on every init, so after a resize Done compares against the pick the server has
        // at that point.
        chosen = current;

        // The list takes the left half and everything between header and footer; at height 240
        // that is 174 pixels tall, starting at 33.
        list = new AppearanceList(minecraft, width / 2, height - HEADER - FOOTER, HEADER);
        // The default goes in first with a null id, so select(null) lands on it.
        list.add(null, Component.translatable("atlasvfx.appearance.default"),
                Component.translatable("atlasvfx.appearance.default.description"));
        for (Appearance appearance : Appearances.all()) {
            list.add(appearance.id(), appearance.name(), appearance.description());
        }
        // Open on the current pick rather than the top.
        list.select(selected);
        addRenderableWidget(list);

        // The button row sits 6 pixels below the top of the footer, y 213 at height 240.
        int buttons = height - FOOTER + 6;
        done = addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> {
            AppearanceList.Entry picked = list.getSelected();
            ResourceLocation choice = picked == null ? null : picked.id();
            // A locked one can still be highlighted to see what it needs, but is never sent; the one
            // already worn isn't sent again either.
            if (!Objects.equals(choice, chosen) && !AppearanceClient.locked(choice)) {
                AppearanceClient.choose(choice);
            }
            // Closes whether or not anything was sent, so Done also answers the prompt.
            onClose();
        }).bounds(width / 2 - 155, buttons, 150, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
                .bounds(width / 2 + 5, buttons, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets draw first; the titles, preview and text drawn below land on top of them.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (prompt) {
            // The title moves up to make room for the prompt hint within the header.
            graphics.drawCenteredString(font, title, width / 2, 6, 0xFFFFFF);
            graphics.drawCenteredString(font,
                    Component.translatable("atlasvfx.appearance.prompt",
                            AppearanceClient.OPEN.getTranslatedKeyMessage()),
                    width / 2, 18, GRAY);
        } else {
            graphics.drawCenteredString(font, title, width / 2, 13, 0xFFFFFF);
        }

        // The selected appearance worn by the player, with its name below.
        LocalPlayer player = minecraft == null ? null : minecraft.player;
        AppearanceList.Entry selected = list.getSelected();
        // Done can't apply a locked appearance.
        done.active = selected == null || !AppearanceClient.locked(selected.id());
        if (player == null || selected == null) return;
        // The right half of the screen, beside the list.
        int left = width / 2 + 10;
        int right = width - 10;
        int top = HEADER + 6;
        // Leaves 34 pixels above the footer for the name at bottom + 4 and up to two description
        // lines at bottom + 16 and bottom + 26.
        int bottom = height - FOOTER - 34;
        // Preview size is the smaller of 2/5 of the box height and half its width, but at least
        // 20. At 400x240: top 39, bottom 173, left 210, right 390, so min(53, 90) gives 53.
        int size = Math.max(20, Math.min((bottom - top) * 2 / 5, (right - left) / 2));
        preview(graphics, selected.id(), player, left, top, right, bottom, size, mouseX, mouseY);
        graphics.drawCenteredString(font, selected.name(), (left + right) / 2, bottom + 4, 0xFFFFFF);
        // A locked appearance shows what unlocks it instead of its description.
        if (AppearanceClient.locked(selected.id())) {
            graphics.drawCenteredString(font, lockedBy(selected.id()), (left + right) / 2, bottom + 16, LOCKED);
        } else if (selected.description() != null) {
            // Two lines maximum.
            List<FormattedCharSequence> lines = font.split(selected.description(), right - left);
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                graphics.drawCenteredString(font, lines.get(i), (left + right) / 2, bottom + 16 + i * 10, GRAY);
            }
        }
    }

    /** The requirement line for {@code appearance}: the required advancement's title if the client
     *  knows it, otherwise its id. */
    static Component lockedBy(@Nullable ResourceLocation appearance) {
        ResourceLocation advancement = AppearanceClient.requirement(appearance);
        // Falls back to the raw id; empty only when there is no requirement.
        Component name = advancement == null ? Component.empty() : Component.literal(advancement.toString());
        Minecraft client = Minecraft.getInstance();
        // There is no connection, and so no advancement list, outside a server session.
        if (advancement != null && client.getConnection() != null) {
            var entry = client.getConnection().getAdvancements().get(advancement);
            // An advancement without display data has no title, so the id stays.
            if (entry != null && entry.value().display().isPresent()) {
                name = entry.value().display().get().getTitle();
            }
        }
        return Component.translatable("atlasvfx.appearance.locked", name);
    }

    /**
     * Draws {@code player} wearing {@code appearance} inside the box {@code x1,y1,x2,y2}, turned
     * toward the mouse, with the default look for an unknown or {@code null} appearance.
     */
    static void preview(GuiGraphics graphics, @Nullable ResourceLocation appearance, LocalPlayer player,
            int x1, int y1, int x2, int y2, int size, float mouseX, float mouseY) {
        Appearance wearing = Appearances.get(appearance);
        CharacterEffect effect = wearing == null ? CharacterEffect.NONE : wearing.effect();
        CharacterEffects.preview(player, effect, () -> InventoryScreen.renderEntityInInventoryFollowsMouse(
                graphics, x1, y1, x2, y2, size, 0.0625f, mouseX, mouseY, player));
    }

    @Override
    public void onClose() {
        // Any way of closing answers the prompt.
        if (prompt) AppearanceClient.prompted();
        // A null parent returns straight to the game.
        Objects.requireNonNull(minecraft).setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Not a pause screen, so a singleplayer world keeps ticking while this is open.
        return false;
    }

    /** The list of appearances, each row with a small preview, its name and one line below.
     *  <p>
     *  The first entry is the default. */
    static final class AppearanceList extends ObjectSelectionList<AppearanceList.Entry> {
        AppearanceList(Minecraft minecraft, int width, int height, int y) {
            super(minecraft, width, height, y, ROW_HEIGHT);
        }

        void add(@Nullable ResourceLocation id, Component name, @Nullable Component description) {
            addEntry(new AppearanceList.Entry(id, name, description));
        }

        /** Highlights {@code id}'s row and centres it, if it's here at all; otherwise selects the
         *  first row. */
        void select(@Nullable ResourceLocation id) {
            for (AppearanceList.Entry entry : children()) {
                if (Objects.equals(entry.id(), id)) {
                    setSelected(entry);
                    centerScrollOn(entry);
                    return;
                }
            }
            // The first row is the default, e.g. when the worn appearance no longer appears in the
            // list.
            if (!children().isEmpty()) setSelected(children().get(0));
        }

        @Override
        public int getRowWidth() {
            // At most 260 wide, and 10 pixels inside each edge of a narrower list.
            return Math.min(260, width - 20);
        }

        final class Entry extends ObjectSelectionList.Entry<AppearanceList.Entry> {
            /** Null for the default. */
            @Nullable
            private final ResourceLocation id;
            private final Component name;
            @Nullable
            private final Component description;

            Entry(@Nullable ResourceLocation id, Component name, @Nullable Component description) {
                this.id = id;
                this.name = name;
                this.description = description;
            }

            @Nullable
            ResourceLocation id() {
                return id;
            }

            Component name() {
                return name;
            }

            @Nullable
            Component description() {
                return description;
            }

            @Override
            public void render(GuiGraphics graphics, int index, int y, int x, int entryWidth, int entryHeight,
                               int mouseX, int mouseY, boolean hovered, float partialTick) {
                Minecraft minecraft = Minecraft.getInstance();
                // A small preview of the player in this appearance, left of the name.
                LocalPlayer player = minecraft.player;
                if (player != null) {
                    // The mouse point is fixed inside the row, so row previews keep a steady pose
                    // instead of following the cursor.
                    AppearanceScreen.preview(graphics, id, player, x + 2, y + 1, x + 30, y + entryHeight - 1, 14,
                            x + 26, y + 4);
                }
                boolean locked = AppearanceClient.locked(id);
                // Text starts past the 28-pixel preview box with a small gap.
                int textX = x + 36;
                graphics.drawString(minecraft.font, name, textX, y + 5, locked ? GRAY : 0xFFFFFF);
                // Locked rows show what unlocks them instead of the description.
                Component below = locked ? lockedBy(id)
                        : description != null ? description
                        : id == null ? Component.empty() : Component.literal(id.toString());
                // 36-pixel indent plus a margin; only the first wrapped line is drawn.
                List<FormattedCharSequence> lines = minecraft.font.split(below, entryWidth - 40);
                if (!lines.isEmpty()) {
                    graphics.drawString(minecraft.font, lines.get(0), textX, y + 17, locked ? LOCKED : GRAY);
                }
            }

            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int button) {
                // A click only highlights; applying still takes Done.
                AppearanceList.this.setSelected(this);
                return true;
            }

            @Override
            public Component getNarration() {
                return Component.translatable("narrator.select", name);
            }
        }
    }
}
