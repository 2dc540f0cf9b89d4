package com.midadex.clean_combos.client.trail;

import java.util.List;

final class TrailStyle {

    static final boolean VISUAL_REACH_ENABLED = true;


    static final double VISUAL_REACH_KNEE = 3.5;
    static final double VISUAL_REACH_SOFTNESS = 2.0;

    /** Trail colours by weapon material: {@code item=RRGGBB}, or {@code #tag=RRGGBB} for an item tag. */
    static final List<String> MATERIAL_COLORS = List.of(
            "#minecraft:planks=A8864F",
            "minecraft:cobblestone=9A9A9A",
            "minecraft:iron_ingot=D8D8D8",
            "minecraft:gold_ingot=F5D648",
            "minecraft:diamond=5DE8D6",
            "minecraft:netherite_ingot=5A4F52"
    );

    /**
     * This class holds only static settings, and the private constructor keeps it from being
     * instantiated.
     */
    private TrailStyle() {
    }
}
