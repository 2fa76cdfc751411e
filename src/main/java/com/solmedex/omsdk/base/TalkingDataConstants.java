/*
 * Wraps TCAgent analytics. Two init methods switch on logging and uncaught-exception reporting,
 * and four forwarding methods pass events and page start and end calls on only while the SDK
 * setting "talking_data" is on. The nested classes hold the event ID and label strings that
 * callers pass into onEvent, grouped by feature into an EventId class and a Label class. The init
 * methods never check the setting, so the agent starts even when forwarding is off. The setting is
 * read again on every forwarding call, so turning it off takes effect at the next call.
 */
package com.solmedex.omsdk.base;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.setting.value.BooleanConfigValue;

import java.util.Map;

public class TalkingDataConstants {

    /**
     * Passes only the context, unlike the overload below, which also supplies an app key and
     * channel. LOG_ON is set before init so it already applies while init runs, and exception
     * reporting is turned on after init.
     */
    public static void initTalkingData(Context mc) {
        // 打开日志
        TCAgent.LOG_ON = true;
        // 初始化
        TCAgent.init(mc);

        // 捕获异常
        TCAgent.setReportUncaughtExceptions(true);
    }

    /**
     * Same steps as the one-argument form, but the app key and channel strings go straight to
     * TCAgent.init.
     */
    public static void initTalkingData(Context mc, String appKey, String channel) {
        // 打开日志
        TCAgent.LOG_ON = true;
        // 初始化
        TCAgent.init(mc, appKey, channel);
        // 捕获异常
        TCAgent.setReportUncaughtExceptions(true);

    }

    /**
     * Reads the "talking_data" setting from OneMoviSDK.newInstance() on each call and forwards
     * only when the setting is non-null and true. A missing setting drops the event without an
     * error, and the cast throws ClassCastException if the setting is stored as another config
     * type.
     */
    public static void onEvent(Context context, String eventId, String label) {
        BooleanConfigValue talkingDataConfig = (BooleanConfigValue) OneMoviSDK.newInstance().setting.getConfig("talking_data");
        if (talkingDataConfig != null && talkingDataConfig.getValue()) {
            TCAgent.onEvent(context, eventId, label);
        }

    }

    /**
     * Uses the same gate as the three-argument form. The map is passed to TCAgent.onEvent as
     * given, typed as a raw Map.
     */
    public static void onEvent(Context context, String eventId, String label, Map map) {
        BooleanConfigValue talkingDataConfig = (BooleanConfigValue) OneMoviSDK.newInstance().setting.getConfig("talking_data");
        if (talkingDataConfig != null && talkingDataConfig.getValue()) {
            TCAgent.onEvent(context, eventId, label, map);
        }
    }

    /**
     * Gated the same way and read anew on each call. If the setting turns off between onPageStart
     * and onPageEnd for one page, only the start reaches TCAgent. Pass the same pageName to both
     * calls.
     */
    public static void onPageStart(Context context, String pageName) {
        BooleanConfigValue talkingDataConfig = (BooleanConfigValue) OneMoviSDK.newInstance().setting.getConfig("talking_data");
        if (talkingDataConfig != null && talkingDataConfig.getValue()) {
            TCAgent.onPageStart(context, pageName);
        }
    }

    public static void onPageEnd(Context context, String pageName) {
        BooleanConfigValue talkingDataConfig = (BooleanConfigValue) OneMoviSDK.newInstance().setting.getConfig("talking_data");
        if (talkingDataConfig != null && talkingDataConfig.getValue()) {
            TCAgent.onPageEnd(context, pageName);
        }
    }

    /**
     * Each group below nests an EventId class for onEvent's eventId argument and a Label class for
     * its label argument. Labels such as CLICK repeat across groups with the same text, so only
     * the event ID tells those events apart.
     */
    public static class BeatifulArticle{
        public static class EventId{
            public final static String ID = "美文转载";
        }

