/*
 * Shows one circle and lets the user join it or enter it. The circle arrives either as a
 * serialized CircleInfoBean extra or from an invite code searched through CircleSearchPresenter.
 * onCircleFound marks the circle as joined when its id is in the stored community_id_list. Joining
 * goes through the presenter. On success, or when entering an already joined circle, the id is
 * saved as the current circle, the activity finishes, and a type-117 event with an empty payload
 * makes CommunityFragment reload.
 */
package com.solmedex.omsdk.modules.social.community;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.contract.CircleSearchContract;
import com.solmedex.omsdk.modules.social.community.presenter.CircleSearchPresenter;
import com.solmedex.omsdk.net.beans.community.CircleInfoBean;
import com.solmedex.omsdk.utils.io.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommunityJoinActivity extends BaseActivity implements CircleSearchContract.View2 {

    @BindView(R2.id.tv_title)
    TextView tvTitle;
    @BindView(R2.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R2.id.tv_profile)
    TextView tvProfile;
    @BindView(R2.id.tv_name)
    TextView tvName;
    @BindView(R2.id.iv_menu)
    ImageView ivMenu;
    @BindView(R2.id.tv_join)
    TextView tvJoin;
    @BindView(R2.id.tv_num)
    TextView tvNum;

    private Context context;
    private CircleInfoBean circleInfo;
    private CircleSearchPresenter joinPresenter;

    /**
     * Invite code from the code extra; it is used to search only when no circle object was passed.
     */
    private String inviteCode = "";
    private String communityId = "";
    /**
     * Set in onCircleFound when the circle's id is in the stored joined list; it switches the
     * button from joining to entering.
     */
    private boolean joined = false;//标识是否已加入圈子
    /**
     * Site code from the intent. It is handed to the presenter and, when non-empty, posted as type
     * 125 on entry.
     */
    private String siteCode = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_community_join;
    }

    @Override
    public void initView() {
        context = this;
        tvTitle.setText(R.string.join_community);
        EventBus.getDefault().register(this);
        joinPresenter = new CircleSearchPresenter(this);
        siteCode = getIntent().getStringExtra("site_code");
        joinPresenter.setSiteCode(siteCode);
        // A serialized circle takes precedence over the invite code. With neither, only an error
        // toast is shown and communityId stays empty.
        if (getIntent().getSerializableExtra("community") != null) {
            circleInfo = (CircleInfoBean) getIntent().getSerializableExtra("community");
            onCircleFound(circleInfo);
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("code"))) {
            inviteCode = getIntent().getStringExtra("code");
            joinPresenter.searchCircle(inviteCode);
        } else {
            ToastUtils.showShortToast(context, "系统或网络异常");
        }
    }

    @OnClick({R2.id.iv_menu, R2.id.tv_join})
    public void onClick(View view) {
        if (view.getId() == R.id.iv_menu) {
            finish();
        } else if (view.getId() == R.id.tv_join) {
            // joined decides the action: a circle already joined is entered directly, otherwise a
            // join request is sent for communityId.
            if (joined) {
                joinCommunity();
            } else {
                joinPresenter.joinCircle(communityId);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showError(String s) {
        ToastUtils.showShortToast(context, s);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onCircleFound(CircleInfoBean data) {
        communityId = data.circle_id;
        tvProfile.setText(data.circle_remark);
        tvName.setText(data.circle_name);
        tvNum.setText("成员：" + data.members + "人");
        ImageLoader.loadImage(context, data.circle_icon, ivPhoto, R.mipmap.om_ic_default_square, R.mipmap.om_ic_default_square, 5);
        // Joined ids are stored as one string split on ';'. For "a;b;c" and circle id b, the loop
        // matches at index 1, sets joined and relabels the button.
        String circles = SpUtils.readData(context, "community_config", "community_id_list");
        if (!TextUtils.isEmpty(circles)) {
            String[] idList = circles.split(";");
            for (int m = 0; m < idList.length; m++) {
                if (idList[m].equals(data.circle_id)) {
                    tvJoin.setText("进入圈子");
                    joined = true;
                    break;
                }
            }
        }
    }

    /**
     * Saves communityId, which onCircleFound set, as the current circle.
     */
    @Override
    public void onJoinSuccess() {
        TalkingDataConstants.onEvent(activity,"加入圈子","成功加圈");
        // 加入圈子成功
        ToastUtils.showLongToast(context, "加入成功");
        //存当前圈子信息
        SpUtils.writeData(context, "community_config", "community_id", communityId);
        // finish only schedules closing, so the event below is still posted. Its empty payload
        // makes CommunityFragment reload from preferences, where the new id was just saved.
        finish();
        EventBus.getDefault().post(new ItemWrapper(117, ""));
    }

    @Override
    public void onUnauthorized() {
        ToastUtils.showShortToast(context, "请登录后操作");
        // Opens the login screen with from set to other; this method does not retry the join, but
        // a later type-119 event does.
        Intent intent = new Intent(context, CLoginActivity.class);
        intent.putExtra("from", "other");
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(ItemWrapper wrapper) {
        // Type 119 repeats the join request for the circle currently shown.
        if (wrapper.getType() == 119) {
            joinPresenter.joinCircle(communityId);
        }
    }

    /**
     * Enters an already joined circle without calling the presenter. It announces the site code
     * when one is set, saves the id as current and triggers the same reload as a successful join.
     */
    private void joinCommunity() {
        if (siteCode != null && !TextUtils.isEmpty(siteCode)) {
            EventBus.getDefault().post(new ItemWrapper(125, siteCode));
        }
        //存当前圈子信息
        SpUtils.writeData(context, "community_config", "community_id", communityId);
        finish();
        EventBus.getDefault().post(new ItemWrapper(117, ""));
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
