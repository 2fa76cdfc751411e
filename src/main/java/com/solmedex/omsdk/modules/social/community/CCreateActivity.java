/*
 * Runs a three-page wizard that creates a circle. The int step (1 to 3) picks which of vStep01,
 * vStep02 and vStep03 is visible, and it decides what the next and back controls do. Page 1 checks
 * the name. Page 2 needs a picked cover photo, which the presenter uploads. Page 3 checks the
 * agreement checkbox and the profile, then calls presenter.createCircle. Page 2 does not advance
 * itself: the onImageUploaded callback stores the cover address and moves to page 3. The activity
 * is an EventBus subscriber from initView to onDestroy, and a type 119 event resubmits the
 * creation with the current fields.
 */
package com.solmedex.omsdk.modules.social.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.common.base.BaseActivity;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.audiocourse.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.contract.CreateCircleContract;
import com.solmedex.omsdk.modules.social.community.presenter.CreateCirclePresenter;
import com.solmedex.common.utils.LengthInputFilter;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collection;

public class CCreateActivity extends BaseActivity implements CreateCircleContract.View2 {

    @BindView(2131493962)
    TextView tvTitle;
    @BindView(com.solmedex.omsdk.R.mipmap.om_btn_img_crop_p)
    ImageView ivMenu;
    @BindView(2131493920)
    TextView tvNext;
    @BindView(R.mipmap.om_ic_arrow_down_gray)
    View vStep01;
    @BindView(com.solmedex.omsdk.R.mipmap.om_ic_arrow_down_gray_station)
    View vStep02;
    @BindView(com.solmedex.omsdk.R.mipmap.om_ic_arrow_left_previous)
    View vStep03;
    @BindView(com.solmedex.omsdk.R.mipmap.ic_pip_full_n)
    EditText etName;
    @BindView(com.solmedex.omsdk.R.mipmap.om_btn_play_green_p)
    ImageView ivPhoto;
    @BindView(com.solmedex.omsdk.R.mipmap.ic_pip_lb_p)
    EditText etProfile;

    @BindView(R.mipmap.btn_speak_talk)
    CheckBox cbServiceProtocol;
    @BindView(2131493930)
    TextView tvServiceProtocol;

    /**
     * Current page, 1 to 3. The back path decrements it first, so going back from page 1 reaches 0
     * and finishes the activity.
     */
    private int step = 1;
    private Context context;
    private CreateCirclePresenter presenter;

    /**
     * Local path of the picked cover, set in onActivityResult. Page 2 refuses to advance while it
     * is empty.
     */
    private String coverPath = "";
    /**
     * Address returned by the upload and passed to createCircle. It stays empty until
     * onImageUploaded runs.
     */
    private String coverUrl = "";

    @Override
    public int getLayoutId() {
        return com.solmedex.omsdk.R.layout.activity_c_create;
    }

    @Override
    public void initView() {
        tvTitle.setText("创建圈子(1/3)");
        tvNext.setText("下一步");
        context = this;
        presenter = new CreateCirclePresenter(this);
        tvNext.setVisibility(View.VISIBLE);
        // Pairs with the unregister in onDestroy and lets onEvent receive the type 119 event.
        EventBus.getDefault().register(this);
        // Name is capped at 40 and profile at 294, as counted by LengthInputFilter.
        etName.setFilters(new InputFilter[]{new LengthInputFilter(40)});
        etProfile.setFilters(new InputFilter[]{new LengthInputFilter(294)});
    }

