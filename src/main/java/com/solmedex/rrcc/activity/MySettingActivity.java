/*
 * Shows a settings screen with a title and four tappable rows; the back icon closes the screen and
 * each of the other three rows opens WorkSettingActivity. The layout comes from getLayoutId, the
 * title from initView, and ButterKnife sends clicks on the listed ids to onClick.
 */
package com.solmedex.rrcc.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.rrcc.R;

public class MySettingActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    private Context context;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_setting;
    }

    @Override
    public void initView() {
        // The context field is set here and used as the Intent source in onClick, so it holds a
        // value only after initView has run.
        context = this;
        tvTitle.setText(R.string.my_setting);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @OnClick({R.id.iv_menu, R.id.rl_works, R.id.rl_journalist, R.id.rl_courseware})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                finish();
                break;
            case R.id.rl_works:
                startActivity(new Intent(context, WorkSettingActivity.class));
                break;
            case R.id.rl_journalist:
                startActivity(new Intent(context, WorkSettingActivity.class));
                break;
            case R.id.rl_courseware:
                startActivity(new Intent(context, WorkSettingActivity.class));
                break;
        }
    }
}
