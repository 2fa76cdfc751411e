/*
 * A ListView that shrinks each visible row by its distance from a stick line, mStickLocation, down
 * to 60%, and reports rows near the line through OnItemScaleListner. onScroll drives scaleView on
 * every scroll callback and reports the content offset from getDistanceFromTop. When scrolling
 * goes idle, onScrollStateChanged picks the largest row and posts DelayScrollBackRunnable, which
 * snaps that row to the stick line. Reaching the top moves the stick line to the first row's
 * paddingTop.
 */
package com.solmedex.omsdk.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.LogUtil;

/**
 * 提供条目缩放效果的ListView类（用来切换模版）
 */
public class ItemScaleListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The starting values 650 and 200 are replaced in every constructor by 220dp and 200dp
     * converted to pixels.
     */
    private int mScaleArea = 650;                //控制view的缩放区域，不能太小
    private boolean mIsFirstScroll = true;     //获取页面初始化完成后的第一个item
    private int mStickLocation = 200;          //控制使用选中的item停靠在合适位置

    private Handler mHandler;
    private DelayScrollBackRunnable mDelayScrollBackRunnable = new DelayScrollBackRunnable();
    private int showItemCount;
    private OnItemScaleListner mOnItemScaleListner;


    public ItemScaleListView(Context context) {
        // The chain runs one-arg to two-arg to three-arg, so the three-arg constructor does all
        // the setup, including registering the scroll listener.
        this(context, null);
        mScaleArea = ScreenUtils.dpToPx(context, 220.0F);
        mStickLocation = ScreenUtils.dpToPx(context, 200.0F);
    }

    public ItemScaleListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mScaleArea = ScreenUtils.dpToPx(context, 220.0F);
        mStickLocation = ScreenUtils.dpToPx(context, 200.0F);
    }

    public ItemScaleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mScaleArea = ScreenUtils.dpToPx(context, 220.0F);
        mStickLocation = ScreenUtils.dpToPx(context, 200.0F);

        //获取外部参数(展示区域显示item数量)
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemScaleListView);
        // Defaults to 0 when the showViewCount attribute is not given.
        showItemCount = mTypedArray.getInt(R.styleable.ItemScaleListView_showViewCount, 0);

        mTypedArray.recycle();

        mHandler = new Handler();
        // The list listens to its own scroll events. Setting a different OnScrollListener from
        // outside would stop the scaling and the snapping.
        setOnScrollListener(this);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LogUtil.d("onLayout===");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Returning true whatever super returns keeps this list as the target for the rest of the
        // gesture.
        return true;
    }

    /**
     * Animates both scale axes together from start to end over 500 ms.
     */
    public void startScaleAnimator(final View view, float start, float end){
        ValueAnimator va = ValueAnimator.ofFloat(start, end);
        va.setDuration(500);
        va.start();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (Float) animation.getAnimatedValue();
                view.setScaleX(curValue);
                view.setScaleY(curValue);
            }
        });
    }

    /**
     *监听滑动状态变化，若滑动停止，则获取缩放最大的item，并使其停靠到指定位置
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                LogUtil.d("onScrollStateChanged=====SCROLL_STATE_TOUCH_SCROLL&&SCROLL_STATE_FLING");
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
            default:
                LogUtil.d("onScrollStateChanged=====SCROLL_STATE_IDLE");
                // Only rows scaled above the 0.6 floor compete. A strict > keeps the earlier row
                // on ties, and index stays 0 if none qualify. For example, scales 0.7, 0.95, 0.8
                // give index 1.
                int index = 0;
                float max = 0.6f;
                for (int i = 0; i <= view.getChildCount(); i++) {
                    View child = view.getChildAt(i);
                    if (child != null) {
                        if (child.getScaleX() > max) {
                            max = child.getScaleX();
                            index = i;
                        }
                    }
                }

                mDelayScrollBackRunnable.setOffset(index);
                // The 20 ms delay lets the idle state settle before the smooth scroll. The index
                // is relative to the first visible row and is resolved again when the runnable
                // runs.
                mHandler.postDelayed(mDelayScrollBackRunnable, 20);
        }
    }
    /**
     * 用来记录当前视图展示区域的第一项位置y（也就是两个item视图间的位置）
     */
    private int getDistanceFromTop() {
        int y = 0;
        int scrollChildIndex = 0;
        View child = getChildAt(0);  // 第一个可见item
        if (child == null) {
            return y;
        }

        scrollChildIndex = getFirstVisiblePosition();// 第一个item的index

        int top = child.getTop();
        // Assumes all rows are as tall as the first visible one. Example: first visible position
        // 3, height 200, top -50 gives 50 + 600 = 650; with no children it returns 0.
        y = -top + scrollChildIndex * child.getHeight() ;

        return y;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int offset = getDistanceFromTop();
        scaleView(view,firstVisibleItem);

        if(mOnItemScaleListner != null){
            mOnItemScaleListner.onScrollDistance(offset);
        }

        // Zero offset means the list is at its very top.
        if (offset == 0) {//滚到了顶部，停靠位置必须重置
            View child = getChildAt(0);
            if(child == null){
                return ;
            }
            //停靠位置为第一个view的paddingTop
            mStickLocation = child.getPaddingTop();
            child.setScaleX(1.0f);
            child.setScaleY(1.0f);
            // mIsFirstScroll is never set back, so this initial onScaleBig fires at most once per
            // view.
            if (mIsFirstScroll && mOnItemScaleListner != null) {
                mOnItemScaleListner.onScaleBig(child,firstVisibleItem);
                mIsFirstScroll = false;
            }
        }

        LogUtil.d("onScroll=====" + "getDistanceFromTop:" + offset);
    }

    /**
     * 滚动选中的item到指定位置
     * @param position 选中item的在列表的位置
     */
    public void focusItem(int position){
        // The target is 70dp lower than the spot the idle snap uses.
        smoothScrollToPositionFromTop(position, mStickLocation + ScreenUtils.dpToPx(getContext(),70.0F));
    }

    /**
     * 对一屏中的item进行缩放，并通过接口回调切换模版
     */
    private void scaleView(AbsListView view,int firstVisibleItem){
        for (int i = 0; i <= getChildCount(); i++) {
            View child = view.getChildAt(i);

            if (child != null) {
                int offsetScale = 0;
                // The stick line equals a row's paddingTop only after the top reset; then the
                // distance is measured from the list's top edge.
                if (child.getPaddingTop() == mStickLocation) {
                    offsetScale = Math.abs(-child.getTop());
                } else {
                    offsetScale = Math.abs(mStickLocation - child.getTop());
                }

                //1.0f 为最大缩放值，0.4f 为最大值与最小值之差，最小为0.6
                float scaleX = 1.0f - (0.4f / mScaleArea * offsetScale);
                if(scaleX < 0.6f){
                    scaleView(0.6f,child);
                }else{
                    scaleView(scaleX,child);

                    // Above 0.99 means within 2.5% of mScaleArea from the line (about 16 px at
                    // 660). onScaleBig then fires on every scroll callback while the row stays
                    // there, with the adapter position firstVisibleItem + i.
                    if(scaleX > 0.99f){//大模版
                       if(scaleX > 0.9f) {
                           if (mOnItemScaleListner != null) {
                               mOnItemScaleListner.onScaleBig(child,firstVisibleItem + i);
                           }
                       }
                    }else{//刚进入或者离开大模版
                            // Rows clamped to 0.6 trigger neither callback; only rows between 0.6
                            // and 0.99 get onScaleNormal.
                            if (mOnItemScaleListner != null) {
                                mOnItemScaleListner.onScaleNormal(child);
                            }
                    }
                }
            }
        }
    }

    /**
     * 对view进行缩放
     */
    private void scaleView(float size,View view){
        view.setScaleX(size);
        view.setScaleY(size);
    }

    private class DelayScrollBackRunnable implements Runnable{
        int offset = 0;

        public void setOffset(int offset){
            this.offset = offset;
        }

        @Override
        public void run() {
            // Unlike focusItem, this snaps to mStickLocation with no extra offset.
            smoothScrollToPositionFromTop(getFirstVisiblePosition() + offset,mStickLocation);
        }
    }


    public void setOnItemScaleListner(OnItemScaleListner mOnItemScaleListner) {
        this.mOnItemScaleListner = mOnItemScaleListner;
    }

    public interface OnItemScaleListner{
        /**
         * 视图列表中的选中项（展示大模版）
         */
        void onScaleBig(View view,int index);

        /**
         *视图列表中非选中项（展示小模版）
         */
        void onScaleNormal(View view);

        /**
         * Receives the getDistanceFromTop value on every onScroll.
         */
        void onScrollDistance(int distance);
    }
}
