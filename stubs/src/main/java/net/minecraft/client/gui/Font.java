// Stand-in for Minecraft 1.21.1 (host, not rebuilt): text measure and wrap: every glyph is 6 pixels wide here.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String text) {
        return text.length() * 6;
    }

    /** Wraps the text at word breaks into lines no wider than {@code maxWidth}. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // An over-wide word stays whole here; the game breaks it.
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && width(line + " " + word) > maxWidth) {
                String done = line.toString();
                lines.add(() -> done);
                line.setLength(0);
            }
            line.append(line.isEmpty() ? "" : " ").append(word);
        }
        if (!line.isEmpty()) {
            String done = line.toString();
            lines.add(() -> done);
        }
        return lines;
    }
}
