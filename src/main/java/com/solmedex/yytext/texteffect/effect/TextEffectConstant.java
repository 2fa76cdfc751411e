package com.solmedex.yytext.texteffect.effect;

import com.solmedex.common.constant.VideoCodecs;

/**
 * Per-frame animation progress for background (export) drawing: one value a video frame, eased
 * like the preview's AccelerateDecelerateInterpolator from 0 to 1 over the named milliseconds.
 */
public class TextEffectConstant {
    public static final float[] TEXT_VALUE_ANIMATION_1000 = frames(1000);
    public static final float[] TEXT_VALUE_ANIMATION_1500 = frames(1500);
    public static final float[] TEXT_VALUE_ANIMATION_2750 = frames(2750);
    public static final float[] TEXT_VALUE_ANIMATION_2800 = frames(2800);

    private static float[] frames(int durationMs) {
        int count = durationMs * VideoCodecs.currentFrameRate / 1000;
        float[] values = new float[count + 1];
        for (int i = 0; i <= count; i++) {
            values[i] = (float) (Math.cos((i / (double) count + 1) * Math.PI) / 2.0 + 0.5);
        }
        return values;
    }
}
