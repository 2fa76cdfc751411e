/*
 * Reports every scroll of a WebView to one OnScrollChangeListener as a top, bottom or middle
 * event, passing on the raw scroll coordinates. The listener is set through
 * setOnScrollChangeListener or the public field, and it must be non-null before the first scroll.
 */
package com.solmedex.rrcc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
    public OnScrollChangeListener listener;

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // bottom is reached when the visible bottom edge meets the scaled content height
        float v1 = this.getContentHeight() * this.getScale();
        float v2 = getHeight() + getScrollY();
        Log.i("TAG1","webview.getScrollY()====>>"+getScrollY());
        // Content height is in page units, so multiplying by the scale gives on-screen pixels. For
        // example, 1000 units at scale 2.0 is 2000; an 800 px view scrolled to 1200 also reaches
        // 2000, so it counts as bottom. The bottom test runs first, so a page that fits without
        // scrolling reports bottom, not top.
        if (Math.abs(v1-v2) < 1) {
            listener.onScrollBottom(l,t,oldl,oldt);
        }else if(getScrollY()==0){
            listener.onScrollTop(l,t,oldl,oldt);
        }else {
            listener.onScrollMiddle(l,t,oldl,oldt);
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    public interface OnScrollChangeListener {
        void onScrollTop(int l, int t, int oldl, int oldt);
        void onScrollBottom(int l, int t, int oldl, int oldt);
        void onScrollMiddle(int l, int t, int oldl, int oldt);
    }
}
