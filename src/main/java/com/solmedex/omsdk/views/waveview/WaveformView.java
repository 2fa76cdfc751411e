package com.solmedex.omsdk.views.waveview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solmedex.omsdk.views.waveview.soundfile.SoundFile2;

/**
 * Draws the frame gains of a SoundFile2 across its width, one vertical line per pixel column,
 * centred and scaled to the loudest frame. While no file is set it shows the loading progress
 * text. Unless real-time drawing is on, the wave is drawn once into a bitmap and reused.
 */
public class WaveformView extends View {
    private static final int POINTER_HEIGHT_DP = 60;

    private SoundFile2 soundFile;
    private float density = 1f;
    private String progressText;
    private boolean realTimeDraw;
    private Bitmap cache;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        wavePaint.setColor(Color.rgb(3, 235, 249));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setSoundFile(SoundFile2 soundFile) {
        this.soundFile = soundFile;
        progressText = null;
        dropCache();
        postInvalidate();
    }

    public SoundFile2 getSoundFile() {
        return soundFile;
    }

    public void setDensity(float density) {
        this.density = density;
        textPaint.setTextSize(14 * density);
        dropCache();
    }

    /** Shows the decoding progress, e.g. "45.00%", until a sound file is set. */
    public void setHasProgress(String text) {
        progressText = text;
        postInvalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        dropCache();
        postInvalidate();
    }

    public void setRealTimeDraw(boolean realTimeDraw) {
        this.realTimeDraw = realTimeDraw;
        dropCache();
    }

    public int getPointerHeight() {
        return (int) (POINTER_HEIGHT_DP * density);
    }

    /** Forgets the wave and the progress text. */
    public void clear() {
        soundFile = null;
        progressText = null;
        dropCache();
        postInvalidate();
    }

    public void reset() {
        clear();
    }

    public void release() {
        clear();
    }

    /** Line heights for a view of the given width and height: column x gets the peak of its frames. */
    public int[] computeHeights(int width, int height) {
        int[] out = new int[Math.max(width, 0)];
        if (soundFile == null || width <= 0) return out;
        int frames = soundFile.getNumFrames();
        int[] gains = soundFile.getFrameGains();
        int max = 1;
        for (int i = 0; i < frames; i++) max = Math.max(max, gains[i]);
        for (int x = 0; x < width; x++) {
            int from = (int) ((long) x * frames / width), to = Math.max(from + 1, (int) ((long) (x + 1) * frames / width));
            int peak = 0;
            for (int i = from; i < to && i < frames; i++) peak = Math.max(peak, gains[i]);
            out[x] = (int) ((long) peak * height / max);
        }
        return out;
    }

    private void dropCache() {
        if (cache != null) {
            cache.recycle();
            cache = null;
        }
    }

    private void drawWave(Canvas canvas, int w, int h) {
        int[] heights = computeHeights(w, h);
        float mid = h / 2f;
        for (int x = 0; x < w; x++) {
            canvas.drawLine(x, mid - heights[x] / 2f, x, mid + heights[x] / 2f, wavePaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        if (soundFile == null) {
            if (progressText != null) {
                canvas.drawText(progressText, w / 2f, h / 2f, textPaint);
            }
            return;
        }
        if (realTimeDraw || w <= 0 || h <= 0) {
            drawWave(canvas, w, h);
            return;
        }
        if (cache == null || cache.getWidth() != w || cache.getHeight() != h) {
            dropCache();
            cache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawWave(new Canvas(cache), w, h);
        }
        canvas.drawBitmap(cache, 0, 0, null);
    }
}
