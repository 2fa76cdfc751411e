/*
 * Provides a screen where the user types a community code to find a circle and join it. The search
 * button passes the raw text to the presenter; on success the presenter's onCircleInfoLoaded
 * callback opens CommunityJoinActivity with the found circle, and otherwise a toast is shown. The
 * activity listens on the default EventBus between initView and onDestroy and closes itself when
 * an ItemWrapper of type 117 arrives.
 */
package com.solmedex.omsdk.modules.social.community;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.contract.CircleDetailContract;
import com.solmedex.omsdk.modules.social.community.presenter.FindCirclePresenter;
import com.solmedex.omsdk.net.beans.community.CircleInfoBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommunitySearchActivity extends BaseActivity implements CircleDetailContract.View2 {


    @BindView(R2.id.iv_menu)
    ImageView ivMenu;
    @BindView(R2.id.tv_title)
    TextView tvTitle;
    @BindView(R2.id.et_text)
    EditText etText;
    @BindView(R2.id.iv_clear)
    ImageView ivClear;
    @BindView(R2.id.tv_search)
    TextView tvSearch;

    private FindCirclePresenter presenter;

    private Context context;

    @Override
    public int getLayoutId() {
        return R.layout.activity_community_search;
    }

    /**
     * The context must be set here before any presenter callback uses it for toasts or intents,
     * and getContext returns null until then.
     */
    @Override
    public void initView() {
        context = this;
        tvTitle.setText(R.string.join_community);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        presenter = new FindCirclePresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * One handler serves all three bound views, telling them apart by view id: back closes the
     * screen, search queries the presenter, and clear empties the input.
     */
    @OnClick({R2.id.iv_menu, R2.id.tv_search, R2.id.iv_clear})
    public void onClick(View v) {
        if (v.getId() == R.id.iv_menu) {
            finish();
        } else if (v.getId() == R.id.tv_search) {
            presenter.searchCircle(etText.getText().toString());
        } else if (v.getId() == R.id.iv_clear) {
            etText.setText("");
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Empty or null messages produce no toast.
     */
    @Override
    public void showError(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showShortToast(context, message);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Both the whole circle bean and its site_code are sent as extras to the join screen.
     */
    @Override
    public void onCircleInfoLoaded(CircleInfoBean circleInfoBean) {
        tvSearch.setClickable(true);
        Intent intent = new Intent(context, CommunityJoinActivity.class);
        intent.putExtra("community", circleInfoBean);
        intent.putExtra("site_code", circleInfoBean.site_code);
        startActivity(intent);
    }

    /**
     * Shows a fixed not-found message whenever the presenter reports this callback.
     */
    @Override
    public void onCircleUpdated() {
        ToastUtils.showShortToast(context, "圈子不存在");
    }

    /**
     * Receives every ItemWrapper posted on the default bus but acts only on type 117.
     */
    @Subscribe
    public void onEvent(ItemWrapper obj) {
        switch (obj.getType()) {
            case 117:
                finish();
                break;
        }
    }

}
