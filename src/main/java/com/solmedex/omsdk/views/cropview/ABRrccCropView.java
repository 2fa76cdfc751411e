/*
 * A crop view that draws an audio waveform under a two-thumb MultiSlider. initView builds it by
 * inflating its own layout into the fields inherited from RrccCropView. A sound file either
 * arrives already decoded through setSoundFile or is decoded here on a background thread by
 * loadSoundFile. loadSoundFile shows percent progress on the waveform, then on the UI thread binds
 * the file, sets the duration and moves the play position. onLayout keeps the waveform as tall as
 * the slider, and onReady releases the waveform and drops both references.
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

import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.waveview.WaveformView;
import com.solmedex.omsdk.views.waveview.soundfile.SoundFile2;

import io.apptik.widget.MultiSlider;
import io.apptik.widget.mslider.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ABRrccCropView extends RrccCropView {
    protected WaveformView waveformView;
    protected SoundFile2 soundFile;
    public ABRrccCropView(@NonNull Context context) {
        // Constructors chain to the three-argument super constructor with the slider library's
        // default style attribute; defStyleRes is accepted but not passed on.
        this(context, null, R.attr.multiSliderStyle);
    }



    public ABRrccCropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.multiSliderStyle);

    }

    public ABRrccCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ABRrccCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public SoundFile2 getSoundFile() {
        return soundFile;
    }

    @Override
    public void onReady() {
        // Releases the waveform and drops the references, so getWaveformView and getSoundFile
        // return null afterwards.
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
        // On every layout pass the waveform's height is set to the slider's measured height.
        final ViewGroup.LayoutParams layoutParams = waveformView.getLayoutParams();
        layoutParams.height = slider.getMeasuredHeight();
        waveformView.setLayoutParams(layoutParams);
    }

    /**
     * Touches the waveform view, so it belongs on the UI thread. The activity's display density is
     * passed to the waveform before a redraw is posted.
     */
    public void setSoundFile(Activity activity, SoundFile2 soundfile) {
        soundFile = soundfile;
        waveformView.setSoundFile(soundFile);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        waveformView.setDensity(displayMetrics.density);
        waveformView.postInvalidate();
    }

    /**
     * Decodes path off the UI thread. progress is the play position applied once loading ends; the
     * local String of the same name inside the listener hides it only there. A null result stops
     * before the UI update, and any exception is logged.
     */
    public void loadSoundFile(final Activity activity, final String path, final int progress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("rrcc_crop_view","loadMp3File start.");
                    // The field is written on this worker thread and read later on the UI thread
                    // inside the posted runnable.
                    soundFile = SoundFile2.load(path, new SoundFile2.ProgressListener2() {
                        @Override
                        public boolean reportProgress(double fractionComplete) {
                            LogUtil.d("rrcc_crop_view", "reportProgress fractionComplete:" + fractionComplete);
                            // Below completion the waveform shows a percent string; 0.25 becomes
                            // "25.00%".
                            if (fractionComplete < 1) {
                                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                                String progress = decimalFormat.format(fractionComplete*100);
                                waveformView.setHasProgress(progress+"%");
                            }
                            return true;
                        }
                    });
                    if(soundFile == null){
                        return;
                    }
                    // The duration is read from the file on the worker thread and stored in the
                    // inherited field, truncated to int, before the UI thread uses it.
                    ABRrccCropView.this.duration = (int) RrccCropView.getVideoDuration(path);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("rrcc_crop_view","loadMp3File runOnUiThread start.");
                            // Errors while binding are logged here and do not reach the worker
                            // thread. For example, if onReady has already run, waveformView is
                            // null and the call throws here.
                            try {
                                waveformView.setSoundFile(soundFile);
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                waveformView.setDensity(displayMetrics.density);
                                waveformView.postInvalidate();
                                setDuration(duration);
                                setPlayingProgress(progress);
                            }catch (Exception e){
                                Log.e("rrcc_crop_view","loadMp3File runOnUiThread error:" + e.getMessage());
                            }
                            Log.e("rrcc_crop_view","loadMp3File runOnUiThread end.");
                        }
                    });
                    Log.e("rrcc_crop_view","loadMp3File end.");
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e("rrcc_crop_view","loadMp3File error:" + e.getMessage());
                }
            }
        }).start();
    }

    @Override
    protected void initView(Context context) {
        // A ViewGroup does not call onDraw by default; clearing this flag lets this view's own
        // drawing run.
        setWillNotDraw(false);
        this.context = context;
        // Fills the inherited fields: the crop range list, a gray fill paint at alpha 200 of 255,
        // and a lighter gray line paint.
        cropRanges = new ArrayList<>();
        rangePaint = new Paint();
        rangePaint.setColor(Color.GRAY);
        rangePaint.setAlpha(200);
        rangePaint.setStyle(Paint.Style.FILL);
        linePaint = new Paint();
        linePaint.setColor(Color.rgb(169, 169, 169));
        // Inflated without a parent and added to this view at the end, after all children are
        // wired.
        View contentView = LayoutInflater.from(context).inflate(com.solmedex.omsdk.R.layout.rrcc_crop_view, null);
        bottomTimeLayout = (FrameLayout) contentView.findViewById(com.solmedex.omsdk.R.id.fl_bottom_time);
        leftTimeText = (TextView) contentView.findViewById(com.solmedex.omsdk.R.id.tv_left);
        rightTimeText = (TextView) contentView.findViewById(com.solmedex.omsdk.R.id.tv_right);

        waveformView = (WaveformView) contentView.findViewById(com.solmedex.omsdk.R.id.wfview);
        waveformView.setRealTimeDraw(false);
        slider = (MultiSlider) contentView.findViewById(com.solmedex.omsdk.R.id.multiSlider);
        playSeekBar = (SeekBar) contentView.findViewById(com.solmedex.omsdk.R.id.seekbar_play);
        // Thumb 0 and thumb 1 are taken as the left and right handles, so the slider in the layout
        // must have at least two thumbs.
        leftThumb = slider.getThumb(0);
        rightThumb = slider.getThumb(1);

        // The left thumb's range is transparent and the right thumb's range is a fixed color at
        // alpha 200. Both thumbs use the same image at alpha 192 of 255, loaded as two separate
        // drawables.
        ColorDrawable colorDrawable2 = new ColorDrawable(Color.TRANSPARENT);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#2d6833"));
        colorDrawable.setAlpha(200);
        Drawable d = ContextCompat.getDrawable(context, com.solmedex.omsdk.R.mipmap.ab_multisliderthumb_01);
        Drawable d2 = ContextCompat.getDrawable(context, com.solmedex.omsdk.R.mipmap.ab_multisliderthumb_01);
        d.setAlpha(192);
        d2.setAlpha(192);
        leftThumb.setThumb(d);
        leftThumb.setRange(colorDrawable2);
        rightThumb.setThumb(d2);
        rightThumb.setRange(colorDrawable);
        waveformView.setWaveColor(Color.parseColor("#03ebf9"));
        // This view receives both thumb value changes and tracking start and stop, through the
        // inherited listener methods.
        slider.setOnThumbValueChangeListener(this);
        slider.setOnTrackingChangeListener(this);

        Log.v("rrcc_crop_view", "view total width:" + getMeasuredWidth() + "   height:" + getMeasuredHeight());
        addView(contentView);
        Log.v("rrcc_crop_view", "view total width:" + getMeasuredWidth() + "   height:" + getMeasuredHeight());
    }



    public SeekBar getPlayingSeekBar() {
        return playSeekBar;
    }


}