        public static class Label{
            public final static String CLICK = "点击";
            public final static String SAVE = "保存";
        }
    }

    /**
     * Circle has several event IDs, one per action, which share one Label class. The comments
     * inside Label mark which page or event each label belongs to.
     */
    public static class Circle {
        public static class EventId {
            public final static String JOIN_CIRCLE = "加入圈子";
            public final static String QUIT_CIRCLE = "退出圈子";
            public final static String CIRCLE_MOMENT = "圈子动态";
            public final static String RELEASE_MOMENT = "发布动态";
            public final static String CREATE_CIRCLE = "创建圈子";

            public final static String LOGIN = "登录";
        }

        public static class Label {
            // 登录事件
            public final static String SEND_VERIFY_CODE = "发送验证码";
            // 空状态页事件
            public final static String EMPTY_BANNER_JOIN_CIRCLE = "空状态页的加入圈子banner";
            // 圈子信息页面事件
            public final static String RIGHT_TOP_POP_CREATE_BTN = "右上角加号弹出的创建圈子按钮";
            public final static String RIGHT_TOP_POP_JOIN_CIRCLE_BTN = "右上角加号弹出的加入圈子按钮";
            public final static String JOIN_CIRCLE_SUCCESS = "成功加圈";
            public final static String CIRCLE_SHARE_BTN = "分享按钮";
            public final static String CIRCLE_SHARE_CHANNEL_BTN = "分享渠道";
            public final static String CIRCLE_GOOD_BTN = "点赞按钮";
            public final static String QUIT_CIRCLE_SUCCESS = "成功退圈";
            // 创建页事件
            public final static String CIRCLE_NAME_PAGE_NEXT_BTN = "圈子名称页的下一步按钮";
            public final static String CIRCLE_HEAD_PAGE_NEXT_BTN = "圈子头像页的下一步按钮";
            public final static String CIRCLE_INFO_PAGE_DONE_BTN = "圈子简介页的完成按钮";
            // 发布动态事件
            public final static String LOGIN_SUCCESS = "登录成功";
            public final static String RIGHT_TOP_RELEASE_BTN = "右上角发布按钮";
            public final static String RIGHT_BOTTOM_RELEASE_BTN = "右下角的发布按钮";
            public final static String TAKE_PHOTO_BTN = "拍照按钮";
            public final static String LOCAL_ALBUM_BTN = "本机相册按钮";
            public final static String RECORD_BTN = "录像按钮";
        }
    }

    // 出彩号
    public static class CCH {
        /**
         * The three event IDs name the add page, the switch page and the work playback page, and
         * the comments inside Label group each label under one of them.
         */
        public static class EventId {
            public final static String ADD_EVENT = "添加出彩号";
            public final static String CHANGE_EVENT = "切换出彩号";
            public final static String WORK_PLAY_EVENT = "作品播放页";
        }

        public static class Label {
            // 添加出彩号页
            public final static String RIGHT_TOP_ADD_BTN = "右上角添加按钮";
            public final static String HOT_CCH_NAME_CLICK = "热门出彩号名称点击";
            // 切换出彩号页
            public final static String MANAGE_BTN = "管理按钮";
            public final static String RIGHT_TOP_CHANGE_BTN = "左上角切换按钮";
            public final static String CCH_HEAD_CLICK = "出彩号头像点击";
            public final static String KEYBOARD_SEARCH_BTN = "键盘上的搜索按钮";
            public final static String FOLLOW_BTN = "关注按钮";
            public final static String DOWNLOAD_BTN = "下载按钮";
            // 作品播放页
            public final static String PLAY_WORK = "播放作品";
            /**
             * SHARE_BTN, SHARE_CHANNEL_BTN and GOOD_BTN carry the same text as the matching Circle
             * labels, so reports separate them only by event ID.
             */
            public final static String SHARE_BTN = "分享按钮";
            public final static String SHARE_CHANNEL_BTN = "分享渠道";
            public final static String COMMENT_BTN = "评论按钮";
            public final static String GOOD_BTN = "点赞按钮";
            public final static String SEND_COMMENT_BTN = "发送评论按钮";
        }
    }

