/*
 * Draws the old page in full, then covers it with ten equal vertical strips of the new page that
 * widen from their left edges as the step goes from 0 to 24. proceed() moves one step while
 * running, and after stop() the step holds until start().
 */
package com.jallefen.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Shutter transition: the page comes in through vertical slats that each open from left to right.
 */
public class ShutterLeft2Right implements ITurnPage {

    private static final int SLATS = 10;
    private static final int STEPS = 24;

    private int mStep;
    private boolean mRunning = true;
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();

    @Override
    public void start() {
        mStep = 0;
        mRunning = true;
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public void proceed() {
        if (mRunning && mStep < STEPS) {
            mStep++;
        }
    }

    @Override
    public boolean hasFinish() {
        return mStep >= STEPS;
    }

    @Override
    public void onTurnPageDraw(Canvas canvas, Bitmap page, Bitmap lastPage, int width, int height) {
        if (lastPage != null) {
            mDst.set(0, 0, width, height);
            canvas.drawBitmap(lastPage, null, mDst, null);
        }
        float slat = (float) width / SLATS;
        // Width each strip shows: on a 1000 px view at step 12 of 24, strips start 100 px apart
        // and are 50 px wide.
        float open = slat * mStep / STEPS;
        for (int i = 0; i < SLATS; i++) {
            int left = (int) (i * slat);
            int right = (int) (i * slat + open);
            // At step 0 no strip has width, so only the old page shows.
            if (right <= left) {
                continue;
            }
            // Source x is scaled from view to bitmap coordinates, so a page of another size is
            // stretched to fill the strip.
            mSrc.set(left * page.getWidth() / width, 0, right * page.getWidth() / width, page.getHeight());
            mDst.set(left, 0, right, height);
            canvas.drawBitmap(page, mSrc, mDst, null);
        }
    }
}
