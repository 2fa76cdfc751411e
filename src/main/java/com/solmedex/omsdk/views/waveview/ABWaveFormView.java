/*
 * Shows an audio waveform with a SeekBar laid over it as the play pointer, framed by horizontal
 * lines at top and bottom. onDraw draws those lines using the width and height saved in onLayout.
 * dispatchTouchEvent sends a touch that starts near the thumb straight to the SeekBar and keeps
 * parents from intercepting it, while other touches reach children only when the pointer is
 * enabled. loadSoundFile decodes a file on a worker thread and shows percentage text while it
 * runs. On the UI thread it then installs the result and sets the SeekBar maximum to the file's
 * duration, dropping results from loads replaced by a later call.
 */
package com.solmedex.omsdk.views.waveview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.solmedex.common.base.BaseActivity;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.waveview.soundfile.SoundFile2;

import java.io.IOException;
import java.text.DecimalFormat;

public class ABWaveFormView extends FrameLayout {

    private Paint linePaint;
    private int duration;
    public SeekBar seekBar;
    private WaveformView waveformView;
    private SoundFile2 soundFile;
    private int pointerHeight;
    private boolean loading = false;
    /**
     * Increased on each loadSoundFile call; a worker applies its result only if the value is
     * unchanged since it started, so the latest call wins.
     */
    private int loadGeneration = 0;
    /**
     * When false, touches away from the thumb are not passed to children and the view reports them
     * as not handled.
     */
    private boolean pointerEnabled = true;
    private int viewWidth;
    private int viewHeight;
    private View topLine;
    private View bottomLine;

    public ABWaveFormView(@NonNull Context context) {
        this(context, null);
    }

