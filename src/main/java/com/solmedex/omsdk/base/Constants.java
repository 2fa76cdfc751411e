/*
 * Holds app-wide request codes, type flags, limits and direction strings, plus two builders for
 * editor lists. getVideoStickerList pairs three tab titles with sticker fragments, and
 * getVideoGSBackgroundList builds the green-screen background choices with a custom entry first,
 * then preset images renamed by list position. Each call to either builder creates a new list of
 * new objects, so a caller can change its copy without affecting later calls.
 */
package com.solmedex.omsdk.base;

import android.graphics.Point;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.ViewpageModel;
import com.solmedex.omsdk.models.draft.VideoGSBgDraftModel;
import com.solmedex.omsdk.modules.videomovie.sticker.VideoStickerFragment;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * Request codes 2021 through 2036 across this class are all distinct, so a result handler can
     * tell which screen returned; a new code must not reuse any of them.
     */
    public static final int REQUEST_CODE_COURSEWARE_RECORD = 2032;// 课件录制code
    public static final int REQUEST_CODE_ANDIOCOURSE_PHOTO_MANAGE = 2033;// 相册code
    public static final int REQUEST_CODE_TRY = 2034;
    public static final int REQUEST_CODE_MODIFY_NAME = 2035;
    public static final int REQUEST_CODE_PHOTO_PICK_CROP = 2036;// 截图code

    public static final String APP_PREFIX = "rrcc";
    public static final String IMAGE_LOADER_ASSETS = "file:///android_asset";

    public static final int REQUSET_CODE_VIDEO_CLIP = 2021;
    public static final int REQUSET_CODE_VIDEO_SUBTITLE = 2022;
    public static final int REQUSET_CODE_VIDEO_BG_MUSIC = 2023;
    public static final int REQUSET_CODE_VIDEO_VOICEOVER = 2024;
    public static final int REQUSET_CODE_VIDEO_FILTER = 2025;
    public static final int REQUSET_CODE_VIDEO_STICKER = 2026;
    public static final int REQUSET_CODE_VIDEO_EFFECT = 2027;
    public static final int REQUSET_CODE_VIDEO_INFO = 2028;
    public static final int REQUSET_CODE_VIDEO_TRANSITIONS = 2029;
    public static final int REQUSET_CODE_VIDEO_PIP = 2030;
    public static final int REQUSET_CODE_VIDEO_LOGO = 2031;

    public static final int MAX_LENGTH_TITLE = 50;// 编辑页标题最大长度
    public static final int MAX_SELECT_PHOTO = 1000;

    public static final int BUILD_VERSION_23 = 23;
    public static final int BUILD_VERSION_21 = 21;

    public static final int REQ_CODE_MYMOVI_TO_LOGINA = 0; // 直接登录activity
    public static final int REQ_CODE_MYMOVI_TO_COLUM = 1;
    public static final int REQ_CODE_MYMOVI_TO_YOYALOGINA = 2; // 直接登录activity

    // 方向
    public static final String DIRECTION_LEFT = "left";
    public static final String DIRECTION_RIGHT = "right";

    /**
     * 1280 wide by 720 high, a 16:9 landscape size.
     */
    public static final Point SCENE_SIZE = new Point(1280, 720);

    public static final int TYPE_AUDIO = 1;

    public static final int TYPE_POSTER = 2;

    public static final int TYPE_COURSEWARE = 3;

    // 电台网页类型
    // 作品详情
    public static final int TYPE_WEB_WORKS = 1;
    // 电台详情
    public static final int TYPE_WEB_RADIO_DETAIL = 2;

    //有声读物
    public final static int TYPE_READING_NONE = 0;

    public final static int TYPE_READING_TEXT = 1;

    public final static int TYPE_READING_PIC = 2;

    public final static int TYPE_READING_PDF = 3;

    public static final String FROM_AUDIO_COURSE = "audio_course";
    // 有声读物—扫描编辑
    public static final String FROM_AUDIO_READING = "audio_reading";
    public static final String FROM_AUDIO_READING_SAVE = "audio_course_save";
    // 课件最长时间
    public static final int AUDIO_TIME_LIMIT = 15 * 60;
    /**
     * 15 * 60 is 900 and 30 * 60 is 1800, so the reading limit is twice the course limit.
     */
    public static final int AUDIO_READING_TIME_LIMIT = 30 * 60;

    /**
     * The six refresh and follow-change codes from here to TYPE_OLD_FOLLOW_STATION_CHANGE take
     * each value from 1 to 6 once.
     */
    public final static int TYPE_REFRESH_DATA_WORKS = 1;

    public final static int TYPE_REFRESH_STATION = 4;

    public final static int TYPE_REFRESH_DATA_STATION_UNENABLE = 6;

    public static final int TYPE_REFRESH_STATION_USER_INFO = 3; // 更新用户信息

    public static final int TYPE_RADIO_STATION_H5_ON_LOGOUT = 5;// 用户退出登录电台h5

    public final static int TYPE_OLD_FOLLOW_STATION_CHANGE = 2;// 旧关注电台变更

    public final static int TYPE_H5 = 4;

    public final static int TYPE_VIDEO = 0;




    /**
     * Tab order is fixed: fragment arguments 1, 5 and 4 go with the default, custom and downloaded
     * tabs in that order, so pager positions 0, 1 and 2 map to them; the titles keep their padding
     * spaces as written.
     */
    public static List<ViewpageModel> getVideoStickerList() {
        List<ViewpageModel> list = new ArrayList<>();
        list.add(new ViewpageModel("    默认    ", VideoStickerFragment.newInstance(1)));
        list.add(new ViewpageModel("    自定义    ", VideoStickerFragment.newInstance(5)));
        list.add(new ViewpageModel("    已下载    ", VideoStickerFragment.newInstance(4)));
        return list;
    }

    /**
     * The list holds 1 custom entry + 9 (31–39) + 8 (22–29) + 2 (20–21) + 13 (1–13) = 33 entries.
     * The custom entry gets only a name; its bgDrawableInt and thumbnailUrl stay at their
     * defaults.
     */
    public static List<VideoGSBgDraftModel> getVideoGSBackgroundList() {
        List<VideoGSBgDraftModel> list = new ArrayList<>();

        VideoGSBgDraftModel myPicture = new VideoGSBgDraftModel();
        myPicture.name = "自定义";
        list.add(myPicture);

        for (int i = 31; i <= 39; i++) {
            VideoGSBgDraftModel model = new VideoGSBgDraftModel();
            model.name = "背景" + i;
            model.bgDrawableInt = R.mipmap.om_ic_launcher;
            model.thumbnailUrl = "greenscreen/bg_gs_" + i + ".jpg";
            list.add(model);
        }
        for (int i = 22; i <= 29; i++) {
            VideoGSBgDraftModel model = new VideoGSBgDraftModel();
            model.name = "背景" + i;
            model.bgDrawableInt = R.mipmap.om_ic_launcher;
            model.thumbnailUrl = "greenscreen/bg_gs_" + i + ".jpg";
            list.add(model);
        }
        for (int i = 20; i <= 21; i++) {
            VideoGSBgDraftModel model = new VideoGSBgDraftModel();
            model.name = "背景" + i;
            model.bgDrawableInt = R.mipmap.om_ic_launcher;
            model.thumbnailUrl = "greenscreen/bg_gs_" + i + ".jpg";
            list.add(model);
        }
        for (int i = 1; i <= 13; i++) {
            VideoGSBgDraftModel model = new VideoGSBgDraftModel();
            model.name = "背景" + i;
            model.bgDrawableInt = R.mipmap.om_ic_launcher;
            // Files 1 to 9 use a zero-padded two-digit name: i = 7 gives
            // "greenscreen/bg_gs_07.jpg", while i = 12 gives "greenscreen/bg_gs_12.jpg".
            if (i < 10) {
                model.thumbnailUrl = "greenscreen/bg_gs_0" + i + ".jpg";
            } else {
                model.thumbnailUrl = "greenscreen/bg_gs_" + i + ".jpg";
            }
            list.add(model);
        }
        // Replaces the names set in the loops so they follow list position, not file number. For
        // example, index 1 holds bg_gs_31.jpg but is named "背景1", and index 32 holds bg_gs_13.jpg
        // and is named "背景32". Index 0 keeps "自定义".
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                list.get(i).name = "背景" + i;
            }
        }
        return list;
    }

}
