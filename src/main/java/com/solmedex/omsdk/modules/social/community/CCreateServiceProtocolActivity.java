/*
 * Displays a service agreement page titled 服务协议. Its only click handling finishes the activity
 * when the clicked view's id equals R.id.iv_menu.
 */
package com.solmedex.omsdk.modules.social.community;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.base.BaseActivity;
import com.solmedex.omsdk.R;

public class CCreateServiceProtocolActivity extends BaseActivity {

    @BindView(2131493962)
    TextView tvTitle;
    @BindView(2131493930)
    TextView tvServiceProtocol;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ccreate_service_protocol;
    }

    @Override
    public void initView() {
        tvTitle.setText("服务协议");
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @OnClick({2131493250})
    void onClick(View view) {
        int id = view.getId();
        // Clicks from any other view id reach this handler and are ignored.
        if(id == R.id.iv_menu){
            finish();
        }
    }
}
