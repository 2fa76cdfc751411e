/*
 * Shows one circle's details and lets the user change its photo, name and intro, or view its
 * members. The circle id comes from the launching intent. CircleEditPresenter loads the data and
 * applies each change, reporting back through the onXxxLoaded/onXxxUpdated callbacks or showError.
 * Four panels share the screen, and viewMode records which one is visible. Name and intro edits
 * open their own panel and are saved with the Done button. A photo change goes through
 * PhotoPickActivity and onActivityResult. The back key and the menu icon both step back to the
 * overview before closing.
 */
package com.solmedex.omsdk.modules.social.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.social.community.contract.CircleEditContract;
import com.solmedex.omsdk.modules.social.community.presenter.CircleEditPresenter;
import com.solmedex.omsdk.net.beans.community.CircleInfoBean;
import com.solmedex.rrcc.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommunityCircleInfoActivity extends BaseActivity implements CircleEditContract.View2 {

    @BindView(com.solmedex.omsdk.R.mipmap.om_btn_play_green_p)
    ImageView ivPhoto;
    @BindView(com.solmedex.omsdk.R.mipmap.ic_pip_full_n)
    EditText etName;
    @BindView(R.mipmap.ic_onemovi_qr)
    EditText etIntro;
    @BindView(R2.id.tv_title)
    TextView tvTitle;
    @BindView(R2.id.tv_info)
    TextView tvInfo;
    @BindView(R2.id.tv_name)
    TextView tvName;
    @BindView(R2.id.tv_member)
    TextView tvMember;
    @BindView(R2.id.tv_right)
    TextView tvRight;

    @BindView(R2.id.v_circle_intro)
    View vCircleIntro;
    @BindView(R2.id.v_circle_name)
    View vCircleName;
    @BindView(R2.id.v_circle_member)
    View vCircleMember;
    @BindView(R2.id.v_circle_all)
    View vCircleAll;

    /**
     * Each mode matches exactly one of the four panels bound above.
     */
    private enum ViewMode {
        all, name, intro, member
    }

    /**
     * Only setViewMode writes this field; the Done button and goBack read it.
     */
    private ViewMode viewMode = ViewMode.all;

    private CircleEditPresenter presenter;

    private Context context;

    @Override
    public int getLayoutId() {
        return com.solmedex.omsdk.R.layout.activity_community_circle_info;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Hides all panels and Done first, then shows one, so exactly one panel is visible afterwards;
     * e.g. name shows vCircleName, sets its title and shows Done, while member and all keep Done
     * hidden.
     */
    public void setViewMode(ViewMode mode) {
        vCircleAll.setVisibility(View.GONE);
        vCircleIntro.setVisibility(View.GONE);
        vCircleMember.setVisibility(View.GONE);
        vCircleName.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);
        switch (mode) {
            case intro:
                tvTitle.setText("设置简介");
                tvRight.setVisibility(View.VISIBLE);
                vCircleIntro.setVisibility(View.VISIBLE);
                break;
            case name:
                tvRight.setVisibility(View.VISIBLE);
                tvTitle.setText("设置名称");
                vCircleName.setVisibility(View.VISIBLE);
                break;
            case member:
                tvTitle.setText("成员管理");
                vCircleMember.setVisibility(View.VISIBLE);
                break;
            case all:
                tvTitle.setText("圈子信息");
                vCircleAll.setVisibility(View.VISIBLE);
                break;
        }

        viewMode = mode;
    }

    @Override
    public void initView() {
        context = this;
        // The Done label is set once here; its visibility is left to setViewMode, and until the
        // first call the panels show as the layout declares.
        tvRight.setText("完成");
        tvTitle.setText("圈子信息");

        // A missing "circle_id" extra gives null, which is passed to the presenter as is.
        String id = getIntent().getStringExtra("circle_id");
        presenter = new CircleEditPresenter(this, activity, id);
        presenter.loadCircleInfo();
    }

    @Override
    public void onCircleInfoLoaded(CircleInfoBean bean) {
        // A null result leaves every field unchanged.
        if (bean == null) {
            return;
        }

        tvInfo.setText(bean.circle_remark);
        tvName.setText(bean.circle_name);
        etName.setText(bean.circle_name);
        etIntro.setText(bean.circle_remark);
        // The member count gets a unit suffix, e.g. 12 becomes "12人".
        tvMember.setText(bean.members + "人");

        // The same gray placeholder serves while loading and on failure.
        ImageLoader.loadImage(context, bean.circle_icon, ivPhoto,
                com.solmedex.omsdk.R.mipmap.om_ic_default_rrcc_gray, com.solmedex.omsdk.R.mipmap.om_ic_default_rrcc_gray, 5);
    }

    @OnClick({R2.id.iv_menu, R2.id.rl_photo, R2.id.rl_name, R2.id.rl_info, R2.id.rl_member, R2.id.tv_right})
    public void onClick(View v) {
        if (v.getId() == com.solmedex.omsdk.R.id.iv_menu) {
            goBack();
        } else if (v.getId() == com.solmedex.omsdk.R.id.rl_photo) {
            // Asks the picker for a single photo, with the camera offered as a source.
            Intent intent = new Intent(context, PhotoPickActivity.class);
            intent.putExtra("from", "HeadPhoto");
            intent.putExtra("isNeedCamera", true);
            intent.putExtra("count", 1);
            // 2033: request code for picking the circle photo
            startActivityForResult(intent, 2033);
        } else if (v.getId() == com.solmedex.omsdk.R.id.rl_name) {
            setViewMode(ViewMode.name);
        } else if (v.getId() == com.solmedex.omsdk.R.id.rl_info) {
            setViewMode(ViewMode.intro);
        } else if (v.getId() == com.solmedex.omsdk.R.id.rl_member) {
            setViewMode(ViewMode.member);
        } else if (v.getId() == com.solmedex.omsdk.R.id.tv_right) {
            // Done saves only the field of the current mode, trimmed; e.g. "  abc " is sent as
            // "abc".
            if (viewMode == ViewMode.name) {
                presenter.updateName(etName.getText().toString().trim());
            } else if (viewMode == ViewMode.intro) {
                presenter.updateIntro(etIntro.getText().toString().trim());
            }
        }
    }

    // Leaves an edit mode first; closes the screen only from the overview
    private void goBack() {
        // Also serves the back key through onKeyDown.
        if (viewMode != ViewMode.all) {
            setViewMode(ViewMode.all);
        } else {
            finish();
        }
    }

    @Override
    public void onNameUpdated(String name) {
        // The labels update only after the presenter confirms, then the screen returns to the
        // overview.
        tvName.setText(name);
        setViewMode(ViewMode.all);
    }

    @Override
    public void onIntroUpdated(String intro) {
        tvInfo.setText(intro);
        setViewMode(ViewMode.all);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the system does not finish the activity itself;
        // goBack decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPhotoUpdated(String url) {
        ImageLoader.loadImage(context, url, ivPhoto,
                com.solmedex.omsdk.R.mipmap.om_ic_default_rrcc_gray, com.solmedex.omsdk.R.mipmap.om_ic_default_rrcc_gray, 5);
    }

    @Override
    public void showError(String message) {
        ToastUtils.showShortToast(context, message);
    }

    @Override
    public Context getContext() {
        // Null until initView has run.
        return context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 2033 is used. Null data or a missing "data" extra
        // is ignored, and of the picked photos only the first path is sent.
        if (resultCode == Activity.RESULT_OK && requestCode == 2033) {
            if (data == null) {
                return;
            }
            if (data.getSerializableExtra("data") == null) {
                return;
            }
            List<Photo> temp = new ArrayList<>();
            temp.addAll((Collection<? extends Photo>) data.getSerializableExtra("data"));
            if (temp.size() > 0) {
                presenter.updatePhoto(temp.get(0).getPath());
            }
        }
    }
}
