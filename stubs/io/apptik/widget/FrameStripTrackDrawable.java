/* Stand-in for the MultiSlider library's frame-strip track drawable (io.apptik.widget), which no registry serves: the strip is stretched over the track. */
package io.apptik.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class FrameStripTrackDrawable extends BitmapDrawable {
    public FrameStripTrackDrawable(Resources res, Bitmap strip) {
        super(res, strip);
    }
}
