/*
 * Detects the soft keyboard showing or hiding by watching the visible display frame of an
 * activity's window on every global layout pass and reacting to large height changes. observe is
 * the entry point. It builds the observer, whose constructor attaches the layout listener, then
 * sets the listener that receives the change in pixels.
 */
package com.solmedex.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 用来监听键盘的弹出和隐藏的变化
 */
public class SoftKeyboardObserver {
    private View decorView;
    private KeyboardListener listener;

    public SoftKeyboardObserver(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                //r will be populated with the coordinates of your view that area still visible.
                decorView.getWindowVisibleDisplayFrame(r);

                // Changes of 200 px or less are ignored and do not move the baseline. A drop from
                // 1800 to 1000 reports onKeyboardShown(800), and a rise back to 1800 reports
                // onKeyboardHidden(800).
                int height = r.height();
                System.out.println(height+"");

                // 首次布局时记录可见高度
                if ((lastVisibleHeight == 0)) {
                    lastVisibleHeight = height;
                } else if (lastVisibleHeight == height) {
                    // 防止重复回调
                } else if (lastVisibleHeight - height > 200) {
                    if (listener != null) {
                        listener.onKeyboardShown(lastVisibleHeight - height);
                    }
                    // The baseline moves only after a reported change, so each later comparison is
                    // made against the last shown or hidden state.
                    lastVisibleHeight = height;
                } else if (height - lastVisibleHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHidden(height - lastVisibleHeight);
                    }
                    lastVisibleHeight = height;
                }
            }
        });
    }

    private void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * The observer stays reachable through the layout listener registered on the decor view, so
     * callers need not keep a reference to it.
     */
    public static void observe(Activity activity, KeyboardListener listener) {
        SoftKeyboardObserver softKeyboardObserver = new SoftKeyboardObserver(activity);
        softKeyboardObserver.setListener(listener);
    }
    /**
     * Visible frame height from the last accepted layout. 0 means no layout has been seen yet.
     */
    int lastVisibleHeight;

    public interface KeyboardListener {
        public void onKeyboardHidden(int height);
        public void onKeyboardShown(int height);
    }
}
