// Stand-in for Minecraft 1.21.1 (host, not rebuilt): chat text, literal or translated through Language.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    /** The text of this component alone, without its siblings. */
    String contents();

    default String getString() {
        StringBuilder out = new StringBuilder(contents());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(this::contents);
        copy.setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text);
    }

    static MutableComponent translatable(String key, Object... args) {
        return translatableWithFallback(key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(() -> Translation.resolve(key, fallback, args));
    }
}
