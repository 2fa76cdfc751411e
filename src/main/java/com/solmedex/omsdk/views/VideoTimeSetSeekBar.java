/*
 * Lets a user mark a start and an end position over a duration with two draggable thumbs, while a
 * third bar, which gets no touches, shows a play position. dispatchTouchEvent routes each gesture
 * to the start or the end bar. Each bar's change listener pushes its thumb back so the pair stays
 * at least minGap apart, redraws the highlighted span through updateFocusBg and reports to the
 * SeekBarCallBack. During a drag, the shared tracking flag makes the listeners show a popup with
 * the thumb's time, and that popup needs setActivity first. setDuration resets all three bars to
 * the new maximum.
 */
package com.solmedex.omsdk.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.LogUtil;

public class VideoTimeSetSeekBar extends FrameLayout {

    private SeekBar startSeekBar;
    private SeekBar endSeekBar;
    private SeekBar playSeekBar;
    /**
     * The bar that receives the current gesture; it is picked on each ACTION_DOWN and kept for the
     * moves and the up that follow.
     */
    private SeekBar touchTarget;
    /**
     * Shared maximum of all three bars, replaced by setDuration; getThumbX divides by the bar's
     * copy of it.
     */
    private int maxProgress = 100;
    /**
     * Smallest allowed distance between start and end progress, in the same units as maxProgress;
     * both change listeners enforce it and showTimePopup compares the range against it.
     */
    private int minGap = 999;
    /**
     * Highlight whose left and right margins updateFocusBg sets so that it covers the selected
     * span.
     */
    private View focusView;
    private View bgView;
    private PopupWindow popupWindow;
    /**
     * Needed by showTimePopup, which shows nothing while this is null.
     */
    private Activity activity;

    /**
     * Each side reports every intermediate value together with its bar, and reports a final value
     * once when a drag ends.
     */
    public interface SeekBarCallBack {
        void onStartProgress(int progress, SeekBar seekBar);

        void onStartChanged(int progress);

        void onEndProgress(int progress, SeekBar seekBar);

        void onEndChanged(int progress);
    }

    private SeekBarCallBack callBack;

    public void setOnVideoTimeSetSeekBarCallBack(SeekBarCallBack callback) {
        this.callBack = callback;
    }

    public VideoTimeSetSeekBar(@NonNull Context context) {
        super(context);
        init();
    }

    public VideoTimeSetSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTimeSetSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a parent and then added as a child of this frame, so the bars are laid
        // out inside this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.om_video_time_set_seekbar, null);
        bgView = view.findViewById(R.id.bg);
        focusView = view.findViewById(R.id.focus);
        startSeekBar = (SeekBar) view.findViewById(R.id.seekbar_left);
        endSeekBar = (SeekBar) view.findViewById(R.id.seekbar_right);
        playSeekBar = (SeekBar) view.findViewById(R.id.seekbar_play);

        startSeekBar.setOnSeekBarChangeListener(startSeekBarListener);
        endSeekBar.setOnSeekBarChangeListener(endSeekBarListener);

        // The end thumb and the highlight start hidden until setRightSeekBarVisiable; until then
        // touches go to the start bar and the highlight's right edge follows the play bar.
        endSeekBar.setVisibility(View.INVISIBLE);
        focusView.setVisibility(View.INVISIBLE);

        addView(view);

