/*
 * Sticker or picture-in-picture overlay placed on the timeline, with rotation, position, scale,
 * start and end all kept as strings. Static factories build catalogs of relative-path png or gif
 * stickers, plus a list of user cutouts loaded through SpUtils, and getVideoStickerDraftModel
 * chooses which lists to combine. syncFromMovable copies an on-screen Movable's pose and track
 * range into the fields, after which belong maps start onto the clip that contains it. deepCopy
 * clones the object through Java serialization.
 */
package com.solmedex.omsdk.models.draft;

import android.graphics.PointF;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.yytext.movable.Movable;

import io.apptik.widget.TimelineTrackDrawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoStickerDraftModel implements Serializable {

    public static final int STICKER_TYPE = 0;

    public static final int STICKER_PIP_TYPE = 1;

    /**
     * STICKER_TYPE by default; setPipType switches it to STICKER_PIP_TYPE.
     */
    public int stikerType = STICKER_TYPE;

    public String id = FileNameUtil.generateId();

    public String url;
    public String start;
    public String end;
    public String rotate;//旋转
    public String position;//位置
    public String scale;//缩放比例

    public String belongVideoId;
    public String belongVideoStart;

    public boolean isFromSDcard = false;
    public String sc_type = "png";
    public boolean isLoop;

    /**
     * Defaults are no rotation, origin position, scale 1, the launcher icon resource id as a
     * string for url, and looping off; start and end stay null.
     */
    public VideoStickerDraftModel(){
        rotate = "0";
        position = "0,0";
        scale = "1";
        url = ""+R.mipmap.om_ic_launcher;
        isLoop = false;
    }

    /**
     * Stores the pose values as strings, e.g. centerPoint (10,20) becomes position "10.0,20.0";
     * looping is turned on.
     */
    public VideoStickerDraftModel(PointF centerPoint, float scale, float angle, String url, String start, String end) {
        this.rotate = "" + angle;
        this.position = centerPoint.x + "," + centerPoint.y;
        this.scale = "" + scale;
        this.url = url;
        this.start = start;
        this.end = end;
        isLoop = true;
    }

    @Override
    public String toString() {
        return " Sticker start:" + start + " end:" + end + " pos:" + position + " scale:" + scale
                + " url:" + url + " belongVideoId:" + belongVideoId + " start:" + belongVideoStart +" this:"+super.toString();
    }

    public void setPipType(){
        stikerType = STICKER_PIP_TYPE;
    }

    public boolean isPipType() {
        return stikerType == STICKER_PIP_TYPE;
    }

    public void syncFromMovable(Movable m) {
        float rotate = m.getCurrentAngle();
        // Brings the angle into [0, 360): -30 becomes (-30 % 360 + 360) % 360 = 330, and 370
        // becomes 10.
        if (rotate < 0) {
            rotate = (rotate % 360 + 360) % 360;
        } else if (rotate >= 360) {
            rotate %= 360;
        }
        PointF p = m.getMappedCenterPoint();
        float scale = m.getCurrentScale();

        // Position and scale are converted from view space to model space before they are stored.
        PointF modelP = Movable.viewPosition2ModelPosition(p);
        scale = Movable.viewScale2ModelScale(scale);

        // extraData must be a track Range. Another type throws ClassCastException here,
        // and null throws when start is read below.
        TimelineTrackDrawable.Range trackSelect = (TimelineTrackDrawable.Range) m.extraData;

        this.rotate = "" + rotate;
        this.position = modelP.x + "," + modelP.y;
        this.scale = "" + scale;
        this.start = "" + trackSelect.getStart();
        this.end = "" + trackSelect.getEnd();
        this.isLoop = true;
    }




    /** 视频道具 */
    public static final int TYPE_FONT = 1;//字体
    public static final int TYPE_EXPRESSION = 2;//静态贴纸
    public static final int TYPE_EFFECT = 3;//特效贴纸
    public static final int TYPE_DOWNLOAD = 4;//在线下载道具
    public static final int TYPE_CUSTOM = 5;//用户自定义抠图

    public static final int TYPE_VS_PROP = 6;//视频道具
    public static final int TYPE_VS_BG  = 7;//视频虚拟背景

    /**
     * 获取对应的特效资源
     */
    public static List<VideoStickerDraftModel> getVideoStickerDraftModel(int type) {
        List<VideoStickerDraftModel> list = new ArrayList<>();

        // TYPE_CUSTOM returns only the user cutouts; every other type, known or not, gets props,
        // png stickers and gif stickers in that order.
        if (type == TYPE_CUSTOM) {
            list.addAll(getCustomSticker());
            return list;
        }

        // The result is 1 empty entry plus 4 props, then 10 png and 16 gif stickers, 31 entries in
        // all.
        list.addAll(getVSProp());
        list.addAll(getPngStickers());
        list.addAll(getEffectStickers());
        return list;
    }

    /**
     * 获取gif类特效贴图，参数未使用
     */
    public static List<VideoStickerDraftModel> getGdxPropDraftModel(int downloadType) {
        List<VideoStickerDraftModel> list = new ArrayList<>();
        // The result is a fresh list holding the 16 gif stickers.
        list.addAll(getEffectStickers());
        return list;
    }

    /**
     * 获取用户自定义的抠图
     */
    public static List<VideoStickerDraftModel> getCustomSticker() {
        List<VideoStickerDraftModel> list = new ArrayList<>();
        // The null-url entry keeps index 0; photos saved under the custom_sticker key follow it in
        // the order they are read.
        list.add(new VideoStickerDraftModel(new PointF(0, 0), 1.0f, 0, null, "", ""));//第一个是无特效
        List<Photo> customs = SpUtils.readPhotoDataFromSp(OneMoviSDK.ctx, "custom_sticker");
        for (Photo photo : customs) {
            list.add(photo2VideoStickerDraftModel(photo));
        }
        return list;
    }

    public static VideoStickerDraftModel photo2VideoStickerDraftModel(Photo photo) {
        // isFromSDcard is set here, while the catalog entries leave it false.
        VideoStickerDraftModel customSticker = new VideoStickerDraftModel(new PointF(0, 0), 1.0f, 0, photo.getPath(), "", "");
        customSticker.sc_type = "png";
        customSticker.isFromSDcard = true;
        return customSticker;
    }

    /**
     * 保存用户自定义的抠图
     */
    public static void saveCustomSticker(Photo photo) {
        // Writes under the same custom_sticker key that getCustomSticker reads.
        SpUtils.writePhotoDataToSp(OneMoviSDK.ctx, photo, "custom_sticker");
    }

    /**
     * 获取混合的贴纸
     */
    public static List<VideoStickerDraftModel> getMixStickers() {
        List<VideoStickerDraftModel> list = new ArrayList<>();

        VideoStickerDraftModel m1 = new VideoStickerDraftModel(new PointF(0, 0), 1.0f, 0, "sticker/effect/effect_01.gif", "", "");
        m1.sc_type = "gif";

        VideoStickerDraftModel m2 = new VideoStickerDraftModel(new PointF(0, 0), 1.0f, 0, "sticker/expression/sticker_01.png", "", "");
        m2.sc_type = "png";

        // The png entry comes first, then the gif, whatever the order in which they were built.
        list.add(m2);
        list.add(m1);
        return list;
    }

    /**
     * 获取视频道具
     */
    public static List<VideoStickerDraftModel> getVSProp() {
        List<VideoStickerDraftModel> list = new ArrayList<>();
        list.add(new VideoStickerDraftModel(new PointF(0, 0), 1.0f, 0, null, "", ""));//第一个是无特效
        // The index is zero-padded to two digits, e.g. 3 gives sticker/vs_prop_03.png.
        for (int i = 1; i <= 4; i++) {
            String dex = i < 10 ? "0" + i : "" + i;
            VideoStickerDraftModel m = new VideoStickerDraftModel(new PointF(0, 0), 1.0f, 0, "sticker/vs_prop_" + dex + ".png", "", "");
            m.sc_type = "png";
            list.add(m);
        }
        return list;
    }
    /**
     * 获取png类静态贴图
     */
    public static List<VideoStickerDraftModel> getPngStickers() {
        List<VideoStickerDraftModel> list = new ArrayList<>();
        // Ten entries, sticker/sticker_01.png through sticker/sticker_10.png; 10 gets no padding
        // because it already has two digits.
        for (int i = 1; i <= 10; i++) {
            String dex = i < 10 ? "0" + i : "" + i;
            VideoStickerDraftModel m = new VideoStickerDraftModel(new PointF(0, 0), 1.0f, 0, "sticker/sticker_" + dex + ".png", "", "");
            m.sc_type = "png";
            list.add(m);
        }
        return list;
    }

    /**
     * 获取gif类特效贴图
     */
    public static List<VideoStickerDraftModel> getEffectStickers() {
        List<VideoStickerDraftModel> list = new ArrayList<>();
        // Sixteen gif entries, effect_01.gif through effect_16.gif.
        for (int i = 1; i <= 16; i++) {
            String dex = i < 10 ? "0" + i : "" + i;
            VideoStickerDraftModel m = new VideoStickerDraftModel(new PointF(0, 0), 1.0f, 0, "sticker/effect/effect_" + dex + ".gif", "", "");
            m.sc_type = "gif";
            list.add(m);
        }
        return list;
    }

    /**
     * 获取表情贴图
     */
    public static List<VideoStickerDraftModel> getExpressionStickers() {
        List<VideoStickerDraftModel> list = new ArrayList<>();
        // Both entries point at the same sticker_01.png asset.
        for (int i = 0; i < 2; i++) {
            VideoStickerDraftModel m = new VideoStickerDraftModel(new PointF(0, 0), 1.0f, 0, "sticker/expression/sticker_01.png", "", "");
            m.sc_type = "png";
            list.add(m);
        }
        return list;
    }

    /**
     * 深拷贝
     */
    public Object deepCopy() {
        try {
            // Every field reachable from this object must be Serializable. Any failure returns
            // null instead of throwing, so callers must cast the result and check it for null.
            ByteArrayOutputStream bo = new ByteArrayOutputStream();    //序列化
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());  //反序列化
            ObjectInputStream oi = new ObjectInputStream(bi);           // 返回生成的新对象
            return (oi.readObject());
        } catch (Exception e) {
            return null;
        }
    }

    public void belong(DidianDraftModel draftModel) {
        // Same lookup as VideoEffectDraftModel.belong, and start must already hold an integer, as
        // it does after syncFromMovable. With clips of 2000 and 3000 and start 2000, the first
        // clip wins with offset 0, because the test uses <=.
        int ws = Integer.valueOf(start);
        int count = 0;
        for (int i = 0; i < draftModel.videos.size(); i++) {
            if (ws <= (count += draftModel.videos.get(i).duration)) {
                belongVideoId = draftModel.videos.get(i).videoID;
                belongVideoStart = "" + (ws - (count - draftModel.videos.get(i).duration));
                break;
            }
        }
    }
}
