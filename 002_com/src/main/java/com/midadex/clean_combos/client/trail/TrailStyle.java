package com.midadex.clean_combos.client.trail;

final class TrailStyle {

    static final boolean VISUAL_REACH_ENABLED = true;


    static final double VISUAL_REACH_KNEE = 3.5;
    static final double VISUAL_REACH_SOFTNESS = 2.0;

    private TrailStyle() {
    }
}
