/*
 * Runs the image GL view through a filter, then beauty on, then beauty off, reading back the
 * rendered bitmap after each step. resultOf stores the callback's bitmap in a field and returns
 * that field straight away, so it relies on getResultBitmap delivering before it returns.
 */
package com.jallefen.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.wysaid.view.ImageGLSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageFilterViewTest {
    /**
     * Holds the last bitmap handed to the query callback. If no callback has run, resultOf returns
     * the earlier value or null.
     */
    private Bitmap result;

    private Bitmap resultOf(YyImageGLSurfaceView view) {
        view.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
            @Override
            public void get(Bitmap bmp) {
                result = bmp;
            }
        });
        return result;
    }

    @Test
    public void showsBitmapAppliesFilterAndBeautyAndHandsBackResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YyImageGLSurfaceView view = new YyImageGLSurfaceView(activity, null);
        // A grey picture with one white pixel: the filter brightens, beauty smooths the spot.
        Bitmap source = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(100, 100, 100));
        source.setPixel(4, 4, Color.WHITE);
        view.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        activity.setContentView(view);
        view.setImageBitmap(source);
        view.setFilterWithConfig("@adjust brightness 0.2");

        Bitmap filtered = resultOf(view);
        assertEquals(8, filtered.getWidth());
        // Brightness 0.2 must lift the grey's red channel from 100 to above 140. The next check
        // shows the source bitmap itself is left unchanged.
        assertTrue(Color.red(filtered.getPixel(0, 0)) > 140);
        assertEquals(Color.rgb(100, 100, 100), source.getPixel(0, 0));

        view.setFilterBeauty();
        Bitmap beautified = resultOf(view);
        // Pixel (3, 4) sits next to the white spot, so smoothing pulls it toward white and it must
        // differ from the filter-only result.
        assertNotEquals(filtered.getPixel(3, 4), beautified.getPixel(3, 4));

        view.removeFilterBeauty();
        // Removing beauty must bring back the exact filter-only pixel, which shows the brightness
        // filter is kept across the change.
        assertEquals(filtered.getPixel(3, 4), resultOf(view).getPixel(3, 4));
    }
}
