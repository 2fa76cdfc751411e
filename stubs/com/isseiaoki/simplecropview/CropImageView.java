package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for SimpleCropView's CropImageView: shows a bitmap and cuts out the largest centred
 * frame of the chosen crop mode's aspect ratio (the whole bitmap for FREE).
 */
public class CropImageView extends ImageView {

    /**
     * SimpleCropView's CropMode has further values, such as FIT_IMAGE, CIRCLE and CUSTOM, that
     * this enum lacks.
     */
    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_16_9(16, 9), RATIO_9_16(9, 16);

        final int w, h;

        CropMode(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        if (cropMode == CropMode.FREE) {
            return Bitmap.createBitmap(bitmap);
        }
        int w = bw, h = bw * cropMode.h / cropMode.w;
        if (h > bh) {
            h = bh;
            w = bh * cropMode.w / cropMode.h;
        }
        return Bitmap.createBitmap(bitmap, (bw - w) / 2, (bh - h) / 2, Math.max(w, 1), Math.max(h, 1));
    }
}
