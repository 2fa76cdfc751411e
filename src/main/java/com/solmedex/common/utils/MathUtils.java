package com.solmedex.common.utils;

public class MathUtils {
    /** Maps value from [inMin, inMax] linearly onto [outMin, outMax]. */
    public static float interpolate(float inMin, float inMax, float outMin, float outMax, float value) {
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }
}
