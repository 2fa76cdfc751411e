/* Stand-in for the MultiSlider library's bitmap thumb drawable (io.apptik.widget), which no registry serves. */
package io.apptik.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapThumbDrawable extends BitmapDrawable {
    public BitmapThumbDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
