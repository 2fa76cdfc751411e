/*
 * Shows the community user's nickname, phone and avatar, and sends edits to other screens and a
 * ProfilePresenter. Tapping the photo row opens PhotoPickActivity with request 2033, and tapping
 * the name row opens ModifyInfoActivity with request 2035. onActivityResult turns their results
 * into presenter.uploadAvatar or presenter.updateNickname calls. The presenter replies through the
 * View2 callbacks, which refresh the views, show toasts or close the screen. The context and
 * presenter fields are set in initView, so callbacks and clicks depend on initView having run.
 */
package com.solmedex.omsdk.modules.social.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.social.community.contract.CircleSettingsContract;
import com.solmedex.omsdk.modules.social.community.presenter.ProfilePresenter;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Description: 社群用户信息页
 */

public class CommunityUserInfoActivity extends BaseActivity implements CircleSettingsContract.View2 {
    /**
     * Holds this activity so presenter callbacks and toasts have a Context; it stays null until
     * initView runs.
     */
    private Context context;
    @BindView(R2.id.tv_title)
    TextView tvTitle;
    @BindView(R2.id.tv_phone)
    TextView tvPhone;
    @BindView(R2.id.tv_name)
    TextView tvName;
    @BindView(R2.id.iv_photo)
    ImageView ivPhoto;
    /**
     * Created in initView with this activity as its view; avatar upload, nickname update and
     * logout all go through it.
     */
    private ProfilePresenter presenter;


    @Override
    public int getLayoutId() {
        return R.layout.activity_community_user_info;
    }

    @Override
    public void initView() {
        context = this;
        tvTitle.setText("个人信息");
        presenter = new ProfilePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated view fields and the onClick handler to the current layout; before
        // this call those view fields are null.
        ButterKnife.bind(this);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void showError(String message) {
        // Uses the context field, which is still null if initView has not run.
        ToastUtils.showShortToast(context, message);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onSettingsSaved(String photoPath, String nickName, String phone) {
        tvName.setText(nickName);
        tvPhone.setText(phone);
        // The avatar comes from the value stored under the community_config/community_photo pair,
        // not from the photoPath argument, with the gray default image as placeholder and error
        // image.
        ImageLoader.loadImage(context, SpUtils.readData(context, "community_config", "community_photo"), ivPhoto, R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);
    }

    @Override
    public void showAvatar(String path) {
        ImageLoader.loadImage(context, path, ivPhoto, R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);
    }

    @Override
    public void showNotice(String notice) {
        tvName.setText(notice);

    }

    @Override
    public void onSaveSuccess() {
        // A successful save closes this screen.
        finish();
    }

    /**
     * One handler serves five views; the phone row only shows a toast, since changing the phone
     * number is not offered here.
     */
    @OnClick({R2.id.iv_menu, R2.id.rl_name, R2.id.rl_photo, R2.id.rl_phone, R2.id.tv_logout})
    public void onClick(View view) {
        if (view.getId() == R.id.iv_menu) {
            finish();
        } else if (view.getId() == R.id.rl_photo) {
            Intent intent = new Intent(this, PhotoPickActivity.class);
            intent.putExtra("from", "HeadPhoto");
            intent.putExtra("isNeedCamera", true);
            // Asks the picker for a single photo, which matches the handling below, where only the
            // first returned photo is used.
            intent.putExtra("count",1);
            startActivityForResult(intent, 2033);
        } else if (view.getId() == R.id.rl_name) {
            Intent intent = new Intent(this, ModifyInfoActivity.class);
            intent.putExtra("from", "ModifyInfoActivity");
            intent.putExtra("name", tvName.getText().toString());
            // A type_modify of 1 puts ModifyInfoActivity in nickname mode; with any other value
            // its done button does nothing.
            intent.putExtra("type_modify",1);
            startActivityForResult(intent, 2035);
        } else if (view.getId() == R.id.rl_phone) {
            ToastUtils.showShortToast(context,"暂不支持修改手机号");
        } else if (view.getId() == R.id.tv_logout) {
            confirmLogout();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and edits end here without reaching the presenter, including leaving
        // ModifyInfoActivity through its back icon.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 2033) {
            //修改头像
            if (data == null) {
                return;
            }
            if (data.getSerializableExtra("data") != null) {
                List<Photo> mSelectedPhotos = new ArrayList<>();
                // The "data" extra must be a Collection; otherwise addAll throws
                // ClassCastException. Copying it into a list allows get(0).
                mSelectedPhotos.addAll((Collection<? extends Photo>) data.getSerializableExtra("data"));
                // An empty selection uploads nothing; with several photos, only the first path is
                // sent.
                if (mSelectedPhotos.size() > 0) {
                    Photo photo = mSelectedPhotos.get(0);
                    String oldPath = photo.getPath();
                    presenter.uploadAvatar(oldPath);
                }
            }
        } else if (requestCode == 2035) {
            //修改昵称
            if (data == null) {
                return;
            }
            // The "name" extra is the edit field text, trimmed by ModifyInfoActivity.
            presenter.updateNickname(data.getStringExtra("name"));
        }
    }

    private void confirmLogout() {
        // Logout happens only after confirmation; confirming calls presenter.logout, and
        // cancelling does nothing.
        TipsDialog dialog = new TipsDialog(context, "温馨提示", "是否退出该账号?",
                new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        presenter.logout();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        dialog.show();
    }

}
