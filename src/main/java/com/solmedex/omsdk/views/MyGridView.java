/*
 * A GridView that measures with an almost unbounded AT_MOST height, so it reports the full height
 * of all its rows, for use inside a scrolling parent. It also logs how long each measure pass
 * takes.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.solmedex.omsdk.utils.LogUtil;

public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long t=System.currentTimeMillis();
        // 让GridView按内容展开全部高度
        int height = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, height);
        LogUtil.d("MyGridView","MyGridView--->"+(System.currentTimeMillis()-t)+"ms");
    }
}