        initSeekBars();
        // Views report zero width until they are laid out, so the highlight is recomputed several
        // times over the first two seconds, each time with whatever size is current.
        refreshFocusDelayed(200);
        refreshFocusDelayed(400);
        refreshFocusDelayed(600);
        refreshFocusDelayed(800);
        refreshFocusDelayed(1000);
        refreshFocusDelayed(1500);
        refreshFocusDelayed(2000);
    }


    private void refreshFocusDelayed(int delay) {
        // A new Handler binds to the calling thread's Looper, so the constructor has to run on a
        // thread that has one, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateFocusBg();
            }
        },delay);
    }

    /**
     * setProgress on the start and end bars fires their listeners, which may move a thumb again to
     * keep minGap; the play bar starts halfway.
     */
    private void initSeekBars() {
        startSeekBar.setMax(maxProgress);
        endSeekBar.setMax(maxProgress);
        playSeekBar.setMax(maxProgress);

        startSeekBar.setProgress(0);
        playSeekBar.setProgress(maxProgress / 2);
        endSeekBar.setProgress(maxProgress);
    }

    public int getStartProgress() {
        return startSeekBar.getProgress();
    }

    public int getEndProgress() {
        return endSeekBar.getProgress();
    }

    /**
     * Caps the value at the bar's maximum and, while the end thumb is shown, at the end position:
     * with the end at 6000, a request of 7000 puts the play thumb at 6000. The play bar and the
     * highlight are made visible here, so callers need not do it.
     */
    public void setPlayProgress(int progress) {
        if (progress > playSeekBar.getMax()) {
            progress = playSeekBar.getMax();
        }
        if (endSeekBar.getVisibility() == View.VISIBLE) {
            if (progress < endSeekBar.getProgress()) {
                playSeekBar.setProgress(progress);
            } else {
                playSeekBar.setProgress(endSeekBar.getProgress());
            }
        } else {
            playSeekBar.setProgress(progress);
        }
        setPlaySeekBarVisable(true);
        focusView.setVisibility(View.VISIBLE);
        updateFocusBg();
    }

    public void setRightSeekBarVisiable() {
        LogUtil.e("setRightSeekBarVisiable=============");
        endSeekBar.setVisibility(View.VISIBLE);
        focusView.setVisibility(View.VISIBLE);
    }

    public void setRightSeekBarUnVisiable() {
        endSeekBar.setVisibility(View.INVISIBLE);
    }

    public int getRightSeekBarVisiable() {
        return endSeekBar.getVisibility();
    }

    public int getPlayingProgress() {
        return playSeekBar.getProgress();
    }

    public void setPlaySeekBarVisable(boolean visible) {
        if (visible) {
            playSeekBar.setVisibility(View.VISIBLE);
        } else {
            playSeekBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each setProgress runs a listener that enforces minGap against the other thumb's current
     * value, so a later end is set before the start, and otherwise the start goes first.
     */
    public void setCusor(int start, int end) {
        if (end > endSeekBar.getProgress()) {
            endSeekBar.setProgress(end);
            startSeekBar.setProgress(start);
        } else {
            startSeekBar.setProgress(start);
            endSeekBar.setProgress(end);
        }

        updateFocusBg();
    }

    public int[] getTimeRegion() {
        return new int[]{getStartProgress(), getEndProgress()};
    }

    /**
     * 设置视频时长。
     */
    public void setDuration(int duration) {
        this.maxProgress = duration;
        initSeekBars();
    }

    /**
     * Returns the pixel x of a bar's thumb within that bar: the left padding plus the progress
     * share of the track between the paddings. For width 500, padding 16 on each side and progress
     * 2500 of 10000, the track is 468 and the result is 16 + 117 = 133. The long product keeps
     * width times a millisecond progress from overflowing; the bar's max must be nonzero.
     */
    public int getThumbX(SeekBar seekBar) {
        int trackWidth = seekBar.getWidth()
                - seekBar.getPaddingLeft()
                - seekBar.getPaddingRight();
        return seekBar.getPaddingLeft()
                + (int) ((long) trackWidth * seekBar.getProgress() / seekBar.getMax());
    }


    /**
     * Sets the highlight's left margin to the start thumb. Its right margin is the width left past
     * the end thumb, or past the play thumb while the end bar is hidden, plus a fixed dp
     * allowance. With a bg width of 1000 px, the end thumb at 700 and density 2, the right margin
     * is 1000 - 700 + 72 = 372.
     */
    public void updateFocusBg() {
        int width = bgView.getWidth();
        // 左右选择线的位置：
        int marginLeft = getThumbX(startSeekBar);
        int marginRight=0;
        if (endSeekBar.getVisibility()==View.VISIBLE) {
            Log.e("test","notifyFocusBg=====marginRight::mSeekBarRight is VISIBLE");
            marginRight = width - getThumbX(endSeekBar)+dpToPx(getContext(),36);
        }else{
            Log.e("test","notifyFocusBg=====marginRight::mSeekBarRight is not VISIBLE");
            marginRight = width - getThumbX(playSeekBar)+dpToPx(getContext(),22);
        }
        Log.e("test","notifyFocusBg=====marginRight::"+marginRight);

        // A negative right margin would let the highlight extend past the right edge, so the
        // margin is held at 0.
        if (marginRight<0)marginRight=0;

        FrameLayout.LayoutParams lp = (LayoutParams) focusView.getLayoutParams();
        lp.setMargins(marginLeft, 0, marginRight, 0);
        focusView.setLayoutParams(lp);
    }

    /**
     * Converts dp to whole pixels, rounding to nearest: 25 dp at density 2.625 is 65.625 + 0.5,
     * truncated to 66.
     */
    public static int dpToPx(Context context,float dp){
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Each gesture goes to whichever of the start or end thumb is horizontally nearer on the down,
     * with ties going to the start; while the end bar is hidden, every touch goes to the start.
     * Returning true consumes all events, so the play bar never receives
     * touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int leftThumbX = getThumbX(startSeekBar);
        int rightThumbX = getThumbX(endSeekBar);
        float x = ev.getX();
        // A gesture whose first event is not a down still gets a target, chosen from that event's
        // own x position.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || touchTarget == null) {
            if (endSeekBar.getVisibility() == View.VISIBLE
                    && Math.abs(x - leftThumbX) > Math.abs(x - rightThumbX)) {
                // closer to the right thumb: dispatch to the end seek bar
                touchTarget = endSeekBar;
            } else {
                // otherwise dispatch to the start seek bar
                touchTarget = startSeekBar;
            }
        }
        touchTarget.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Start thumb rule: when it comes within minGap of the end, it is pulled back to end - minGap.
     * With the end at 10000, dragging to 9500 leaves a gap of 500, so the start becomes 9001. That
     * setProgress re-enters this method, where the gap is now 999 and nothing moves, so both
     * passes report 9001 to the callback.
     */
    private SeekBar.OnSeekBarChangeListener startSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (endSeekBar.getProgress() - startSeekBar.getProgress() < minGap) {
                startSeekBar.setProgress(endSeekBar.getProgress() - minGap);
            }
            updateFocusBg();
            if (callBack != null) {
                callBack.onStartProgress(startSeekBar.getProgress(), seekBar);
            }

            if (tracking) {
                showTimePopup(seekBar);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Reports the settled start value once per drag and closes the time popup.
            tracking = false;
            if (callBack != null) {
                callBack.onStartChanged(startSeekBar.getProgress());
            }
            dismissPopup();
        }
    };

    /**
     * Shared by both listeners and true only between the start and the stop of a drag, so progress
     * changes made by code, such as setCusor or setDuration, show no popup.
     */
    private boolean tracking = false;

    /**
     * End thumb rule mirrors the start one: an end within minGap of the start is pushed out to
     * start + minGap. With the start at 2000, dragging the end to 2500 moves it to 2999; the bar's
     * max still caps that value.
     */
    private SeekBar.OnSeekBarChangeListener endSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (endSeekBar.getProgress() - startSeekBar.getProgress() < minGap) {
                endSeekBar.setProgress(startSeekBar.getProgress() + minGap);
            }
            updateFocusBg();
            if (callBack != null) {
                callBack.onEndProgress(endSeekBar.getProgress(), seekBar);
            }

            if (tracking) {
                showTimePopup(seekBar);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            tracking = false;
            if (callBack != null) {
                callBack.onEndChanged(endSeekBar.getProgress());
            }
            dismissPopup();
        }
    };

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Selected length in progress units; it equals minGap while a thumb is held at the gap limit.
     */
    public int getSelectedRange() {
        return endSeekBar.getProgress() - startSeekBar.getProgress();
    }

    /**
     * Shows or moves a text popup offset 75 dp upward from the dragged bar's bottom edge and 25 dp
     * left of its thumb. The text is the bar's formatted time, or a fixed notice when the range is
     * exactly minGap. A popup that is already showing is reused: its label is found by the tag set
     * at creation, and update with -1 sizes keeps its current width and height. Nothing is shown
     * without an activity or while the activity is the root of its task.
     */
    public void showTimePopup(SeekBar seekBar) {
        Log.e("", "showTimePopupWindow======1");
        if (activity == null || activity.isTaskRoot()) return;
        Log.e("", "showTimePopupWindow======2");
        String time = "";
        if (getSelectedRange() == minGap) {
            time = "时间需≥1s";
        } else {
            time = formatTime(seekBar.getProgress());
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            TextView textView = (TextView) popupWindow.getContentView().findViewWithTag("mPopupWindow");
            textView.setText(time);
            popupWindow.update(seekBar, getThumbX(seekBar) - dpToPx(getContext(), 25), -dpToPx(getContext(), 75), -1, -1);
        } else {
            TextView textView = new TextView(getContext());
            textView.setTextSize(14);
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setText(time);
            textView.setTag("mPopupWindow");
            popupWindow = new PopupWindow(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAsDropDown(seekBar, getThumbX(seekBar) - dpToPx(getContext(), 25), -dpToPx(getContext(), 75));
        }
    }


    /**
     * Formats milliseconds as minutes:seconds:hundredths, each at least two digits: 75430 gives
     * 01:15:43. Minutes do not wrap, so 3600000 gives 60:00:00.
     */
    public static String formatTime(int msTime) {
        int s = msTime / 1000;
        int m = s / 60;
        int ms = msTime % 1000 / 10;
        s = s % 60;
        String hs = ms > 9 ? "" + ms : "0" + ms;
        String ss = s > 9 ? "" + s : "0" + s;
        String ms1 = m > 9 ? "" + m : "0" + m;

        return ms1 + ":" + ss + ":" + hs;
    }

}