    public ABWaveFormView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Uses multiSliderStyle from the mslider widget library as the default style attribute.
        this(context, attrs, io.apptik.widget.mslider.R.attr.multiSliderStyle);
    }

    public ABWaveFormView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ABWaveFormView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        // FrameLayout skips onDraw by default, and the two frame lines are drawn there.
        setWillNotDraw(false);


        linePaint = new Paint();
        //线条颜色
        linePaint.setColor(Color.rgb(169, 169, 169));

        View wavView = LayoutInflater.from(context).inflate(R.layout.ab_wave_form_view, null);
        seekBar = wavView.findViewById(R.id.seekbar_play);
        waveformView = wavView.findViewById(R.id.wfview);
        waveformView.setRealTimeDraw(false);
        // The waveform's height is set to its pointer height so the two match.
        pointerHeight = waveformView.getPointerHeight();
        ViewGroup.LayoutParams params = waveformView.getLayoutParams();
        params.height = pointerHeight;
        Log.v("abwaveformview", "abwaveformview pointerHeight:" + pointerHeight);
        waveformView.setLayoutParams(params);

        //上下线上颜色
        topLine = wavView.findViewById(R.id.line_top_wave_form_view);
        bottomLine = wavView.findViewById(R.id.line_bottom_wave_form_view);
        addView(wavView);
    }


    public void setPlayerPointerEnable(boolean pointerDragging) {
        this.pointerEnabled = pointerDragging;
    }

    public WaveformView getWaveformView() {
        return waveformView;
    }

    public void setRealTimeDraw(boolean realTimeDraw) {
        if (waveformView != null)
            waveformView.setRealTimeDraw(realTimeDraw);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Lines sit at y 1 and viewHeight minus 2 using the size saved in onLayout;
        // setTopBottomLineColor turns them transparent.
        super.onDraw(canvas);
        LogUtil.d("abwaveformview ondraw line ===width:" + viewWidth);
        //最上面画一条横跨整个宽度的线
        canvas.drawLine(0, 1, viewWidth, 1, linePaint);

        //最下面画一条横跨整个宽度的线
        canvas.drawLine(0, viewHeight - 2, viewWidth, viewHeight - 2, linePaint);
    }

    /**
     * Set on ACTION_DOWN when the touch lands near the thumb and kept for the rest of the gesture;
     * setIntercept can change it from outside.
     */
    boolean intercepting = false;

    public void setIntercept(boolean intercepting) {
        this.intercepting = intercepting;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int mSeekBarProgress = seekBar.getProgress();                //当前SeekBar的进度
        final int mEventX = (int) ev.getX();                         //当前触摸事件发生的横坐标，以left为参照点，left = 0
        final int[] mWidgetLocation = new int[2];                  //数组长度为2，用来记录SeekBar在屏幕中的坐标，[0]:左边界横坐标，[1]:顶边界纵坐标
        seekBar.getLocationOnScreen(mWidgetLocation);
        LogUtil.d("abwaveformview--dispatchTouchEvent--mSeekBar各个角Left：" + seekBar.getLeft() + "Right：" + seekBar.getRight() + "Top：" + seekBar.getTop() + "Bottom：" + seekBar.getBottom());
        // Thumb x is estimated by scaling progress to the SeekBar's right edge; with right 1000,
        // max 20000 and progress 5000 it is 250, so a down between x 180 and 320 grabs the
        // SeekBar.
        float viewRate = (float) seekBar.getRight() / (float) seekBar.getMax();
        float thumbX = viewRate * mSeekBarProgress; //当前slider的坐标
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                intercepting = false;
                // 按在滑块附近时由SeekBar处理拖动
                if (mEventX > thumbX - 70
                        && mEventX < thumbX + 70) {
                    // Stops scrolling parents from taking over while the thumb is being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    intercepting = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (intercepting) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        // Captured gestures go to the SeekBar directly and are always reported as handled, so
        // children underneath do not see them.
        if (intercepting) {
            seekBar.dispatchTouchEvent(ev);
        } else {
            if (pointerEnabled) {
                return super.dispatchTouchEvent(ev);
            }
            return false;
        }
        return true;
    }

    public void setSoundFile(Activity activity, SoundFile2 soundFile) {
        this.soundFile = soundFile;
        waveformView.setSoundFile(this.soundFile);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Density from the activity's display metrics is passed to the waveform before it redraws.
        waveformView.setDensity(dm.density);
        waveformView.postInvalidate();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //控件宽高
        viewWidth = right - left;
        viewHeight = bottom - top;
    }

    public SoundFile2 getSoundFile() {
        return soundFile;
    }


    public void setDuration(int duration) {
        this.duration = duration;
        // Also the SeekBar's maximum, so setPlaying and getPlayingProgress share this unit, which
        // loadSoundFile takes in milliseconds from MediaPlayer.
        seekBar.setMax(this.duration);
    }

    public void setPlaying(int offset) {
        seekBar.setProgress(offset);
    }

    public int getPlayingProgress() {
        return seekBar.getProgress();
    }

    public void setWaveColor(int color) {
        if (waveformView != null)
            waveformView.setWaveColor(color);
    }

    public void setTopBottomLineColor(Drawable drawable) {
        topLine.setBackground(drawable);
        bottomLine.setBackground(drawable);
        // The lines become views with the given background, and the lines drawn in onDraw turn
        // transparent so they do not show over them.
        linePaint.setColor(getResources().getColor(R.color.transparent));
    }


    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }

    public int getPointerHeight() {
        if (waveformView != null)
            return waveformView.getPointerHeight();
        return 0;
    }

    public static long getAudioDuration(final String path) {
        // Prepares synchronously on the calling thread, so it blocks; any failure is printed and 0
        // is returned, and the player is released on both paths.
        MediaPlayer mp = new MediaPlayer();
        long duration = 0;
        try {
            mp.setDataSource(path);
            mp.prepare();
            duration = mp.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mp.release();
        return duration;
    }


    public void reset() {
        waveformView.reset();
        // Clears the waveform and drops the file reference; loadSoundFile calls it so the old
        // waveform disappears while the new one decodes.
        soundFile = null;
    }

    public void loadSoundFile(BaseActivity.ActivityHandler mHandler, final Activity activity, final String filePath) {
        loading = true;
        // This captured generation is compared on the UI thread before any result is applied.
        final int generation = ++loadGeneration;
        //释放
        reset();
        Thread mLoadSoundFileThread = new Thread() {
            public void run() {
                try {
                    Log.e("abwaveformview", "loadMp3File start.");
                    final SoundFile2 loadedFile = SoundFile2.create(filePath,
                            new SoundFile2.ProgressListener2() {
                                @Override
                                public boolean reportProgress(double fractionComplete) {
                                    // Progress is shown only below completion, as a percent with
                                    // two decimals, e.g. 0.4567 becomes "45.67%", and is posted to
                                    // the UI thread because decoding runs on the worker.
                                    if (fractionComplete < 1) {
                                        DecimalFormat df = new DecimalFormat("#.00");
                                        String complete = df.format(fractionComplete * 100);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                waveformView.setHasProgress(complete + "%");
                                            }
                                        });
                                    }

                                    return true;
                                }
                            });
                    // A null result ends the load without touching the view, which stays in its
                    // reset state.
                    if (loadedFile == null) {
                        return;
                    }


                    // Duration is read on the worker thread because getAudioDuration blocks during
                    // prepare.
                    final int loadedDuration = (int) getAudioDuration(filePath);

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Log.e("abwaveformview", "loadMp3File runOnUiThread start." + "duration:" + loadedDuration);
                            // A later loadSoundFile call has raised loadGeneration, so this result
                            // is stale and is dropped.
                            if (generation != loadGeneration) {
                                return;
                            }
                            try {
                                soundFile = loadedFile;
                                waveformView.setSoundFile(soundFile);
                                DisplayMetrics dm = new DisplayMetrics();
                                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                                waveformView.setDensity(dm.density);
                                waveformView.postInvalidate();
                                setDuration(loadedDuration);

                            } catch (Exception e) {
                                Log.e("abwaveformview", "loadMp3File runOnUiThread error:" + e.getMessage());
                            }
                            Log.e("abwaveformview", "loadMp3File runOnUiThread end.");
                        }
                    });
                    Log.e("abwaveformview", "loadMp3File end.");
                } catch (final Exception e) {
                    e.printStackTrace();
                    Log.e("abwaveformview", "loadMp3File error:" + e.getMessage());
                    return;
                } finally {
                    // loading is cleared whether decoding succeeded, returned early or threw.
                    loading = false;
                }

            }
        };

        mLoadSoundFileThread.start();
    }
}
