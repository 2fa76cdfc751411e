package com.jallefen.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A page-turn transition played step by step: each proceed() moves it on, onTurnPageDraw draws
 * the current step, and hasFinish() tells when the page is fully turned.
 */
public interface ITurnPage {

    void start();

    void stop();

    void proceed();

    boolean hasFinish();

    /**
     * Draws the page being turned in (page) over the one it replaces (lastPage, may be null) in a
     * width x height area.
     */
    void onTurnPageDraw(Canvas canvas, Bitmap page, Bitmap lastPage, int width, int height);
}
