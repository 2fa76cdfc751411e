/*
 * Logo overlay draft built on the sticker model. It adds its own id, text, text location, makeWay
 * and a background style. getBgColor turns the style into a translucent ARGB color.
 * syncFromMovable copies timing, text, rotation, scale and position from an on-screen TextEffect.
 */
package com.solmedex.omsdk.models.draft;

import android.graphics.Color;
import android.graphics.PointF;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.texteffect.base.TextEffect;

import io.apptik.widget.TimelineTrackDrawable;

/**
 * 视频 logo 草稿对象
 *
 */
public class VideoLogoDraftModel extends VideoStickerDraftModel {
    /**
     * This id is generated separately from the inherited sticker id, so a logo carries two ids.
     */
    public String logoId = FileNameUtil.generateId();

    public int makeWay;
    /**
     * logo的底部样式
     * 0->灰色
     * 1->黑色
     * 2->红色
     */
    public int logoStyle;
    public static final int STYLE_BG_GRAY = 0;
    public static final int STYLE_BG_BLACK = 1;
    public static final int STYLE_BG_RED = 2;
    /**
     * logo 的文案
     */
    public String text;
    /**
     * logo的文案位置
     */
    public int location;


    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }


    public int getMakeWay() {
        return makeWay;
    }

    public void setMakeWay(int makeWay) {
        this.makeWay = makeWay;
    }

    public int getLogoStyle() {
        return logoStyle;
    }

    public void setLogoStyle(int logoStyle) {
        this.logoStyle = logoStyle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Text color is always white, whatever the logoStyle.
     */
    public int getTextColor() {
        return Color.WHITE;
    }

    public int getBgColor() {
        // Black and red get their own colors; any other value, STYLE_BG_GRAY or an out-of-range
        // number alike, gets the faint translucent white.
        if (logoStyle == this.STYLE_BG_BLACK) {
            return Color.parseColor("#99000000");
        } else if (logoStyle == this.STYLE_BG_RED) {
            return Color.parseColor("#99e60012");
        } else {
            return Color.parseColor("#1affffff");
        }
    }

    public void syncFromMovable(TextEffect m) {
        if (m != null) {
            TimelineTrackDrawable.Range trackSelect = (TimelineTrackDrawable.Range) m.extraData;
            // Surrounding whitespace is trimmed before the text is stored.
            String text = m.getText().trim();
            // A track Range attached as extraData takes precedence over the effect's own
            // start and end.
            if (trackSelect != null) {
                start = "" + trackSelect.getStart();
                end = "" + trackSelect.getEnd();
            } else {
                start = "" + m.getStart();
                end = "" + m.getEnd();
            }
            setText(text);
            // Unlike the sticker version, rotation and scale are stored as read, with no angle
            // normalising and no scale conversion.
            rotate = "" + m.getCurrentAngle();
            scale = "" + m.getCurrentScale();
            PointF pf = m.getMappedCenterPoint();
            // The center is copied into a new PointF before conversion, and only the position goes
            // through viewPosition2ModelPosition.
            pf = Movable.viewPosition2ModelPosition(new PointF(pf.x, pf.y));
            position = pf.x + "," + pf.y;
        }
    }
}
