/* Stand-in for the MultiSlider library's R (io.apptik.widget.mslider): no style attribute ships, so views fall back to their defaults. */
package io.apptik.widget.mslider;

public final class R {
    public static final class attr {
        public static final int multiSliderStyle = 0;
    }
}
