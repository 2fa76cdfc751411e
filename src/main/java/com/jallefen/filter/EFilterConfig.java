package com.jallefen.filter;

/**
 * The filter configs, in the rule language of the image and album renderers ("@adjust brightness
 * 0.2 @adjust contrast 1.1"), indexed by the filter ids that EYyFilter and the album themes use.
 * Index 0 is no filter.
 */
public class EFilterConfig {

    public static final String[] effectConfigs = {
            "", "@adjust brightness -0.20", "@adjust contrast 0.70",
            "@adjust saturation 0.30", "@adjust exposure -0.40", "@adjust whitebalance -0.40 1",
            "@adjust hue 30", "@adjust brightness -0.10", "@adjust contrast 0.85",
            "@adjust saturation 0.60", "@adjust brightness 0.25 @adjust contrast 1.1", "@adjust exposure 0.3 @adjust saturation 0.8 @blur lerp 0.3",
            "@adjust brightness 0.15 @adjust saturation 1.2", "@adjust whitebalance -0.3 1 @adjust brightness 0.05", "@adjust exposure -0.20",
            "@adjust whitebalance -0.20 1", "@adjust brightness 0.2 @adjust saturation 0.85 @adjust exposure 0.1", "@adjust hue 60",
            "@adjust brightness 0.10", "@adjust contrast 1.15", "@style wave 0.02",
            "@style sketch 1", "@adjust saturation 1.20", "@adjust exposure 0.20",
            "@adjust whitebalance 0.20 1", "@adjust hue 90", "@adjust brightness 0.20",
            "@adjust contrast 1.30", "@adjust saturation 1.40", "@adjust exposure 0.40",
            "@adjust whitebalance 0.40 1", "@adjust hue 180", "@adjust brightness 0.30",
            "@adjust contrast 1.50", "@adjust saturation 1.70", "@adjust exposure 0.60",
            "@adjust whitebalance 0.50 1", "@adjust hue 300", "@adjust brightness -0.20 @adjust saturation 1.20",
            "@adjust contrast 0.70 @adjust exposure 0.20", "@adjust saturation 0.30 @adjust whitebalance 0.20 1", "@adjust exposure -0.40 @adjust hue 90",
            "@adjust whitebalance -0.40 1 @adjust brightness 0.10", "@adjust hue 30 @adjust contrast 1.15", "@adjust brightness -0.10 @adjust saturation 1.40",
            "@adjust contrast 0.85 @adjust exposure 0.40", "@adjust saturation 0.60 @adjust whitebalance 0.40 1", "@adjust exposure -0.20 @adjust hue 180",
            "@adjust whitebalance -0.20 1 @adjust brightness 0.20", "@adjust hue 60 @adjust contrast 1.30", "@adjust brightness 0.10 @adjust saturation 1.70",
            "@adjust contrast 1.15 @adjust exposure 0.60", "@adjust whitebalance 0.15 1.1 @adjust saturation 1.1", "@adjust saturation 1.20 @adjust whitebalance 0.50 1",
            "@adjust exposure 0.20 @adjust hue 300", "@adjust whitebalance 0.20 1 @adjust brightness 0.30", "@adjust hue 90 @adjust contrast 1.50",
            "@adjust brightness 0.20 @adjust saturation 0.30", "@adjust contrast 1.30 @adjust exposure -0.40", "@adjust saturation 1.40 @adjust whitebalance -0.40 1",
            "@adjust exposure 0.40 @adjust hue 30", "@adjust whitebalance 0.40 1 @adjust brightness -0.20", "@adjust hue 180 @adjust contrast 0.70",
            "@adjust brightness 0.30 @adjust saturation 0.60", "@adjust contrast 1.50 @adjust exposure -0.20", "@adjust saturation 1.70 @adjust whitebalance -0.20 1",
            "@adjust exposure 0.60 @adjust hue 60", "@adjust whitebalance 0.50 1 @adjust brightness -0.10", "@adjust whitebalance 0.35 1",
            "@adjust hue 300 @adjust saturation 0.60", "@adjust brightness -0.20 @adjust exposure 0.20", "@adjust contrast 0.70 @adjust whitebalance 0.20 1",
            "@adjust saturation 0.30 @adjust hue 90", "@adjust exposure -0.40 @adjust brightness 0.10", "@adjust contrast 1.3 @adjust saturation 1.3",
            "@adjust whitebalance -0.40 1 @adjust contrast 1.15", "@adjust hue 30 @adjust saturation 1.20", "@adjust brightness -0.10 @adjust exposure 0.40",
            "@adjust contrast 0.85 @adjust whitebalance 0.40 1", "@adjust saturation 0.60 @adjust hue 180", "@adjust exposure -0.20 @adjust brightness 0.20",
            "@adjust whitebalance -0.20 1 @adjust contrast 1.30", "@adjust hue 60 @adjust saturation 1.40", "@adjust brightness 0.10 @adjust exposure 0.60",
            "@adjust contrast 1.15 @adjust whitebalance 0.50 1", "@adjust saturation 1.20 @adjust hue 300", "@adjust exposure 0.20 @adjust brightness 0.30",
            "@adjust saturation 0",
    };
}
