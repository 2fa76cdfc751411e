/*
 * Stand-in for a page of the device's PDF renderer (a Robolectric shadow of
 * android.graphics.pdf.PdfRenderer.Page): ShadowPdfRenderer sets its index and size, and rendering
 * paints the bitmap, or its clip, plain white, since Robolectric has no pdfium to draw the content.
 */
package com.github.barteksc.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PdfRenderer.Page.class)
public class ShadowPdfPage {

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
    }

    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        if (destClip == null) {
            destination.eraseColor(Color.WHITE);
        } else {
            Paint white = new Paint();
            white.setColor(Color.WHITE);
            new Canvas(destination).drawRect(destClip, white);
        }
    }

    @Implementation
    protected void close() {
    }
}
