/*
 * Builds the same drag-and-pinch zoom control as the vertical one, but on a seek bar that is not
 * rotated. Its thumb is created in fixed-position mode, so the label is drawn without rotation.
 * Drags and pinch steps both end in setProgress, which clamps to 0..100, updates the bar and the
 * label, and reports the value scaled to maxValue.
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

/**
 * 调焦组件
 */

public class HorizontalFocusLengthAdjustModel {

    ZoomThumbDrawable thumbDrawable;
    ProgressTrackDrawable progressDrawable;
    SeekBar horizontalSeekBar;
    OnValueChangeListener listener;
    private View rootView;
    private Context context;
    private View parentView;
    private int maxValue = 100;
    /**
     * Span seen at the previous scale event; reset at each onScaleBegin.
     */
    private float lastSpan = 1;
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float dif = detector.getCurrentSpan() - lastSpan;
            LogUtil.d("focus_length_adjustModel" + "_horizontal" + " onscale:==" + detector.getCurrentSpan() + "====dif:" + dif);
            int progress = getProgress();
            // Unlike the vertical control, the baseline moves on every event, so dif is the change
            // since the last event. A span going from 200 to 220 steps progress by 10, but 200,
            // 210, 220 moves nothing because each gap is 10.
            if (dif > 15) {
                progress = progress + 10;

            } else if (dif < -15) {
                progress = progress - 10;
            }
            setProgress(progress);
            lastSpan = detector.getCurrentSpan();
            // The return value only affects the detector's own previous span; the step logic uses
            // lastSpan.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            LogUtil.d("focus_length_adjustModel" + "_horizontal" + " onScaleBegin:==");
            lastSpan = detector.getCurrentSpan();
            // True lets the detector keep delivering onScale for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            LogUtil.d("focus_length_adjustModel" + "_horizontal" + " onScaleEnd:==" + detector.getCurrentSpan());
            lastSpan = detector.getCurrentSpan();
        }
    };
    private ScaleGestureDetector scaleDetector;

    public HorizontalFocusLengthAdjustModel(Context context, ViewGroup parentView) {
        this.context = context;
        // With a non-null root, the layout is attached to parentView and that parent is returned,
        // so the seek bar lookup searches the parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.om_adjust_focus_length_horizontal, parentView);
        this.parentView = parentView;
        initViews();
        this.scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    private void initViews() {

        horizontalSeekBar = rootView.findViewById(R.id.sb_focus_length);
        // True selects fixed-position drawing, which skips the label rotation that the vertical
        // bar needs.
        thumbDrawable = new ZoomThumbDrawable(context, true);
        progressDrawable = new ProgressTrackDrawable(context);
        thumbDrawable.setPositionListener(new ZoomThumbDrawable.PositionProvider() {
            @Override
            public int getTop() {
                int loc[] = new int[2];
                parentView.getLocationInWindow(loc);
                // The thumb captures this once on its first draw; it is 0 until the track has
                // drawn.
                return progressDrawable.getCenterY();//同步track的位置
            }
        });
        horizontalSeekBar.setThumb(thumbDrawable);
        horizontalSeekBar.setProgressDrawable(progressDrawable);
        horizontalSeekBar.setMax(100);
        horizontalSeekBar.setProgress(0);
        horizontalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The host must forward touch events here for pinches to change progress.
     */
    public void onTouchEvent(MotionEvent event) {
        if (this.scaleDetector == null) {
            return;
        }
        this.scaleDetector.onTouchEvent(event);
    }

    public int getProgress() {
        return this.horizontalSeekBar.getProgress();
    }

    /**
     * Example: progress 120 clamps to 100; with maxValue 50 the listener gets 100*50/100 = 50.
     */
    public void setProgress(int progress) {
        if (progress > 100) {
            progress = 100;
        }
        if (progress < 0) {
            progress = 0;
        }
        this.horizontalSeekBar.setProgress(progress);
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
