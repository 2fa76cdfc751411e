package com.solmedex.media.model;

import com.solmedex.common.constant.EVideoTransitions;

/**
 * Render parameters of one clip of a player: the transition out of it into the next clip and
 * how long that transition lasts (the next clip starts that much earlier).
 */
public class VideoEventListener {
    public int transitionStyle = EVideoTransitions.style0.ordinal();
    public long transitionDuration;

    public static VideoEventListener createDefault() {
        return new VideoEventListener();
    }
}
