/*
 * Draws a scrolling level display for a recording. A producer fills the list from getRecList,
 * while startWave posts a runnable that invalidates the view every REDRAW_MS and reposts itself
 * until stopWave clears running. setPause keeps the loop alive but skips the redraws. onDraw and
 * stopWave lock on the list, so a producer adding from another thread should lock on it too.
 */
package com.solmedex.omsdk.views.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Live wave of a recording: the recorder appends levels to getRecList(), and while started and
 * not paused this view redraws them every frame time, newest on the right, over a base line.
 */
public class AudioWaveView extends View {
    private static final long REDRAW_MS = 40;

    private final ArrayList<Short> recList = new ArrayList<>();
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint basePaint = new Paint();
    private boolean running, paused;

    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            // A run still queued when stopWave clears running exits without reposting, which ends
            // the loop.
            if (!running) return;
            if (!paused) invalidate();
            postDelayed(this, REDRAW_MS);
        }
    };

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.RED);
        wavePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        basePaint.setColor(Color.GRAY);
    }

    public ArrayList<Short> getRecList() {
        return recList;
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
    }

    public void setBaseColor(int color) {
        basePaint.setColor(color);
    }

    public void startWave() {
        // The guard keeps a second call from queuing a second redraw loop.
        if (running) return;
        running = true;
        post(redraw);
    }

    public void setPause(boolean pause) {
        paused = pause;
    }

    /** Stops redrawing; with clean the levels are dropped too. */
    public void stopWave(boolean clean) {
        running = false;
        removeCallbacks(redraw);
        if (clean) {
            synchronized (recList) {
                recList.clear();
            }
        }
        invalidate();
    }

    public void reset(boolean clean) {
        paused = false;
        stopWave(clean);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        float mid = h / 2f, step = wavePaint.getStrokeWidth() * 2;
        canvas.drawLine(0, mid, w, mid, basePaint);
        synchronized (recList) {
            // Bars are drawn right to left from the newest level, step apart (two stroke widths),
            // until x passes the left edge; older levels fall offscreen.
            float x = w - step / 2;
            for (int i = recList.size() - 1; i >= 0 && x >= 0; i--, x -= step) {
                // A level of Short.MAX_VALUE reaches half the height above and below the middle;
                // e.g. h 100 and level 16384 give about 25 px each way. Zero or negative levels
                // still draw 1 px.
                float half = Math.max(1, recList.get(i) * (h / 2f) / Short.MAX_VALUE);
                canvas.drawLine(x, mid - half, x, mid + half, wavePaint);
            }
        }
    }
}
