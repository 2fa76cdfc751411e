/*
 * Hosts CommunityFragment in a container and puts full-screen image and video viewers over it.
 * initData sets the title, registers on EventBus, adds the fragment, then creates the two media
 * views. Media requests come as ItemWrapper events of type 118. They are handled at priority 3 and
 * consumed, so lower-priority subscribers never see them. Type 1 payloads open the image viewer at
 * a given position; type 2 plays the first URL as video. Registration is undone in onDestroy.
 */
package com.solmedex.omsdk.modules.social.community;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.models.MediaUrlsBean;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.view.ImageShowView;
import com.solmedex.omsdk.modules.social.community.view.PortraitVideoView;
import com.solmedex.rrcc.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommunityActivity extends BaseFragmentActivity {

    @BindView(com.solmedex.omsdk.R.mipmap.om_btn_img_crop_p)
    ImageView ivMenu;

    @BindView(R.mipmap.complaints)
    FrameLayout container;

    @BindView(R2.id.tv_title)
    TextView tvTitle;

    private Context context;

    @Override
    public int getLayoutId() {
        return com.solmedex.omsdk.R.layout.activity_community;
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    Fragment fragment;
    private PortraitVideoView videoPresenter;
    private ImageShowView showViewPresenter;

    @Override
    public void initData() {
        context = this;
        tvTitle.setText("圈子");

        EventBus.getDefault().register(this);

        fragment = CommunityFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is tagged with its simple class name, so it can later be looked up by that
        // tag.
        transaction.add(com.solmedex.omsdk.R.id.container, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
        // The media views are created last; a 118 event arriving while they are still null is
        // consumed but shows nothing.
        initMediaViews();
    }

    @OnClick({R2.id.iv_menu})
    public void onClick(View v) {
        if (v.getId() == com.solmedex.omsdk.R.id.iv_menu) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initMediaViews() {
        // Each viewer wraps a container view taken from this layout, so those ids must exist in
        // activity_community.
        showViewPresenter = new ImageShowView((ViewGroup) findViewById(com.solmedex.omsdk.R.id.rl_show_view), this);
        videoPresenter = new PortraitVideoView((ViewGroup) findViewById(com.solmedex.omsdk.R.id.video_player_container), this);
    }

    // 118 carries media to show: type 1 images, type 2 a video
    @Subscribe(priority = 3)
    public void onEvent(ItemWrapper wrapper) {
        // Priority 3 runs this handler before lower-priority subscribers on the posting thread,
        // and cancelling stops them from getting this 118 event; other types pass through
        // untouched.
        if (wrapper.getType() == 118) {
            EventBus.getDefault().cancelEventDelivery(wrapper);

            // Type 1 clears earlier images, adds every URL in order and opens at the payload's
            // position. Type 2 uses only the first URL. Any other type is consumed with nothing
            // shown.
            MediaUrlsBean bean = (MediaUrlsBean) wrapper.getData();
            if (bean.getType() == 1 && showViewPresenter != null) {
                showViewPresenter.clearImages();
                for (String image : bean.getUrls()) {
                    showViewPresenter.addImage(image);
                }
                showViewPresenter.show2(bean.getPosition());
            } else if (bean.getType() == 2 && videoPresenter != null) {
                videoPresenter.playVideo(bean.getUrls().get(0));
            }
        }
    }
}
