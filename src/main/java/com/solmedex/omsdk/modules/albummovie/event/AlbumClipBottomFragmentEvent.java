/*
 * Carries an int code that says which bottom panel of the album editor to show, with codes 0 to 5
 * defined as constants. AlbumClipFragment posts it on EventBus when a tool button is tapped.
 */
package com.solmedex.omsdk.modules.albummovie.event;

import android.support.annotation.IntRange;

public class AlbumClipBottomFragmentEvent {

    public final static int CLIP_FRAGMENT = 0;
    // 切换到主题
    public final static int THEME_FRAGMENT = 1;
    public final static int PHOTO_FRAGMENT = 2;
    // 切换到字幕
    public final static int SUBTITLE_FRAGMENT = 3;
    // 切换到音乐
    public final static int MUSIC_FRAGMENT = 4;
    // 切换到播放时间
    public final static int TIME_FRAGMENT = 5;

    private int fragmentType;

    public AlbumClipBottomFragmentEvent(@IntRange(from = CLIP_FRAGMENT, to = TIME_FRAGMENT)int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public int getFragmentType() {
        return this.fragmentType;
    }
}
