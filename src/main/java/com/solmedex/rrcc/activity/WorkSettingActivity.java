/*
 * Settings screen that hosts a WorkSettingFragment under a title bar. initData sets the title,
 * shows the right-hand button and adds the fragment into R.id.content. The menu icon closes the
 * screen without saving, while the right-hand button first calls saveSettings on the fragment and
 * then closes.
 */
package com.solmedex.rrcc.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.fragment.WorkSettingFragment;

public class WorkSettingActivity extends BaseFragmentActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    Fragment settingFragment;

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_works_setting;
    }

    @Override
    public void initData() {
        tvTitle.setText(R.string.works_setting);
        tvRight.setVisibility(View.VISIBLE);
        settingFragment = WorkSettingFragment.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Tagged with the fragment's simple class name, so findFragmentByTag on the support
        // fragment manager can find it by that name.
        ft.add(R.id.content, settingFragment, settingFragment.getClass().getSimpleName());
        ft.commit();
    }
    @OnClick({R.id.iv_menu, R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                WorkSettingActivity.this.finish();
                break;
            case R.id.tv_right:
                // settingFragment is only assigned in initData; when it is null, saving is skipped
                // and the screen still closes.
                if (settingFragment != null) {
                    ((WorkSettingFragment) settingFragment).saveSettings();
                }
                WorkSettingActivity.this.finish();
                break;
        }
    }

}
