/*
 * Holds one subtitle clip of a video draft: text, model-space centre, colour, scale, rotation,
 * start and end kept as strings, style, typeface and owning video. syncFromMovable fills it from
 * an on-screen TextEffect, belong places it on one video of a location, and toVideoSubtitleModel
 * passes part of it on. The two static factories build one blank instance per style or typeface,
 * with only that field set.
 */
package com.solmedex.omsdk.models.draft;

import android.graphics.PointF;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.models.VideoSubtitleModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.yytext.model.ETypeface;
import com.solmedex.yytext.model.EVideoSubtitleStyle;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.texteffect.base.TextEffect;

import io.apptik.widget.TimelineTrackDrawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频的对应的一段字幕剪辑的最小单元的数据类型,主要用来表述字幕所表现的样式
 */
public class VideoSubtitleDraftModel implements Serializable{

    /**
     * The constructor generates a fresh value, so every instance, including those from the static
     * factories, has its own id.
     */
    public String id;
    public String text;//显示文字
    public String midPointF; //中心点坐标 "x,y"
    public String color = "#000000"; //颜色
    public float scale = 1.0f; //大小
    public float rotation = 0.0f;//旋转角度

    /**
     * Numbers kept as text; belong parses start with Integer.valueOf, so it must then hold a plain
     * integer string.
     */
    public String start; //开始时刻
    public String end; //结束时刻

    public EVideoSubtitleStyle subtitleStyle;//字幕样式
    public ETypeface subtitleTypeface;//字体

    public String belongVideoId;//所属视频ID
    public String belongVideoStart;//在所属视频中的起始位置


    public VideoSubtitleDraftModel(){
        id = FileNameUtil.generateId();
    }

    public static List<VideoSubtitleDraftModel> getAllSubtitleSytle(){
        List<VideoSubtitleDraftModel> tmp = new ArrayList<>();
        for (EVideoSubtitleStyle style: EVideoSubtitleStyle.values()) {
            // Only style0 to style4 and style6 pass this name check; any other constant is
            // skipped, and the kept ones come out in values() order.
            if(style.getName().equalsIgnoreCase(EVideoSubtitleStyle.style0.getName())
                    ||style.getName().equalsIgnoreCase(EVideoSubtitleStyle.style1.getName())
                    ||style.getName().equalsIgnoreCase(EVideoSubtitleStyle.style2.getName())
                    ||style.getName().equalsIgnoreCase(EVideoSubtitleStyle.style3.getName())
                    ||style.getName().equalsIgnoreCase(EVideoSubtitleStyle.style4.getName())
                    ||style.getName().equalsIgnoreCase(EVideoSubtitleStyle.style6.getName())
            ){
                VideoSubtitleDraftModel draftModel = new VideoSubtitleDraftModel();
                draftModel.subtitleStyle = style;
                tmp.add(draftModel);
            }
        }
        return tmp;
    }

    public static List<VideoSubtitleDraftModel> getAllSubtitleTypeface(){
        List<VideoSubtitleDraftModel> tmp = new ArrayList<>();
        for (ETypeface typeface: ETypeface.values()) {
            VideoSubtitleDraftModel draftModel = new VideoSubtitleDraftModel();
            draftModel.subtitleTypeface = typeface;
            tmp.add(draftModel);
        }
        return tmp;
    }

    public void syncFromMovable(TextEffect effect){
        if(effect!=null){
            // extraData must be null or a track Range, otherwise this cast throws ClassCastException.
            TimelineTrackDrawable.Range trackSelect=(TimelineTrackDrawable.Range) effect.extraData;
            String subtitleStr = effect.getText().trim();
            if(trackSelect!=null){
                // When extraData is set, its start and end are used in place of the effect's
                // own start and end.
                this.start = ""+trackSelect.getStart();
                this.end = ""+trackSelect.getEnd();
            }else{
                this.start = ""+effect.getStart();
                this.end =  ""+effect.getEnd();
            }
            this.text = subtitleStr;
            // Only text, times, angle, size and position are read back; color keeps its current
            // value, although the effect's colour is logged below.
            this.rotation = effect.getCurrentAngle();

            this.scale = Movable.viewScale2ModelScale(effect.getCurrentScale());
            PointF currentPointF = effect.getMappedCenterPoint();

            // A copy is passed so currentPointF still holds the view coordinates printed in the
            // log, whatever the conversion does with its argument.
            PointF modelPointF = Movable.viewPosition2ModelPosition(new PointF(currentPointF.x, currentPointF.y));
            this.midPointF = modelPointF.x + "," + modelPointF.y;

            LogUtil.e("VideoSubtitle1", "VideoSubtitleDraftModel" + " onDone" +
                    " location" + " x:" + currentPointF.x + ",y:" + currentPointF.y +
                    ",rotation:" + rotation + ", scale:" + scale+" color:"+effect.getTextColor()
            );

        }
    }

    public VideoSubtitleModel toVideoSubtitleModel() {
        // Carries id, times, text, style and colour only; scale, rotation, midPointF, typeface and
        // the belong fields are not passed on.
        VideoSubtitleModel subtitleModel = new VideoSubtitleModel();
        subtitleModel.id = this.id;
        subtitleModel.showStart= this.start;
        subtitleModel.showEnd= this.end;
        subtitleModel.subtitle = this.text;
        subtitleModel.subtitleStyle = this.subtitleStyle;
        subtitleModel.color = this.color;
        return subtitleModel;
    }

    public void belongAlbum(String s) {
        this.belongVideoId = s;
    }

    public void belong(DidianDraftModel draftModel) {
        // Adds each video's duration to a running total in order and picks the first video whose
        // end reaches start. Example: durations 3000 and 5000, start 4000: after the first the
        // total is 3000, too small; after the second it is 8000, so the second video is chosen and
        // belongVideoStart is 4000 - (8000 - 5000) = 1000.
        int startNum = Integer.valueOf(this.start);
        int totalTime = 0;
        for (int i = 0; i < draftModel.videos.size(); i++) {
            totalTime += draftModel.videos.get(i).duration;
            if (startNum <= totalTime) {
                this.belongVideoId = draftModel.videos.get(i).videoID;
                this.belongVideoStart = ""+(startNum-(totalTime-draftModel.videos.get(i).duration));
                // A start equal to a video's end stays with that video; if start lies past the sum
                // of all durations the loop ends and neither belong field changes.
                return;
            }
        }
    }
}
