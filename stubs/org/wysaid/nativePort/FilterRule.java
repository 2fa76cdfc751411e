package org.wysaid.nativePort;

import java.util.Locale;

/**
 * Part of the libCGE stand-in: reads the "@adjust" steps of a filter config (brightness,
 * contrast, saturation, exposure, whitebalance, hue) into one colour adjustment; other steps of
 * the GL renderer are dropped.
 */
class FilterRule {
    float brightness;
    float contrast = 1;
    float saturation = 1;
    float temperature;
    float hue;

    static FilterRule parse(String config) {
        FilterRule rule = new FilterRule();
        if (config == null) {
            return rule;
        }
        for (String step : config.split("@")) {
            String[] t = step.trim().split("\\s+");
            if (t.length < 3 || !t[0].equals("adjust")) {
                continue;
            }
            float v;
            try {
                v = Float.parseFloat(t[2]);
            } catch (NumberFormatException e) {
                continue;
            }
            switch (t[1]) {
                case "brightness": rule.brightness += v; break;
                case "exposure": rule.brightness += v / 2; break;
                case "contrast": rule.contrast *= v; break;
                case "saturation": rule.saturation *= v; break;
                case "whitebalance": rule.temperature += v; break;
                case "hue": rule.hue += v; break;
                default: break;
            }
        }
        return rule;
    }

    boolean isIdentity() {
        return brightness == 0 && contrast == 1 && saturation == 1 && temperature == 0 && hue == 0;
    }

    /** The same adjustment as an ffmpeg filter chain. */
    String toFfmpegFilter() {
        return String.format(Locale.US, "eq=brightness=%.3f:contrast=%.3f:saturation=%.3f,hue=h=%.1f,colorbalance=rm=%.3f:bm=%.3f",
                brightness, contrast, saturation, hue, temperature * 0.3f, -temperature * 0.3f);
    }

    /** Applies the adjustment to ARGB pixels in place. */
    void apply(int[] pixels) {
        double rad = Math.toRadians(hue);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            if (hue != 0) {
                // Rotation about the grey axis.
                float k = (1 - cos) / 3, s = (float) Math.sqrt(1 / 3.0) * sin;
                float nr = r * (cos + k) + g * (k - s) + b * (k + s);
                float ng = r * (k + s) + g * (cos + k) + b * (k - s);
                float nb = r * (k - s) + g * (k + s) + b * (cos + k);
                r = nr;
                g = ng;
                b = nb;
            }
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            r = grey + (r - grey) * saturation;
            g = grey + (g - grey) * saturation;
            b = grey + (b - grey) * saturation;
            r = (r - 128) * contrast + 128 + brightness * 255 + temperature * 40;
            g = (g - 128) * contrast + 128 + brightness * 255;
            b = (b - 128) * contrast + 128 + brightness * 255 - temperature * 40;
            pixels[i] = (c & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        }
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
