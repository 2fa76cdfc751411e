/*
 * Builds a zoom control on a vertical seek bar that responds to both slider drags and pinch
 * gestures. The constructor inflates the layout into the given parent, rotates the bar, and
 * installs a thumb that shows the zoom label and a thin track. Drags and pinch steps both end in
 * setProgress. It clamps the progress, updates the bar and the label, and passes a value scaled to
 * maxValue to the listener.
 */
package com.solmedex.omsdk.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.VerticalSeekBar;

/**
 * 调焦组件
 */

public class FocusLengthAdjustModel {

    ZoomThumbDrawable thumbDrawable;
    ProgressTrackDrawable progressDrawable;
    VerticalSeekBar seekBar;
    OnValueChangeListener listener;
    private View rootView;
    private Context context;
    private View parentView;
    /**
     * Span baseline for the pinch step logic; the initial 1 is replaced at each onScaleBegin.
     */
    private float lastSpan = 1;
    /**
     * Each onScale compares the span with the baseline taken at the gesture start or at the last
     * step. Once the span has moved over 15 px from it, progress moves by 10 and the baseline is
     * taken again.
     */
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float dif = detector.getCurrentSpan() - lastSpan;
            LogUtil.d("focus_length_adjustModel" + " onscale:==" + detector.getCurrentSpan() + "====dif:" + dif);
            int progress = getProgress();
            // For example, a baseline of 200 and a span of 220 give dif 20, so progress 30 becomes
            // 40 and 220 becomes the new baseline; a span of 210 changes nothing.
            if (dif > 15) {
                progress = progress + 10;
                lastSpan = detector.getCurrentSpan();
            } else if (dif < -15) {
                progress = progress - 10;
                lastSpan = detector.getCurrentSpan();
            }
            setProgress(progress);
            // False keeps the detector's own previous span unchanged, which this code ignores in
            // favour of lastSpan.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            LogUtil.d("focus_length_adjustModel" + " onScaleBegin:==");
            lastSpan = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            LogUtil.d("focus_length_adjustModel" + " onScaleEnd:==" + detector.getCurrentSpan());
            lastSpan = detector.getCurrentSpan();
        }
    };
    private int maxValue = 100;
    private ScaleGestureDetector scaleDetector;

    public FocusLengthAdjustModel(Context context, ViewGroup parentView) {
        this.context = context;
        // With a non-null root, the layout is attached to parentView and that parent is returned,
        // so the seek bar lookup below searches the parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.om_adjust_focus_length, parentView);
        this.parentView = parentView;
        initViews();
        this.scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setVisible(boolean visible) {
        this.parentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private void initViews() {

        seekBar = rootView.findViewById(R.id.sb_focus_length);
        // The bar is turned 90 degrees to stand vertical; the thumb counter-rotates its label in
        // redraw.
        seekBar.setRotation(90);
        thumbDrawable = new ZoomThumbDrawable(context);
        progressDrawable = new ProgressTrackDrawable(context);
        thumbDrawable.setPositionListener(new ZoomThumbDrawable.PositionProvider() {
            @Override
            public int getTop() {
                int loc[] = new int[2];
                parentView.getLocationInWindow(loc);
                // Returns the track's cached center, which is 0 until the track has drawn once;
                // the thumb reads this only on its own first draw.
                return progressDrawable.getCenterY();//同步track的位置
            }
        });
        seekBar.setThumb(thumbDrawable);
        seekBar.setProgressDrawable(progressDrawable);
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtil.d("FocusLengthAdjustModel====onProgressChanged");
                setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * The host must forward its touch events here for pinch zoom to reach the scale listener.
     */
    public void onTouchEvent(MotionEvent event) {
        if (this.scaleDetector == null) {
            return;
        }
        this.scaleDetector.onTouchEvent(event);
    }

    public int getProgress() {
        return this.seekBar.getProgress();
    }

    /**
     * Clamps to 0..100, moves the bar and the thumb label, then reports progress scaled to
     * maxValue with integer division: 55 with maxValue 300 gives 55*300/100 = 165.
     */
    public void setProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        }
        if (progress < 0) {
            progress = 0;
        }
        this.seekBar.setProgress(progress);
        this.thumbDrawable.setZoomLevel(progress);

        if (this.listener != null) {
            int val = progress * this.maxValue / 100;
            this.listener.onValueChanged(val);
        }
    }

    public interface OnValueChangeListener {
        void onValueChanged(int val);
    }
}
