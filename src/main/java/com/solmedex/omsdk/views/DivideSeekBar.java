/*
 * Combines two SeekBars and two side views from an inflated layout into one control. Every touch
 * goes to the main SeekBar. Its listener clamps progress to a window kept 3000 units from each
 * end, moves the side views with the thumb, shows a floating time label and forwards progress to
 * DivideSeekBarListener. The play SeekBar shares the max and shows a second position that never
 * falls behind the main thumb. setMax must be called first: it sets the limits and the Activity
 * the label needs, and arms the label after a short delay.
 */
package com.solmedex.omsdk.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;

public class DivideSeekBar extends FrameLayout {

    public interface DivideSeekBarListener {
        void onStart(int progress);

        void onProgress(int progress);

        void onStop(int progress);
    }


    private SeekBar mainSeekBar, playSeekBar;
    private RelativeLayout rightView;
    private View leftView;

    private DivideSeekBarListener listener;

    public DivideSeekBar(Context context) {
        super(context);
        initViews();
    }

    public DivideSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DivideSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return mainSeekBar.dispatchTouchEvent(ev);
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.om_divide_seekbar, null);
        mainSeekBar = (SeekBar) root.findViewById(R.id.seekbar_main);
        playSeekBar = (SeekBar) root.findViewById(R.id.seekbar_play);
        leftView = root.findViewById(R.id.v_left);
        rightView = (RelativeLayout) root.findViewById(R.id.v_right);

        addView(root);

        mainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updatePopup(seekBar);
                // Writing the clamped value fires onProgressChanged again with an in-range
                // progress, which takes the last branch, so onProgress never sees a value outside
                // the limits. Before setMax both limits are 0, so every progress is pulled back to
                // 0.
                if (progress < minLimit) {
                    mainSeekBar.setProgress(minLimit);
                } else if (progress > maxLimit) {
                    mainSeekBar.setProgress(maxLimit);
                } else {
                    Rect rect = seekBar.getThumb().getBounds();
                    ViewGroup.LayoutParams lp = leftView.getLayoutParams();
                    // The left view ends 14dp past the thumb's left edge, and the right view
                    // starts 1dp past the thumb's right edge plus the thumb width, so the gap
                    // between them moves with the thumb.
                    lp.width = rect.left + ScreenUtils.dpToPx(getContext(), 14);
                    leftView.setLayoutParams(lp);

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rightView.getLayoutParams();
                    layoutParams.setMargins(rect.right + mainSeekBar.getThumb().getIntrinsicWidth() + ScreenUtils.dpToPx(getContext(), 1), 0, 0, 0);

                    if (listener != null) {
                        listener.onProgress(progress);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStart(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dismissPopup();
                if (listener != null) {
                    listener.onStop(seekBar.getProgress());
                }
            }
        });

        playSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    private Activity activity;
    private int maxLimit = 0;
    private int minLimit = 0;

    private PopupWindow mPopupWindow;

    private boolean ready = false;

    public void setProgress(int progress) {
        mainSeekBar.setProgress(progress);
    }

    public void setMax(final Activity activity, final int max) {
        this.activity = activity;

        // The limits use the same units as max: with max 10000 the thumb stays within 3000..7000;
        // with max 4000, max - 3000 is 1000, so maxLimit is raised to 3000 and the thumb is pinned
        // at 3000.
        this.minLimit = 3000; // 3s
        this.maxLimit = Math.max(max - 3000, minLimit); // 3s
        mainSeekBar.setMax(max);
        playSeekBar.setMax(max);
        // new Handler() binds to the calling thread's Looper. After 100 ms the thumb moves to the
        // middle (5000 for max 10000) and ready becomes true; until then updatePopup does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainSeekBar.setProgress(max / 2);
                ready = true;
            }
        }, 100);

    }

    public int getProgress() {
        return mainSeekBar.getProgress();
    }

    public void setPlaySeekBarVisiable(boolean visiable) {
        if (visiable) {
            playSeekBar.setVisibility(VISIBLE);
        } else {
            playSeekBar.setVisibility(GONE);
        }
    }

    public void setPlaySeekBarProgress(int progress) {
        // The play position is raised to the main thumb: with the main thumb at 5000, a request
        // for 2000 shows 5000.
        if (progress < mainSeekBar.getProgress()) {
            progress = mainSeekBar.getProgress();
        }
        playSeekBar.setProgress(progress);
    }

    public void setOnDivideSeekBarListener(DivideSeekBarListener listener) {
        this.listener = listener;
    }


    public void dismissPopup() {

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();

        }
    }

    public void updatePopup(SeekBar seekBar) {

        // No label is shown without an Activity, while that Activity is the root of its task, or
        // before setMax's delayed step has run.
        if (activity == null || activity.isTaskRoot() || !ready) {
            return;
        }


        String time;
        // Both ends are excluded, so at exactly minLimit or maxLimit the fixed hint text replaces
        // the formatted time.
        if (seekBar.getProgress() > minLimit && seekBar.getProgress() < maxLimit) {
            time = TimeFormatter.formatShortTime(seekBar.getProgress());
        } else {
            time = "时间需≥3s";
        }

        if (mPopupWindow != null && mPopupWindow.isShowing()) {

            // The label is found by the tag set when it was created, and update keeps the current
            // size because both dimensions are -1.
            TextView textView = (TextView) mPopupWindow.getContentView().findViewWithTag("mPopupWindow");
            textView.setText(time);

            mPopupWindow.update(
                    seekBar,
                    getThumbPosition(seekBar) - ScreenUtils.dpToPx(getContext(), 25),
                    -ScreenUtils.dpToPx(getContext(), 95),
                    -1,
                    -1
            );

        } else {

            TextView tv = new TextView(getContext());
            tv.setTextSize(14);
            tv.setTextColor(Color.parseColor("#ffffff"));

            tv.setText(time);
            tv.setTag("mPopupWindow");

            mPopupWindow = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            // 设置背景
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            // Offsets are taken from the SeekBar's bottom-left: x places the label 25dp left of
            // the thumb, and the negative y lifts its top 95dp above the bar's bottom edge.
            mPopupWindow.showAsDropDown(
                    seekBar,
                    getThumbPosition(seekBar) - ScreenUtils.dpToPx(getContext(), 25),
                    -ScreenUtils.dpToPx(getContext(), 95)
            );

        }


    }


    public int getThumbPosition(SeekBar sb) {
        // px is the track width inside the padding, and the product is computed in long so it
        // cannot overflow int; width 1000, padding 20 on each side and progress 5000 of 10000 give
        // 20 + 960 * 5000 / 10000 = 500.
        int px = sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight();

        return sb.getPaddingLeft() + (int) ((long) px * sb.getProgress() / sb.getMax());
    }


}
