/*
 * Draft record for one video effect placed on the timeline, holding its start and end as strings,
 * an icon resource and the owning video. The static helpers map each EYyVideoEffect to a mipmap
 * icon and fall back to the launcher icon for effects without their own. syncFromSelectParam
 * copies a timeline selection into start and end, and belong must run after that so that start
 * parses as an integer.
 */
package com.solmedex.omsdk.models.draft;

import android.util.Log;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.R;
import com.jallefen.effect.EYyVideoEffect;

import io.apptik.widget.TimelineTrackDrawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频特效草稿对象
 */
public class VideoEffectDraftModel implements Serializable {
    /**
     * Start and end are kept as decimal strings; belong parses start with Integer.valueOf, so it
     * must hold a whole number.
     */
    public String start;
    public String end;
    public int drawableInt;

    public String id = FileNameUtil.generateId();

    public EYyVideoEffect mEVideoEffect;

    /**
     * Both are set by belong: the clip that contains start, and start's offset within that clip.
     */
    public String belongVideoId;
    public String belongVideoStart;

    @Override
    public String toString() {
        return "start:" + start + " end:" + end +
                " id:" + id + " belongVideoId:" + belongVideoId + " belongVideoStart:" + belongVideoStart;
    }

    /**
     * 获取所有特效道具
     */
    public static List<VideoEffectDraftModel> getAllEffectDraftModel() {
        List<VideoEffectDraftModel> list = new ArrayList<>();
        for (EYyVideoEffect e : EYyVideoEffect.values()) {
            VideoEffectDraftModel m = new VideoEffectDraftModel();
            m.mEVideoEffect = e;
            // The switch below replaces this for every effect, and its default branch uses the
            // launcher icon again.
            m.drawableInt = R.mipmap.om_ic_launcher;
            switch (e) {
                case rain:
                    m.drawableInt = R.mipmap.om_bg_ve_rain;
                    break;
                case dust:
                    m.drawableInt = R.mipmap.om_bg_ve_dust;
                    break;
                case stars:
                    m.drawableInt = R.mipmap.om_bg_ve_stars;
                    break;
                case snow:
                    m.drawableInt = R.mipmap.om_bg_ve_snow;
                    break;
                case fallLeaf:
                    m.drawableInt = R.mipmap.om_bg_ve_fall_leaf;
                    break;
                case love:
                    m.drawableInt = R.mipmap.om_bg_ve_love;
                    break;
                default:
                    m.drawableInt = R.mipmap.om_ic_launcher;
                    break;
            }
            list.add(m);
        }
        return list;
    }

    /**
     * 根据特效，获取图标
     */
    public static int getResIdByEffect(EYyVideoEffect e){
        int drawableInt;
        // Same mapping as getAllEffectDraftModel and getDrawableInt; a null effect throws
        // NullPointerException at the switch.
        switch (e) {
            case rain:
                drawableInt = R.mipmap.om_bg_ve_rain;
                break;
            case dust:
                drawableInt = R.mipmap.om_bg_ve_dust;
                break;
            case stars:
                drawableInt = R.mipmap.om_bg_ve_stars;
                break;
            case snow:
                drawableInt = R.mipmap.om_bg_ve_snow;
                break;
            case fallLeaf:
                drawableInt = R.mipmap.om_bg_ve_fall_leaf;
                break;
            case love:
                drawableInt = R.mipmap.om_bg_ve_love;
                break;
            default:
                drawableInt = R.mipmap.om_ic_launcher;
                break;
        }
        return drawableInt;
    }


    /**
     * 获取到对应的drawable
     */
    public static int getDrawableInt(EYyVideoEffect drawableEffect) {
        // Each case returns at once; unlisted effects map to the launcher icon, as in the other
        // two helpers.
        switch (drawableEffect) {
            case rain:
                return R.mipmap.om_bg_ve_rain;
            case dust:
                return R.mipmap.om_bg_ve_dust;
            case stars:
                return R.mipmap.om_bg_ve_stars;
            case snow:
                return R.mipmap.om_bg_ve_snow;
            case fallLeaf:
                return R.mipmap.om_bg_ve_fall_leaf;
            case love:
                return R.mipmap.om_bg_ve_love;
            default:
                return R.mipmap.om_ic_launcher;
        }
    }

    public void syncFromSelectParam(TimelineTrackDrawable.Range trackSelect) {
        // A null selection leaves start and end unchanged.
        if (trackSelect == null) return;
        start = String.valueOf(trackSelect.getStart());
        end = String.valueOf(trackSelect.getEnd());
        Log.i("EffectPos", "start:" + start + " end:" + end);
    }

    /**
     * 同一个特效，可能属于多个视频，但是唯一的视频id，是这个特效的startTime，最先进入到那个视频内
     * 所以这个特效属于哪个视频的开关，是起始事件在哪个里面
     */
    public void belong(DidianDraftModel draftModel) {
        // Integer.valueOf throws NumberFormatException when start is null or is not an integer.
        int ws = Integer.valueOf(start);
        int count = 0;
        for (int i = 0; i < draftModel.videos.size(); i++) {
            // count adds up clip durations, and the first clip whose running end reaches start
            // owns the effect. Example: with durations 3000 and 5000 and start 4500, the first
            // clip ends at 3000 and the second at 8000, so the second clip is chosen with offset
            // 4500 - 3000 = 1500. A start exactly on a boundary goes to the earlier clip; a start
            // past the total leaves both fields unchanged.
            if (ws <= (count += draftModel.videos.get(i).duration)) {
                belongVideoId = draftModel.videos.get(i).videoID;
                belongVideoStart = ""+(ws - (count - draftModel.videos.get(i).duration));
                break;
            }
        }
    }


}
