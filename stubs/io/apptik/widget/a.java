/* Stand-in for the MultiSlider library's bitmap thumb drawable (io.apptik.widget.a, shrunk name kept as its caller uses it). */
package io.apptik.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class a extends BitmapDrawable {
    public a(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
