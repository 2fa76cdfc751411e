/* Stand-in for the MultiSlider library's frame-strip track drawable (io.apptik.widget.d, shrunk name kept as its caller uses it): the strip is stretched over the track. */
package io.apptik.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class d extends BitmapDrawable {
    public d(Resources res, Bitmap strip) {
        super(res, strip);
    }
}
