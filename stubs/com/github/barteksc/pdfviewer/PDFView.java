/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), which no registry
 * serves: shows one page of a PDF file at a time, rendered by Android's PdfRenderer; a swipe
 * (horizontal or vertical, as configured) turns the page and a tap goes to the tap listener.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;

import java.io.File;

public class PDFView extends ImageView {
    private PdfRenderer renderer;
    private Configurator config;
    private int currentPage;
    private final GestureDetector gestures;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return config != null && config.onTap != null && config.onTap.onTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (config == null || !config.swipe || e1 == null) return false;
                float d = config.horizontal ? e2.getX() - e1.getX() : e2.getY() - e1.getY();
                jumpTo(currentPage + (d < 0 ? 1 : -1), true);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    /**
     * Renders just this one page to a bitmap at the page's size in points. The library instead
     * lays out all pages in one scrollable, zoomable view, so a fling there scrolls rather than
     * turning exactly one page.
     */
    public void jumpTo(int page, boolean withAnimation) {
        if (renderer == null) return;
        page = Math.max(0, Math.min(page, renderer.getPageCount() - 1));
        PdfRenderer.Page p = renderer.openPage(page);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, p.getWidth()), Math.max(1, p.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        p.close();
        setImageBitmap(bitmap);
        currentPage = page;
        if (config.onPageChange != null) config.onPageChange.onPageChanged(page, renderer.getPageCount());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) renderer.close();
        renderer = null;
    }

    public class Configurator {
        private final File file;
        private boolean swipe = true, horizontal;
        private OnLoadCompleteListener onLoad;
        private OnRenderListener onRender;
        private OnPageChangeListener onPageChange;
        private OnErrorListener onError;
        private OnTapListener onTap;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        /**
         * Ignores enable: a double tap never zooms in this stub, unlike the library, where
         * double-tap zoom follows this flag.
         */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        /**
         * Ignores enable, unlike the library, which draws or leaves out page annotations according
         * to this flag.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener l) {
            onLoad = l;
            return this;
        }

        public Configurator onRender(OnRenderListener l) {
            onRender = l;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener l) {
            onPageChange = l;
            return this;
        }

        public Configurator onError(OnErrorListener l) {
            onError = l;
            return this;
        }

        public Configurator onTap(OnTapListener l) {
            onTap = l;
            return this;
        }

        /**
         * Opens the file and renders the first page synchronously, then calls onRender and onLoad
         * before returning, on the caller's thread. The library instead decodes the file in a
         * background task and reports through these listeners later.
         */
        public void load() {
            if (renderer != null) renderer.close();
            renderer = null;
            config = this;
            currentPage = 0;
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                int pages = renderer.getPageCount();
                jumpTo(0, false);
                if (onRender != null) onRender.onInitiallyRendered(pages);
                if (onLoad != null) onLoad.loadComplete(pages);
            } catch (Exception | LinkageError e) {
                renderer = null;
                if (onError != null) onError.onError(e);
            }
        }
    }
}
