/*
 * Shows the album editor's tool row and turns each button tap into an AlbumClipBottomFragmentEvent
 * posted on the default EventBus. Whatever subscribes then switches the bottom panel, so this
 * fragment holds no state of its own. initViews must run after the layout is inflated into
 * rootView, because it looks up all five buttons there.
 */
package com.solmedex.omsdk.modules.albummovie.fragment;

import android.util.Log;
import android.view.View;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.modules.albummovie.event.AlbumClipBottomFragmentEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑相册
 */
public class AlbumClipFragment extends BaseFragment {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickId = v.getId();
            // This check stands apart from the else-if chain below, so a tap on the photo-manage
            // button posts PHOTO_FRAGMENT and then falls through that chain without matching
            // anything else.
            if (clickId == R.id.tv_album_manage) {
                // 切换到相片管理
                EventBus.getDefault().post(new AlbumClipBottomFragmentEvent(AlbumClipBottomFragmentEvent.PHOTO_FRAGMENT));
            }
            if (clickId == R.id.tv_time) {
                // 切换到播放时间
                EventBus.getDefault().post(new AlbumClipBottomFragmentEvent(AlbumClipBottomFragmentEvent.TIME_FRAGMENT));
            } else if (clickId == R.id.tv_album_theme) {
                // 切换到主题
                EventBus.getDefault().post(new AlbumClipBottomFragmentEvent(AlbumClipBottomFragmentEvent.THEME_FRAGMENT));
            } else if (clickId == R.id.tv_album_music) {
                // 切换到音乐
                EventBus.getDefault().post(new AlbumClipBottomFragmentEvent(AlbumClipBottomFragmentEvent.MUSIC_FRAGMENT));
            } else if (clickId == R.id.btn_subtitle) {
                // 切换到字幕
                EventBus.getDefault().post(new AlbumClipBottomFragmentEvent(AlbumClipBottomFragmentEvent.SUBTITLE_FRAGMENT));
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.album_clip_fragment;
    }

    @Override
    public void initViews() {
        Log.i("EBEvent", "AlbumClipFragment init()");

        // One shared listener serves all five buttons and tells them apart by view id.
        rootView.findViewById(R.id.tv_album_manage).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_album_theme).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_album_music).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_subtitle).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_time).setOnClickListener(clickListener);
    }
}