    public static class Mine{
        /**
         * Label.CLICK serves all three IDs. The comments inside Label place EDIT through
         * SUBMISSION under WORKS and ABOUT_PAGE_SHARE_RRCC_BTN under SETTINGS.
         */
        public static class EventId{
            public final static String WORKS = "作品";
            public final static String DAILY_SENTENCE = "每日一言";
            public final static String SETTINGS = "设置";
        }

        public static class Label{
            public final static String CLICK = "点击";
            // 作品
            public final static String EDIT = "编辑";
            public final static String DEL = "删除";
            public final static String SHARE = "分享";
            public final static String SAVE_TO_ALBUM = "保存到相册";
            public final static String SUBMISSION = "投稿";
            // 设置
            public final static String ABOUT_PAGE_SHARE_RRCC_BTN = "关于我们页的分享人人出彩按钮";
        }
    }

    public static class AudioReading{
        public static class EventId{
            public final static String AUDIO_READING = "有声读物";
        }

        public static class Label{
            public final static String CLICK = "点击";
            // 配乐和朗读
            public final static String CHOSE_MUSIC_BTN = "选择配乐按钮";
            /**
             * MUSIC_USED is a per-item usage label, like BG_PIC_USED, STENCIL_USED and
             * TRANSFORM_USED. Of the wrappers here, only the Map overload of onEvent can send
             * extra values with such a label.
             */
            public final static String MUSIC_USED = "每个配音的使用量";
            public final static String CHOSE_MUSIC_DONE_BTN = "选择配乐完成按钮";
            // 历史按钮
            public final static String HISTORY_BTN = "朗读历史按钮";
            public final static String HISTORY_CHECKED = "朗读历史选中";
            // 裁切
            public final static String CROP_BTN = "裁剪按钮";
            public final static String CROP_DONE_BTN = "裁掉按钮";
        }
    }

    public static class VirtualStudio{
        /**
         * The group has a single event ID named ID, as do BeatifulArticle, Courseware, Poster,
         * VideoClip and QuickPhoto, so every label in such a group goes with that one ID.
         */
        public static class EventId{
            public final static String ID = "虚拟演播";
        }

        public static class Label{
            public final static String BG_PIC_USED = "每个背景图的使用量";
            public final static String PROP_BTN = "道具按钮";
            public final static String BG_BTN = "背景按钮";
            public final static String START_RECORD = "开始录制";
            public final static String RIGHT_TOP_DONE_BTN = "右上角完成按钮";
            public final static String RIGHT_TOP_SAVE_BTN = "右上角保存按钮";
            public final static String SAVE_BTN = "保存按钮";
            // 抠图
            public final static String IMG_RONGCHA_RANGE_BAR = "抠图容差拖动条";
            public final static String IMG_FILTER_RANGE_BAR = "抠图范围拖动条";
        }
    }

    public static class Courseware {
        public static class EventId {
            public final static String ID = "课件制作";
        }

        /**
         * RECORD_DIRECT and AUDIO_COURSE name the two kinds of courseware, and the two *_DONE_BTN
         * labels mark finishing each kind.
         */
        public static class Label {
            public final static String CLICK = "点击";
            public final static String RIGHT_BOTTOM_PLUS_BTN = "右下角加号按钮";
            public final static String AUDIO_COURSE_DONE_BTN = "音频课件完成按钮";
            public final static String RECORD_DIRECT_DONE_BTN = "直拍答疑完成按钮";

            // 直拍答疑
            public final static String RECORD_DIRECT = "直拍答疑";
            // 音频课件
            public final static String AUDIO_COURSE = "音频课件";
        }
    }

    // 海报制作
    public static class Poster {
        public static class EventId {
            public final static String ID = "海报制作";
        }

