package com.jallefen.effect;

/**
 * The particle effects a video can carry, with the name shown for each.
 */
public enum EYyVideoEffect {
    rain("下雨"), dust("尘埃"), stars("星星"), snow("下雪"), fallLeaf("落叶"), love("爱心");

    private final String name;

    EYyVideoEffect(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
