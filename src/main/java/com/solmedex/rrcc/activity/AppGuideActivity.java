/*
 * Lists the app's guides. Each guide image starts the shared GuideActivity with a "type" extra
 * naming the guide to show, and the back icon finishes the screen. initView centres a fixed title,
 * sets its width to 180dp converted to pixels, and hides two header icons that this screen does
 * not use.
 */
package com.solmedex.rrcc.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.modules.activity.GuideActivity;
import com.solmedex.rrcc.R;

/**
 * 名称：应用向导
 */
public class AppGuideActivity extends BaseActivity {

    @BindView(R.id.iv_menu)
    ImageView ivBack;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @OnClick({ R.id.iv_menu, R.id.iv_ag_album, R.id.iv_ag_luke, R.id.iv_ag_audiobooks, R.id.iv_ag_poster, R.id.iv_ag_vs })
    void onViewClick(View v) {
        switch (v.getId()) {
        // Back closes this screen without setting a result.
        case R.id.iv_menu: // 返回
            finish();
            break;
        case R.id.iv_ag_album:
            // All five guide launches target the same activity; the "type" extra is the only thing
            // that differs between them.
            startActivity(new Intent(context, GuideActivity.class).putExtra("type", "app_guide_album"));
            break;
        case R.id.iv_ag_luke:
            startActivity(new Intent(context, GuideActivity.class).putExtra("type", "app_guide_courseware_01"));
            break;
        case R.id.iv_ag_audiobooks:
            startActivity(new Intent(context, GuideActivity.class).putExtra("type", "app_guide_voice"));
            break;
        case R.id.iv_ag_poster:
            startActivity(new Intent(context, GuideActivity.class).putExtra("type", "app_guide_endorsement"));
            break;
        case R.id.iv_ag_vs:
            startActivity(new Intent(context, GuideActivity.class).putExtra("type", "app_guide_vs"));
            break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        initViews();
    }

    /**
     * The cast is unchecked, so a caller that assigns the result to the wrong view type gets a
     * ClassCastException at that assignment, not here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findView(int paramInt) {
        return (T) findViewById(paramInt);
    }

    private void initViews() {
        tvTitle.setGravity(Gravity.CENTER);
        // These results are used only as plain Views, so the generic cast in findView cannot fail
        // for them.
        findView(R.id.iv_change_rad).setVisibility(View.INVISIBLE);
        findView(R.id.iv_follow_rad).setVisibility(View.INVISIBLE);

        tvTitle.setText("应用向导");
        // Converts 180dp with ScreenUtils so the title keeps the same physical width across screen
        // densities.
        tvTitle.setWidth(ScreenUtils.dpToPx(this, 180.0F));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_guide;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
