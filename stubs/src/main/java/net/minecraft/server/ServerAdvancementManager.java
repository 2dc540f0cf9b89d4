// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the advancements that exist: vanilla's story tab, with its English titles.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class ServerAdvancementManager {
    /**
     * Fixed here rather than loaded from data packs, and the titles are literal text, where
     * Minecraft's story advancements use translatable titles.
     */
    private static final String[][] STORY = {
            {"root", "Minecraft"}, {"mine_stone", "Stone Age"}, {"upgrade_tools", "Getting an Upgrade"},
            {"smelt_iron", "Acquire Hardware"}, {"obtain_armor", "Suit Up"}, {"lava_bucket", "Hot Stuff"},
            {"iron_tools", "Isn't It Iron Pick"}, {"deflect_arrow", "Not Today, Thank You"}, {"form_obsidian", "Ice Bucket Challenge"},
            {"mine_diamond", "Diamonds!"}, {"enter_the_nether", "We Need to Go Deeper"}, {"shiny_gear", "Cover Me with Diamonds"},
            {"enchant_item", "Enchanter"}, {"cure_zombie_villager", "Zombie Doctor"}, {"follow_ender_eye", "Eye Spy"},
            {"enter_the_end", "The End?"}};
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        for (String[] entry : STORY) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace("story/" + entry[0]);
            advancements.put(id, new AdvancementHolder(id, new Advancement(Optional.of(new DisplayInfo(Component.literal(entry[1]))))));
        }
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }
}
