/*
 * A crop view built like ABRrccCropView: a waveform under a two-thumb MultiSlider, inflated from
 * its own layout in initView into the fields inherited from RrccCropView. It has no loader of its
 * own, so a decoded SoundFile2 must be handed in through setSoundFile on the UI thread. onLayout
 * keeps the waveform as tall as the slider, and onReady releases the waveform and drops both
 * references.
 */
package com.solmedex.omsdk.views.cropview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.views.waveview.WaveformView;
import com.solmedex.omsdk.views.waveview.soundfile.SoundFile2;

import io.apptik.widget.MultiSlider;
import io.apptik.widget.mslider.R;

import java.util.ArrayList;

public class AudioReadingCropView extends RrccCropView {
    protected WaveformView waveformView;
    protected SoundFile2 soundFile;
    public AudioReadingCropView(@NonNull Context context) {
        // Each constructor chains to the three-argument super constructor with the slider
        // library's default style attribute; defStyleRes is not passed on.
        this(context, null, R.attr.multiSliderStyle);
    }



    public AudioReadingCropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.multiSliderStyle);

    }

    public AudioReadingCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AudioReadingCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public SoundFile2 getSoundFile() {
        return soundFile;
    }

    @Override
    public void onReady() {
        // After this both getters return null.
        waveformView.release();
        soundFile = null;
        waveformView = null;
    }

    public WaveformView getWaveformView(){
        return waveformView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final ViewGroup.LayoutParams layoutParams = waveformView.getLayoutParams();
        // The height is written only when it differs, because setLayoutParams requests a new
        // layout, and writing it every time would ask for a fresh pass on each onLayout.
        if (layoutParams.height != slider.getMeasuredHeight()) {
            layoutParams.height = slider.getMeasuredHeight();
            waveformView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Touches the waveform view, so it belongs on the UI thread. The activity supplies the display
     * density given to the waveform before a redraw is posted.
     */
    public void setSoundFile(Activity activity, SoundFile2 soundfile) {
        soundFile = soundfile;
        waveformView.setSoundFile(soundFile);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        waveformView.setDensity(displayMetrics.density);
        waveformView.postInvalidate();
    }

    @Override
    protected void initView(Context context) {
        // A ViewGroup skips onDraw by default; clearing the flag lets this view draw.
        setWillNotDraw(false);
        this.context = context;
        cropRanges = new ArrayList<>();
        rangePaint = new Paint();
        rangePaint.setColor(Color.GRAY);
        rangePaint.setAlpha(200);
        rangePaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint();
        // The line paint here is a lighter gray than in ABRrccCropView.
        linePaint.setColor(Color.rgb(228, 228, 228));
        View contentView = LayoutInflater.from(context).inflate(com.solmedex.omsdk.R.layout.audio_reading_crop_view, null);
        bottomTimeLayout = (FrameLayout) contentView.findViewById(com.solmedex.omsdk.R.id.fl_bottom_time);
        leftTimeText = (TextView) contentView.findViewById(com.solmedex.omsdk.R.id.tv_left);
        rightTimeText = (TextView) contentView.findViewById(com.solmedex.omsdk.R.id.tv_right);

        waveformView = (WaveformView) contentView.findViewById(com.solmedex.omsdk.R.id.wfview);
        waveformView.setRealTimeDraw(false);
        slider = (MultiSlider) contentView.findViewById(com.solmedex.omsdk.R.id.multiSlider);
        playSeekBar = (SeekBar) contentView.findViewById(com.solmedex.omsdk.R.id.seekbar_play);
        leftThumb = slider.getThumb(0);
        rightThumb = slider.getThumb(1);

        ColorDrawable colorDrawable2 = new ColorDrawable(Color.TRANSPARENT);

        // Both thumbs use the same seek-bar thumb image, as two drawables. The left range is
        // transparent and the right range takes the bg_red_cover color.
        Drawable d = ContextCompat.getDrawable(context, com.solmedex.omsdk.R.mipmap.om_ic_seekbar_thumb);
        Drawable d2 = new ColorDrawable(getResources().getColor(com.solmedex.omsdk.R.color.bg_red_cover));
        Drawable d3 = ContextCompat.getDrawable(context, com.solmedex.omsdk.R.mipmap.om_ic_seekbar_thumb);
        leftThumb.setThumb(d);
        leftThumb.setRange(colorDrawable2);
        rightThumb.setThumb(d3);
        rightThumb.setRange(d2);
        waveformView.setWaveColor(Color.parseColor("#03ebf9"));
        slider.setOnThumbValueChangeListener(this);
        slider.setOnTrackingChangeListener(this);

        Log.v("rrcc_crop_view", "view total width:" + getMeasuredWidth() + "   height:" + getMeasuredHeight());
        addView(contentView);
        Log.v("rrcc_crop_view", "view total width:" + getMeasuredWidth() + "   height:" + getMeasuredHeight());
        // Applied once the content view is attached, with 3 dp converted to pixels for both
        // values.
        slider.setThumbOffsetOther(ScreenUtils.dpToPx(3), ScreenUtils.dpToPx(3));
    }



    public SeekBar getPlayingSeekBar() {
        return playSeekBar;
    }


}