    @OnClick({2131493920, 2131493250, 2131493271, 2131492983, 2131493930})
    void onClick(View view) {
        int id = view.getId();
        // The next button, whose meaning depends on step. On page 3 its label is the finish
        // string.
        if (id == com.solmedex.omsdk.R.id.tv_right) {
            if (this.step == 1) {
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtils.showShortToast(context,"请输入圈子名称");
                    return;
                }
                // The emoji check runs only on page 1. Page 2 rechecks only that the name is not
                // empty.
                if(StringUtils.containsEmoji(etName.getText().toString())){
                    ToastUtils.showShortToast(context,"圈子名称不支持Emoji哦");
                    return;
                }
                TalkingDataConstants.onEvent(activity,"创建圈子","圈子名称页的下一步按钮");
                // The keyboard is hidden before the page swap so it does not stay open over page
                // 2.
                ScreenUtils.hideKeyboard(etName);

                tvTitle.setText("创建圈子(2/3)");
                vStep01.setVisibility(View.GONE);
                vStep02.setVisibility(View.VISIBLE);
                vStep03.setVisibility(View.GONE);
                // Page 1 to 2 needs no network call, so step advances here. Page 2 instead waits
                // for the upload callback.
                this.step++;
            } else if (this.step == 2) {
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtils.showShortToast(context,"请输入圈子名称");
                    return;
                }
                if(TextUtils.isEmpty(coverPath)){
                    ToastUtils.showShortToast(context,"请选择圈子头像");
                    return;
                }
                TalkingDataConstants.onEvent(activity,"创建圈子","圈子头像页的下一步按钮");
                // Step is not incremented here. It stays 2 until onImageUploaded arrives, so the
                // user remains on page 2 until then.
                presenter.uploadCircleImage(coverPath);
            } else{
                // Any step other than 1 or 2 counts as page 3. The checks run in order: agreement,
                // empty profile, emoji. The first failure shows a toast and returns.
                if(!cbServiceProtocol.isChecked()){
                    ToastUtils.showShortToast(context,"请勾选服务协议");
                    return;
                }
                String name = etName.getText().toString();
                String profile = etProfile.getText().toString();
                if(TextUtils.isEmpty(profile)){
                    ToastUtils.showShortToast(context,"请输入简介");
                    return;
                }
                if(StringUtils.containsEmoji(profile)){
                    ToastUtils.showShortToast(context,"简介不支持emoji表情");
                    return;
                }
                TalkingDataConstants.onEvent(activity,"创建圈子","圈子简介页的完成按钮");
                // Both the uploaded coverUrl and a fixed default cover path are sent. createCircle
                // below builds the same arguments.
                presenter.createCircle(name, coverUrl,"/default/cover/circle-cover-1.png",profile);
            }
        } else if (id == com.solmedex.omsdk.R.id.iv_menu) {
            // Decrement first, then show the page for the new value. From page 3, step becomes 2
            // and page 2 is shown with the next label restored. From page 1, step becomes 0 and
            // the activity finishes.
            step--;
            if (step == 0) {
                finish();
            } else if (step == 1) {
                tvTitle.setText("创建圈子(1/3)");
                tvNext.setText("下一步");
                vStep01.setVisibility(View.VISIBLE);
                vStep02.setVisibility(View.GONE);
                vStep03.setVisibility(View.GONE);
            } else if (step == 2) {
                tvTitle.setText("创建圈子(2/3)");
                tvNext.setText("下一步");
                vStep01.setVisibility(View.GONE);
                vStep02.setVisibility(View.VISIBLE);
                vStep03.setVisibility(View.GONE);
            }
        } else if (id == com.solmedex.omsdk.R.id.iv_photo) {
            // Opens the picker for one photo with the camera allowed. Request code 2033 is the one
            // onActivityResult matches.
            Intent intent = new Intent(this, PhotoPickActivity.class);
            intent.putExtra("from", "HeadPhoto");
            intent.putExtra("isNeedCamera",true);
            intent.putExtra("count", 1);
            startActivityForResult(intent,2033);
        }else if(id == com.solmedex.omsdk.R.id.tv_service_protocol){
            // Opens the agreement page and leaves the checkbox state as it is.
            startActivity(new Intent(this,CCreateServiceProtocolActivity.class));
        }else if(id == com.solmedex.omsdk.R.id.cb_service_protocol){
            cbServiceProtocol.setChecked(cbServiceProtocol.isChecked());
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void showError(String error) {
        ToastUtils.showShortToast(context,error);
    }

    @Override
    public Context getContext() {
        // Returns the field set in initView, so it is null before initView has run.
        return this.context;
    }

    @Override
    public void onImageUploaded(String path) {
        // Runs after an upload succeeds. It stores the address, shows page 3, turns the next label
        // into the finish string and moves step from 2 to 3.
        this.coverUrl = path;
        tvTitle.setText("创建圈子(3/3)");
        vStep02.setVisibility(View.GONE);
        vStep03.setVisibility(View.VISIBLE);
        tvNext.setText(getString(com.solmedex.omsdk.R.string.finish));
        step++;
    }

    @Override
    public void onCircleCreated(String circleId) {
        ToastUtils.showLongToast(context,"创建成功");
        // Saves the new circle id as the community_id entry of community_config before closing.
        SpUtils.writeData(context,"community_config","community_id",circleId);
        finish();
        // finish() does not end this method, so the type 117 event is still posted after it.
        EventBus.getDefault().post(new ItemWrapper(117,""));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 2033 is handled. A null intent or a missing data
        // extra leaves coverPath as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case 2033:
                    if (data == null) return;
                    ArrayList<Photo> photoList = null;
                    if (data.getSerializableExtra("data") != null) {
                        photoList = new ArrayList<>();
                        photoList.addAll((Collection<Photo>) data.getSerializableExtra("data"));
                        // Each pass reads element 0, so coverPath ends as the first photo's path
                        // and ivPhoto shows that image. An empty list leaves both unchanged.
                        for (int i = 0; i < photoList.size(); i++) {
                            coverPath = photoList.get(0).getPath();
                            ImageLoader.loadImage(
                                    context,
                                    photoList.get(0).getPath(),
                                    ivPhoto,
                                    com.solmedex.omsdk.R.mipmap.om_ic_default_square,
                                    com.solmedex.omsdk.R.mipmap.om_ic_default_square);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind fills the annotated view fields and click handlers for this activity.
        ButterKnife.bind(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus stops delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through the menu branch of onClick and consumed, so it steps back
        // one page. Only on page 1 does that branch finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(ivMenu);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onEvent(ItemWrapper item){
        // Type 119 is the event CLoginActivity posts after a successful login, and here it
        // triggers a new create request.
        if (item.getType() == 119){// 登录成功
            createCircle();
        }
    }

    /**
     * Submits the current name, coverUrl and profile without the agreement, profile and emoji
     * checks that page 3's button performs. coverUrl is still empty if no upload has completed.
     */
    private void createCircle(){
        String name = etName.getText().toString();
        String profile = etProfile.getText().toString();
        presenter.createCircle(name, coverUrl,"/default/cover/circle-cover-1.png",profile);
    }
}
