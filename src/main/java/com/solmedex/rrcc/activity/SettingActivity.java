/*
 * Shows the main settings menu, where the back icon closes the screen and each row opens another
 * activity. Before opening the radio-station list, the radio-station row asks
 * RadioStationSyncManager whether data must be synced. If so, showSyncDialog keeps a loading
 * dialog up until the sync reports back, then opens the list on success or shows a failure toast.
 */
package com.solmedex.rrcc.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.radiostation.MyRadioStationActivity;
import com.solmedex.rrcc.radiostation.RadioStationSyncManager;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.iv_menu)
    ImageView ivMenu;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Set in initView and used as the Intent source, including inside the sync callbacks.
     */
    private Context context;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        context = this;
        tvTitle.setText(R.string.setting);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @OnClick({R.id.iv_menu, R.id.rl_my_fm, R.id.rl_my_setting, R.id.rl_solution, R.id.rl_about, R.id.rl_feedback})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                finish();
                break;
            case R.id.rl_my_fm:
                // 检查是否需要同步出彩号数据
                if (RadioStationSyncManager.getInstance().needsSync(this)) {
                    // When a sync is needed, the station screen opens only from onSyncDone;
                    // otherwise it opens at once.
                    showSyncDialog();
                } else {
                    startActivity(new Intent(context, MyRadioStationActivity.class));
                }
                break;
            case R.id.rl_my_setting:
                startActivity(new Intent(context, MySettingActivity.class));
                break;
            case R.id.rl_solution:
                startActivity(new Intent(context, ObtainPlanActivity.class));
                break;
            case R.id.rl_about:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
        }
    }

    private void showSyncDialog() {
        LoadingDialogManager.getInstance().show(this, "同步出彩号数据中", false);
        RadioStationSyncManager.getInstance().startSync(this, new RadioStationSyncManager.SyncCallback() {
            @Override
            public void onSyncDone() {
                // Both callbacks go through runOnUiThread, so dismissing the dialog, starting the
                // activity and showing the toast happen on the main thread, whichever thread
                // reports the result.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogManager.getInstance().dismiss();
                        startActivity(new Intent(context, MyRadioStationActivity.class));
                    }
                });
            }

            @Override
            public void onSyncFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogManager.getInstance().dismiss();
                        // On failure the dialog is dismissed and the user stays here; tapping the
                        // row again calls needsSync again.
                        ToastUtils.showShortToast(SettingActivity.this, "同步异常，请检查网络");
                    }
                });
            }
        });
    }

}
