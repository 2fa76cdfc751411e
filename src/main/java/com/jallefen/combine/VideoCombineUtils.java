/*
 * Holds the text overlays and video effects that are drawn onto frames during a combine. Callers
 * add text effects, each built and initialised at once, and VideoEffectMeta entries. init then
 * registers two listeners with StickerManager. On each progress callback the listeners draw every
 * text effect and every video effect onto the given canvas at that progress. hasPrepared reports
 * whether every text effect has finished its background-drawing setup. reset unregisters both
 * listeners and empties both lists. The draw loops, reset and the text-list changes all lock
 * syncListObj.
 */
package com.jallefen.combine;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;

import com.solmedex.common.constant.VideoCodecs;
import com.solmedex.yytext.model.ETypeface;
import com.solmedex.yytext.model.EVideoSubtitleStyle;
import com.solmedex.yytext.texteffect.TextEffectType;
import com.solmedex.yytext.texteffect.base.TextEffect;
import com.solmedex.yytext.texteffect.effect.ScrollTextEffect;
import com.jallefen.effect.VideoEffectMeta;
import com.jallefen.filter.StickerManager;

import java.util.ArrayList;
import java.util.List;

public class VideoCombineUtils {
    /**
     * One text overlay: its time window, style, placement and the TextEffect that init builds from
     * them; as an inner class, each instance needs an enclosing VideoCombineUtils.
     */
    public class CombineVideoTextParam {
        boolean hasInit = false;
        int start;
        int end;
        int textColor;
        int textSize;
        String text;
        TextEffectType typeEffect;
        float x;
        float y;
        float rotation;
        float scale;
        Handler handler;
        Context context;
        ETypeface subtitleTypeface;
        TextEffect effect;

        /**
         * Reads every field, so they must all be set first; subtitleTypeface must be non-null
         * because its path is read.
         */
        public void init(){
            hasInit = true;
            effect = TextEffect.genEffectText(typeEffect);
            Log.i("ScrollText", "effect:" + effect);
            // Only the scroll effect gets the codec frame size, and it gets it before init; other
            // effect types skip this.
            if(effect instanceof ScrollTextEffect) {
                effect.setWidth(VideoCodecs.currentWidth);
                effect.setHeight(VideoCodecs.currentHeight);
            }
            // The text and size go in through init first; timing, colour, typeface and the
            // background setup with x, y, rotation and scale follow on the built effect.
            effect.init(text, textSize, context);
            effect.setUiHandler(handler);
            effect.setTextColor(textColor);
            effect.setStartEnd(start, end);
            effect.setTextSize(textSize);
            effect.setTypeFace(subtitleTypeface.getPath());
            effect.setBgDraw(true);
            effect.bgDrawInit(x, y, rotation, scale);
        }

        /**
         * Needs init to have run, since effect stays null until then.
         */
        public void resetAnimation() {
            effect.resetBgDrawAnimation();
        }
    }

    /**
     * Text overlays drawn on each frame; read by the draw callback while other threads add to it.
     */
    private List<CombineVideoTextParam> mCombineVideoTextParams = new ArrayList<>();
    /**
     * Video effects drawn on each frame after being added by
     * addVideoCombineParams(VideoEffectMeta).
     */
    private List<CombineVideoEffctParam> mCombineVideoEffctParams = new ArrayList<>();
    private Object syncListObj = new Object();
    private static VideoCombineUtils sInstance;

    private VideoCombineUtils() {
    }

    /**
     * Created lazily on first call.
     */
    public static VideoCombineUtils getInstance() {
        if (sInstance == null) {
            sInstance = new VideoCombineUtils();
        }
        return sInstance;
    }

    /**
     * Holding the lock means a draw callback already running finishes before the lists are
     * cleared; init must run again afterward, because the listeners are removed here.
     */
    public void reset() {
        synchronized (syncListObj) {
            StickerManager.getInstance().setOnVideoTextEffectCombineProgressUpdate(null);
            StickerManager.getInstance().setOnVideoEffectCombineProgressUpdateListener(null);
            mCombineVideoTextParams.clear();
            mCombineVideoEffctParams.clear();
        }

    }

    /**
     * Registers both draw listeners; until this runs, added effects are stored but never drawn.
     */
    public void init() {
        StickerManager.getInstance().setOnVideoTextEffectCombineProgressUpdate(mOnCombineVideoTextProgressUpdate);
        StickerManager.getInstance().setOnVideoEffectCombineProgressUpdateListener(mOnCombineVideoEffectProgressUpdate);
    }

    /**
     * An empty list gives true, and video effects are not checked, so only text effects can hold
     * up preparation.
     */
    public boolean hasPrepared() {
        //通过遍历判断是否文字贴图全部准备好了，其中一个没准备好就返回false
        for (CombineVideoTextParam param : mCombineVideoTextParams) {
            if (!param.effect.bgDrawHasFinishInit()) return false;
        }
        return true;
    }

    /**
     * For each progress StickerManager reports, draws every text overlay onto the frame canvas;
     * each effect uses its own start and end to decide what to show.
     */
    private StickerManager.OnCombineProgressUpdate mOnCombineVideoTextProgressUpdate = new StickerManager.OnCombineProgressUpdate() {
        @Override
        public void onCombineProgressUpdate(int progress, Canvas canvas) {
            synchronized (syncListObj) {
                //在当前进度绘制全部文字特效
                for (CombineVideoTextParam param : mCombineVideoTextParams) {
                    param.effect.draw(canvas, progress);
                }

            }
        }
    };

