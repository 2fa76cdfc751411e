/*
 * Hosts a ViewPager, two add buttons and one CoverFlowAdapter, and relays the adapter's page
 * events to an outside PageSelectListener. The models list is shared with the adapter by
 * reference. setViewList clears it, builds a fresh adapter through initPager, refills the list and
 * then notifies the adapter. Drag and idle events arrive with -1 and are passed on with the
 * pager's current item instead. Touches that reach this layout are forwarded to the pager.
 */
package com.solmedex.omsdk.views.coverflowviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.views.waveview.WaveformView;

import java.util.ArrayList;
import java.util.List;

public class CoverFlowViewPager extends RelativeLayout implements PageSelectListener {
    private ViewPager viewPager;
    public CoverFlowAdapter adapter;
    /**
     * The same list object the adapter holds; it is never replaced, only cleared and refilled.
     */
    private List<CoverFlowModel> models = new ArrayList<>();
    private PageSelectListener pageSelectListener;
    View leftAddView;
    View  rightAddView;

    public CoverFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.om_widget_cover_flow, this);
        viewPager = (ViewPager) findViewById(R.id.vp_conver_flow);
        leftAddView = findViewById(R.id.iv_add_left);
        rightAddView = findViewById(R.id.iv_add_right);
        // Runs after the child views are found, because initPager needs viewPager.
        initPager();
    }

    public void setRealTimeDraw(boolean isDraw){
        // Toggles live drawing on each page's waveform and asks it to redraw.
        for(CoverFlowModel coverFlowModel : models){
            WaveformView waveformView = coverFlowModel.getWaveView().getWaveformView();
            if(waveformView != null){
                waveformView.setRealTimeDraw(isDraw);
                waveformView.postInvalidate();
            }
        }
    }

    public void setAddButtonsVisible(boolean isVisible){
        leftAddView.setVisibility(isVisible?VISIBLE:GONE);
        rightAddView.setVisibility(isVisible?VISIBLE:GONE);
    }

    public void setSelected(int index) {
        // Out-of-range indexes are ignored, including any index while the list is empty.
        if(viewPager != null && index >= 0 && index < models.size())
            viewPager.setCurrentItem(index);
    }

    public int getSelected() {
        return viewPager.getCurrentItem();
    }

    private void initPager() {
        // Unless it is removed, the old adapter stays registered as a page change listener and
        // keeps padding pages and firing events alongside the new one.
        if (adapter != null) {
            viewPager.removeOnPageChangeListener(adapter);
        }
        adapter = new CoverFlowAdapter(models, getContext());
        adapter.setPageListener(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);
        // Keeps three pages on each side of the current one attached, so neighbours are already
        // laid out when they slide in.
        viewPager.setOffscreenPageLimit(3);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that reach this layout are handed to the pager, so dragging works across
                // the whole area.
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }

    public void releasePlayers(){
        adapter.releasePlayers();
    }

    public void setViewList(List<CoverFlowModel> views) {
        if (views == null)
            return;
        // Clearing before initPager means the new adapter starts with an empty list. The pages are
        // added afterwards and announced by the single notifyDataSetChanged below.
        models.clear();
        initPager();
        for (CoverFlowModel model : views) {
            // Each item view is moved into a padded FrameLayout that is not kept. The static
            // padding is already set by the adapter created in initPager, and CoverFlowAdapter
            // detaches the view again when the page is instantiated.
            FrameLayout fl = new FrameLayout(getContext());
            fl.setPadding(CoverFlowAdapter.sidePadding, CoverFlowAdapter.verticalPadding, CoverFlowAdapter.sidePadding, CoverFlowAdapter.verticalPadding);
            if (model.itemView.getParent() != null)
                ((ViewGroup) model.itemView.getParent()).removeView(model.itemView);
            fl.addView(model.itemView);
            models.add(model);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnPageSelectListener(PageSelectListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    public PageSelectListener getListener() {
        return pageSelectListener;
    }

    @Override
    public void onPageSelected(int position) {
        if (pageSelectListener != null)
            pageSelectListener.onPageSelected(position);
    }

    @Override
    public void onPageScrolled() {
        if (pageSelectListener != null)
            pageSelectListener.onPageScrolled();
    }

    @Override
    public void onScrollDragging(int position) {
        // The adapter passes -1, so the pager's current item is reported instead.
        if (pageSelectListener != null)
            pageSelectListener.onScrollDragging(viewPager.getCurrentItem());
    }

    @Override
    public void onScrollIdle(int position) {
        if (pageSelectListener != null)
            pageSelectListener.onScrollIdle(viewPager.getCurrentItem());
    }

    /**
     * Changes the pager's layout width in pixels, not this layout's.
     */
    public void setViewPagerWith(int with){
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.width = with;
        viewPager.setLayoutParams(layoutParams);
    }

    public void setViewPagerHeight(int height){
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = height;
        viewPager.setLayoutParams(layoutParams);
    }

    /**
     * Same effect as setAddButtonsVisible.
     */
    public void setAddVisiable(boolean isAddAble){
        if (isAddAble){
            leftAddView.setVisibility(VISIBLE);
            rightAddView.setVisibility(VISIBLE);
        }else {
            leftAddView.setVisibility(GONE);
            rightAddView.setVisibility(GONE);
        }

    }
}
