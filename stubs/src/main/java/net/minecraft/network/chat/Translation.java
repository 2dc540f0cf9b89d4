// Stand-in for Minecraft 1.21.1 (host, not rebuilt): how TranslatableContents fills %s and %1$s from its arguments.
package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

final class Translation {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private Translation() {
    }

    static String resolve(String key, String fallback, Object[] args) {
        String format = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        Matcher m = ARG.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String arg;
            if (m.group(2).equals("%")) {
                arg = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A missing argument becomes an empty string here; Minecraft's
                // TranslatableContents instead shows the unformatted text.
                Object value = index < args.length ? args[index] : "";
                arg = value instanceof Component c ? c.getString() : String.valueOf(value);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(arg));
        }
        m.appendTail(out);
        return out.toString();
    }
}
