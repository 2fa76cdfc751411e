/*
 * Lets the user pick a start point in a clip by dragging a main seek bar, and shows how far
 * playback has run from that point on a second bar laid over it. Main-bar progress is in
 * milliseconds relative to videoStart. Dragging pauses the player, moves the time label and tip,
 * and sends throttled seeks through seekHandler. Releasing the bar restarts playback from the
 * chosen point via seekTo. Player progress callbacks become time played since that point, which
 * drives the second bar and the listener. setVideoView must come first, because seeks and playback
 * are skipped while player is null.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.player.YyPlayer;

public class TimeSetSeekBar extends FrameLayout {
    private TextView timeText;
    private SeekBar mainSeekBar;
    private SeekBar playSeekBar;
    private View bgView;
    private YyPlayer player;

    private LinearLayout pointTipLayout;

    /**
     * Range of the main bar in milliseconds. It stays 10000 until setVideoView sets it to end
     * minus start, and it divides in the pixel maths below, so it must not be zero.
     */
    private int duration = 10 * 1000;
    /**
     * Absolute clip time in ms that main-bar progress 0 stands for. It is added to every position
     * sent to the player and taken off every position the player reports.
     */
    private int videoStart;

    private boolean dragging = false;

    private TimeSetListener listener;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            LogUtil.d("OnSeekBarChangeListener===onProgressChanged");
            // Any progress change stops playback first, so the seeks below only move the frame;
            // playback starts again only through seekTo when the drag ends.
            pauseIfPlaying();

            // The position is not sent to the player here: seekHandler drops moves of 85 ms or
            // less since its last seek.
            Message message = new Message();
            message.what = 1;
            message.arg1 = progress;
            seekHandler.sendMessage(message);
            // The play bar stays hidden for the whole drag and is shown again in
            // onStopTrackingTouch.
            playSeekBar.setVisibility(View.INVISIBLE);

            int padding = 32;
            int parentWidth = mainSeekBar.getWidth() - dpToPx(context, padding);
            int pOffset = dpToPx(context, padding);
            // Example at density 2 with a 1000 px bar: 32 dp is 64 px, so parentWidth is 936, and
            // progress 5000 of 10000 gives progressLeft 468, which puts the tip at 468 + 26 = 494
            // px. The long cast keeps width times milliseconds from overflowing int.
            int progressLeft = (int) ((long) parentWidth * progress / duration);
            pointTipLayout.setPadding(progressLeft + dpToPx(context, 13), 0, 0, 0);

            // Only the label is clamped, not the tip: at progress 10000, progressLeft is 936, and
            // 936 + 64 > 936 moves the label back to 872 so it stays inside the bar.
            if(progressLeft + pOffset > parentWidth) {
                progressLeft = parentWidth - pOffset;
            }

            timeText.setPadding(progressLeft, 0, 0, 0);

            timeText.setText(getStartTimeString());
            if(listener != null) {
                listener.onSeekProgress(progress, seekBar.getMax());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtil.d("OnSeekBarChangeListener===onStopTrackingTouch");

            playSeekBar.setVisibility(View.VISIBLE);
            //拉动停止后，从该位置开始播放
            seekTo(mainSeekBar.getProgress());
        }
    };

    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
        @Override
        public void onPlayStart() {
            LogUtil.d("=====onStart");
            if(listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onPlayStopped() {
            LogUtil.d("=====onStop");
            if(listener != null) {
                listener.onStop();
            }
        }

        @Override
        public void onPlayComplete() {
        }

        @Override
        public void onProgress(long current) {
            LogUtil.d("=====onPlaying");
            // Turns the absolute player position into time played since the chosen start. Example:
            // videoStart 2000, progress 3000 and current 5500 give 500.
            int humanTime = Integer.valueOf(current+"").intValue() - mainSeekBar.getProgress() - videoStart;
            // A negative value means the player has not yet reached the chosen start, so the play
            // bar and listener are left as they are.
            if(humanTime < 0) {
                return;
            }
            playSeekBar.setProgress(humanTime);
            if(listener != null) {
                listener.onPlayProgress(humanTime);
            }
        }
    };

    private Handler seekHandler = new Handler() {
        // Updated only when a seek is sent, so it holds the last position sent to the player, not
        // the last drag position.
        private int lastProgress = 0;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                int progress = msg.arg1;
                // Example: with lastProgress 0, progress 50 is dropped, and progress 100 seeks to
                // videoStart + 100 and becomes the new lastProgress.
                if(Math.abs(progress - lastProgress) > 85 && player != null) {
                    //seek的位置需要加上开始时间
                    player.seekToPosition(videoStart + progress);
                    lastProgress = progress;
                    return;
                }
            }
        }
    };

    private Context context;

    public TimeSetSeekBar(Context context) {
        super(context);
        // Stored before initView, because initView and every dpToPx call read this field.
        this.context = context;
        initView();
    }

    public TimeSetSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TimeSetSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with no parent and then attached by addView below, so it gets the frame's
        // default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.om_time_set_seekbar, null);
        mainSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        playSeekBar = (SeekBar) view.findViewById(R.id.seekbar_play);

        timeText = (TextView) view.findViewById(R.id.tv_time);

        bgView = view.findViewById(R.id.bg);

        pointTipLayout = (LinearLayout) view.findViewById(R.id.ll_point_tip);

        mainSeekBar.setOnSeekBarChangeListener(seekBarListener);
        addView(view);

        // Uses the 10000 ms default until setVideoView gives the real range.
        mainSeekBar.setMax(duration);
    }

    public void setVideoView(YyPlayer player, int start, int end) {
        this.player = player;
        duration = end-start;
        videoStart = start;
        mainSeekBar.setMax(duration);
        // From here on, player callbacks reach playerListener, which forwards them to the
        // TimeSetListener.
        this.player.setOnYyPlayerListener(playerListener);
    }

    /**
     * 设置结束时间，为0时不处理
     * @param end
     */
    public void setEnd(int end) {
        // An end of 0 leaves the play bar unchanged.
        if(end == 0) {
            return;
        }
        // Length from the chosen start to end. Example: videoStart 2000, progress 3000 and end
        // 8000 give 3000 ms.
        int playLength = end-mainSeekBar.getProgress()-videoStart;
        // Must run before setProgress, because layoutPlayBar resets the bar's progress to 0 and
        // its max to the remaining time.
        layoutPlayBar(mainSeekBar.getProgress());
        playSeekBar.setProgress(playLength);
        playSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * playTime is relative to videoStart, like main-bar progress.
     */
    public void seekTo(int playTime) {
        if(player == null) {
            return;
        }
        playSeekBar.setVisibility(View.VISIBLE);
        layoutPlayBar(playTime);
        if(player.isPlaying()) {
            pauseIfPlaying();
        }
        // The player is given the absolute time. The play bar then starts from 0 and is advanced
        // by onProgress.
        player.startPlayback(videoStart + playTime);
        playSeekBar.setProgress(0);
    }

    public void pauseIfPlaying() {
        if(player != null) {
            if(player.isPlaying()) {
                player.finishPlayback();
            }
        }
    }

    private void layoutPlayBar(int startTime) {
        int parentWidth = bgView.getWidth();
        // Places the play bar's left edge under the chosen start. Example: background 900 px,
        // start 5000 of 10000, density 2 gives a margin of 450 - 2 = 448 and a width of 900 - 448
        // + 60 = 512.
        int marginLeft = (int) ((long) parentWidth * startTime / duration) - dpToPx(context, 1);
        FrameLayout.LayoutParams linearParams =(FrameLayout.LayoutParams) playSeekBar.getLayoutParams(); //取得布局对象-设置
        linearParams.width = parentWidth - marginLeft + dpToPx(context, 30);

        linearParams.setMargins(marginLeft, 0, 0, 0);

        playSeekBar.setLayoutParams(linearParams);

        playSeekBar.setProgress(0);
        // The bar's range is only the time left after startTime, so its progress reads as ms
        // played from there.
        playSeekBar.setMax(duration - startTime);
        LogUtil.d("onStopTrackingTouch:=======parentWidth:"+parentWidth+";marginLeft:"+marginLeft+";mSeekBarMain.getWidth():"+mainSeekBar.getWidth());
    }

    @Override
    public int getPaddingLeft() {
        int thumbOffset = 32;

        int progress = mainSeekBar.getProgress();

        int parentWidth = mainSeekBar.getWidth() - dpToPx(context, thumbOffset);

        int pOffset = dpToPx(context, thumbOffset);

        // Reports the thumb's pixel offset as left padding, using the same formula as progressLeft
        // in onProgressChanged but without its end clamp.
        return (int) ((long) parentWidth * progress / duration);
    }

    //将dp转换为与之相等的px
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. Example: 13 dp at density 2.75 is 35.75 + 0.5, which gives
        // 36.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setTimeSetSeekBarListener(TimeSetListener listener) {
        this.listener = listener;
    }

    public interface TimeSetListener {
        void onStart();
        void onStop();
        void onPlayProgress(int progress);
        void onSeekProgress(int progress, int max);
    }

    public String getStartTimeString() {
        int mainProgress = mainSeekBar.getProgress();
        // The last field is hundredths of a second. Example: 65432 ms gives ms 43, seconds 5 and
        // minutes 1, so the text is "01:05:43".
        int ms = mainProgress%1000 / 10;
        int totalSeconds = mainProgress/1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;

        String msStr = ms > 9 ? ms + "" : "0" + ms;
        String ssStr = seconds > 9 ? seconds + "" :  "0" + seconds;
        String mmStr = minutes > 9 ? minutes + "" : "0" + minutes;

        return mmStr + ":" + ssStr + ":" + msStr;
    }

    public int[] getTimeRegion() {
        int[] result = new int[2];
        // Returns absolute times. Example: videoStart 2000, progress 3000 and play progress 1500
        // give [5000, 6500].
        result[0] = mainSeekBar.getProgress() + videoStart;
        result[1] = result[0] + playSeekBar.getProgress();
        return result;
    }

    public int getStartPosition() {
        // Unlike getTimeRegion, this is relative to videoStart.
        return mainSeekBar.getProgress();
    }
}