        /**
         * The three STENCIL_ labels cover the 9:16, 16:9 and 1:1 template shapes.
         */
        public static class Label {
            public final static String STENCIL_USED = "每张海报模板的使用量";
            public final static String STENCIL_9_16 = "9:16模板";
            public final static String STENCIL_16_9 = "16:9模板";
            public final static String STENCIL_1_1 = "1:1模板";

            public final static String GREEN_FILTER_TAKE_PHOTO = "绿幕拍照按钮";
        }
    }

    // talkingData:剪辑影片
    public static class VideoClip {
        public static class EventId {
            public final static String ID = "影片剪辑";
        }

        /**
         * The labels fall into four sets: the main top-right next, done and save buttons; each
         * editing page's top-right done or next button; the tool buttons that open those pages;
         * and SET_VOICE_PAGE_START_RECORD_BTN, the one in-page action.
         */
        public static class Label {
            public final static String TRANSFORM_USED = "每个转场的使用量";

            public final static String RIGHT_TOP_NEXT_BTN = "右上角下一步按钮";
            public final static String RIGHT_TOP_DONE_BTN = "右上角完成按钮";
            public final static String RIGHT_TOP_SAVE_BTN = "右上角保存按钮";

            public final static String FILTER_PAGE_RIGHT_TOP_DONE_BTN = "滤镜页面右上角完成按钮";
            public final static String EFFECT_PAGE_RIGHT_TOP_DONE_BTN = "特效页面右上角完成按钮";
            public final static String STICKER_RIGHT_TOP_DONE_BTN = "贴纸页面右上角的完成按钮";
            public final static String MUSIC_PAGE_RIGHT_TOP_NEXT_BTN = "音乐页面右上角下一步按钮";
            public final static String SET_VOICE_PAGE_RIGHT_TOP_DONE_BTN = "配音页面右上角完成按钮";
            public final static String SUBTITLE_PAGE_RIGHT_TOP_DONE_BTN = "字幕页面右上角完成按钮";
            public final static String TRANSFORM_PAGE_RIGHT_TOP_DONE_BTN = "转场页面右上角完成按钮";
            public final static String LOGO_PAGE_RIGHT_TOP_DONE_BTN = "LOGO页面右上角完成按钮";
            public final static String PIC_IN_PIC_PAGE_RIGHT_TOP_DONE_BTN = "画中画页面右上角完成按钮";
            public final static String CROP_PAGE_RIGHT_TOP_DONE_BTN = "裁剪页面右上角完成按钮";
            public final static String DIVIDER_PAGE_RIGHT_TOP_DONE_BTN = "分割页面右上角完成按钮";

            public final static String SET_VOICE_PAGE_START_RECORD_BTN = "配音页面开始录音按钮";

            public final static String FILTER_BTN = "滤镜按钮";
            public final static String EFFECT_BTN = "特效按钮";
            public final static String STICKER_BTN = "贴纸按钮";
            public final static String SUBTITLE_BTN = "字幕按钮";
            public final static String MUSIC_BTN = "音乐按钮";
            public final static String SET_VOICE_BTN = "配音按钮";
            public final static String TRANSFORM_BTN = "转场按钮";
            public final static String PIC_IN_PIC_BTN = "画中画按钮";
            public final static String LOGO_BTN = "LOGO按钮";
            public final static String CROP_BTN = "裁剪按钮";
            public final static String ROTATE_BTN = "旋转按钮";
            public final static String DIVIDER_BTN = "分割按钮";
        }
    }

    // qucikPhoto
    public static class QuickPhoto {
        /**
         * CLICK and SAVE have the same text as in BeatifulArticle.Label, so the event ID is what
         * separates the two groups' events.
         */
        public static class EventId {
            public final static String ID = "快速拍照";
        }

        public static class Label {
            public final static String CLICK = "点击";
            public final static String SAVE = "保存";
        }
    }
}