    /**
     * Same as the text listener, for the video effects; each meta draws itself at the given
     * progress.
     */
    private StickerManager.OnCombineProgressUpdate mOnCombineVideoEffectProgressUpdate = new StickerManager.OnCombineProgressUpdate() {
        @Override
        public void onCombineProgressUpdate(int progress, Canvas canvas) {
            synchronized (syncListObj) {
                //在当前进度绘制全部视频特效
                for (CombineVideoEffctParam param : mCombineVideoEffctParams) {
                    param.meta.draw(progress, canvas);
                }

            }
        }
    };

    /**
     * A null list is ignored and keeps the current entries; otherwise the entries are copied into
     * this object's list, so later changes to the caller's list do not reach the drawing.
     */
    public void setCombineVideoTextParams(List<CombineVideoTextParam> combineVideoTextParams) {
        if (combineVideoTextParams != null) {
            synchronized (syncListObj) {
                mCombineVideoTextParams.clear();
                mCombineVideoTextParams.addAll(combineVideoTextParams);
            }
        }
    }

    /**
     * True when either list holds an entry.
     */
    public boolean hasEffects() {
        return !mCombineVideoTextParams.isEmpty() || !mCombineVideoEffctParams.isEmpty();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes affect what is drawn.
     */
    public List<CombineVideoTextParam> getmCombineVideoTextParams() {
        return mCombineVideoTextParams;
    }

    /**
     * Uses TextEffect.DEFAULT_TEXT_SIZE; the effect is fully built before being added under the
     * lock, so the draw callback never sees an entry without an effect. The returned effect lets
     * the caller keep working with it.
     */
    public TextEffect addVideoCombineParams(int start, int end,
                                            EVideoSubtitleStyle effectType,
                                            String text,
                                            float x, float y,
                                            float rotation, float scale,
                                            int textColor,
                                            Context context,
                                            Handler handler, ETypeface subtitleTypeface) {
        CombineVideoTextParam param = new CombineVideoTextParam();
        param.typeEffect = getTextEffectType(effectType);
        param.start = start;
        param.end = end;
        param.text = text;
        param.x = x;
        param.y = y;
        param.rotation = rotation;
        param.scale = scale;
        param.textColor = textColor;
        param.textSize = TextEffect.DEFAULT_TEXT_SIZE;
        param.handler = handler;
        param.context = context;
        param.subtitleTypeface = subtitleTypeface;
        param.init();
        synchronized (syncListObj) {
            mCombineVideoTextParams.add(param);
        }

        return param.effect;
    }

    /**
     * Same as the other text overload, but with the caller's text size instead of the default.
     */
    public TextEffect addVideoCombineParams(int start, int end,
                                            EVideoSubtitleStyle effectType,
                                            String text,
                                            float x, float y,
                                            float rotation, float scale,
                                            int textColor,
                                            Context context,
                                            Handler handler, ETypeface subtitleTypeface, int textSize) {
        CombineVideoTextParam param = new CombineVideoTextParam();
        param.typeEffect = getTextEffectType(effectType);
        param.start = start;
        param.end = end;
        param.text = text;
        param.x = x;
        param.y = y;
        param.rotation = rotation;
        param.scale = scale;
        param.textColor = textColor;
        param.textSize = textSize;
        param.handler = handler;
        param.context = context;
        param.subtitleTypeface = subtitleTypeface;
        param.init();
        synchronized (syncListObj) {
            mCombineVideoTextParams.add(param);
        }

        return param.effect;
    }

    /**
     * A null style gives TextEffectType.NULL, and so does any style without a case here, since the
     * default branch keeps the starting value.
     */
    public static TextEffectType getTextEffectType(EVideoSubtitleStyle effectType) {
        TextEffectType textEffectType = TextEffectType.NULL;
        if (effectType == null) {
            return textEffectType;
        }
        switch (effectType) {
            case style0:
                textEffectType = TextEffectType.NULL;
                break;
            case style1:
                textEffectType = TextEffectType.ANVIL;
                break;
            case style2:
                textEffectType = TextEffectType.SCALE;
                break;
            case style3:
                textEffectType = TextEffectType.TYPER;
                break;
            case style4:
                textEffectType = TextEffectType.RAINBOW;
                break;
            case style6:
                textEffectType = TextEffectType.STROKE;
                break;
            case style7:
                textEffectType = TextEffectType.BOTHSIDES;
                break;
            case style8:
                textEffectType = TextEffectType.UP;
                break;
            case style9:
                textEffectType = TextEffectType.DOWN;
                break;
            case style10:
                textEffectType = TextEffectType.BLACKBOARD;
                break;
            case style11:
                textEffectType = TextEffectType.VIDEOCOLORBOARD;
                break;
            case style12:
                textEffectType = TextEffectType.DYNAMIC_MAINTITLE;
                break;
            case style13:
                textEffectType = TextEffectType.DYNAMIC_SUBTITLE;
                break;
            case style14:
                textEffectType = TextEffectType.GRAFFITI;
                break;
            case style15:
                textEffectType = TextEffectType.COLORFUL_MAINTITLE;
                break;
            case style16:
                textEffectType = TextEffectType.COLORFUL_SUBTITLE;
                break;
            case style17:
                textEffectType = TextEffectType.ROUND_RECT;
                break;
            case styleScroll:
                textEffectType= TextEffectType.TEXT_SCROLL;
                break;
            default:
                break;
        }
        return textEffectType;
    }

    /**
     * The stored start and end are copies of the meta's values at add time; drawing goes only
     * through meta.draw.
     */
    public void addVideoCombineParams(VideoEffectMeta meta) {
        CombineVideoEffctParam param = new CombineVideoEffctParam();
        param.start = meta.start;
        param.end = meta.end;
        param.meta = meta;
        mCombineVideoEffctParams.add(param);
    }

    /**
     * Pairs a video effect with its start and end.
     */
    private class CombineVideoEffctParam {
        int start;
        int end;
        VideoEffectMeta meta;
    }

}
