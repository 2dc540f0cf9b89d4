// Stand-in for Minecraft 1.21.1 (host, not rebuilt): an advancement.
package net.minecraft.advancements;

import java.util.Optional;

public record Advancement(Optional<DisplayInfo> display) {
}
