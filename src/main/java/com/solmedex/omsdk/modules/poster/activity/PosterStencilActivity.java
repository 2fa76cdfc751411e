/*
 * Lists poster templates in a vertical RecyclerView fed by StencilListAdapter, using the layout
 * and full-screen mode that BaseActivity takes from getLayoutId and isFullScreen. initView styles
 * a shared header: the menu icon acts as a back button, two header icons are hidden, and the title
 * is centered at a fixed width. PosterSaveActivity finishes this screen through ActivityStack
 * after a successful save.
 */
package com.solmedex.omsdk.modules.poster.activity;

import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.modules.poster.adapter.StencilListAdapter;

public class PosterStencilActivity extends BaseActivity {

    TextView titleView;
    RecyclerView stencilList;
    ImageView menuButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_poster_sten_list;
    }

    @Override
    public void initView() {

        initViews();
    }

    /**
     * Passes straight through to findViewById, whose generic return type lets callers assign views
     * without casts.
     */
    @Override
    public <T extends View> T findView(int resId) {
        return findViewById(resId);
    }

    private void initViews() {
        titleView = findView(R.id.tv_title);
        titleView.setGravity(Gravity.CENTER);
        stencilList = findView(R.id.rlv_stencil);
        menuButton = findView(R.id.iv_menu);
        menuButton.setVisibility(View.VISIBLE);
        findView(R.id.rl_head_bg).setBackgroundColor(Color.parseColor("#ffffff"));
        findView(R.id.iv_change_rad).setVisibility(View.INVISIBLE);
        findView(R.id.iv_follow_rad).setVisibility(View.INVISIBLE);
        menuButton.setOnClickListener(backClickListener);
        titleView.setText("海报模板");
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setWidth(ScreenUtils.dpToPx(this, 180.0F));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        stencilList.setLayoutManager(layoutManager);
        StencilListAdapter stencilListAdapter = new StencilListAdapter(this);
        stencilList.setAdapter(stencilListAdapter);
        stencilList.addItemDecoration(new StencilItemDecoration());
    }

    /**
     * Adds a 15dp offset above every item, including the first, which gives even gaps between
     * templates.
     */
    public class StencilItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            super.getItemOffsets(outRect, itemPosition, parent);
            outRect.top = ScreenUtils.dpToPx(PosterStencilActivity.this, 15.0F);
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * This listener acts only when the source view is iv_menu, so it does nothing if attached to
     * any other view.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_menu) {
                finish();
            }
        }
    };
}
