/*
 * Describes one particle effect active between two millisecond times and drives its particle
 * systems in two independent ways. play(), pause(), seek() and stop() manage mParticleSystemList,
 * which the effect methods fill from buildParticleSystemList and emit into the parent view. draw()
 * instead lazily builds its own mDrawingList and renders it onto a given canvas for a given time.
 * isNeedDraw, set through setCanShow, gates both paths. setParentView must come before play() for
 * anything to emit, and either the parent view or the context must be set before any list is
 * built.
 */
package com.jallefen.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.ViewGroup;

import com.jallefen.R;
import com.jallefen.effect.leonids.ParticleSystem;
import com.jallefen.effect.leonids.modifiers.AlphaModifier;
import com.jallefen.effect.leonids.modifiers.ScaleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoEffectMeta {
    /**
     * Bounds of the effect's window in milliseconds, both inclusive, as tested by isInDuration and
     * draw.
     */
    public int start;
    public int end;
    public EYyVideoEffect eYyVideoEffect;
    /**
     * Set true by play() even when no systems were built; cleared by stop() and pause().
     */
    public boolean isPlaying = false;
    private List<ParticleSystem> mParticleSystemList = new ArrayList<ParticleSystem>();
    /**
     * Visibility flag shared by play() and draw(); when false both return at once.
     */
    private boolean isNeedDraw = true;
    /**
     * Systems for the canvas path, built on the first in-range draw() and kept afterwards; stop()
     * and pause() don't touch it.
     */
    private List<ParticleSystem> mDrawingList = new ArrayList<ParticleSystem>();
    /**
     * A random UUID without its four dashes, so 32 hex characters and never empty, which lets
     * EffectManager.add run its duplicate check.
     */
    public String id = UUID.randomUUID().toString().replace("-", "");
    private Context mContext;
    private ViewGroup mParentView;

    public VideoEffectMeta() {

    }

    public VideoEffectMeta(int start, int end, EYyVideoEffect eYyVideoEffect) {
        this.start = start;
        this.end = end;
        this.eYyVideoEffect = eYyVideoEffect;
    }

    @Override
    public String toString() {
        return "start:" + start + " end:" + end + " id:" + id;
    }

    /**
     * isNeedDraw is assigned first because play() returns early while it is false; with canShow
     * true, play() still returns if already playing.
     */
    public void setCanShow(boolean canShow) {
        isNeedDraw = canShow;
        if (!canShow) {
            stop();
        } else {
            play();
        }
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setParentView(ViewGroup mParentView) {
        this.mParentView = mParentView;
    }

    /**
     * Both ends inclusive: with start 1000 and end 3000, ms 3000 is in range and 3001 is not.
     */
    public boolean isInDuration(int ms) {
        return ms >= start && ms <= end;
    }

    /**
     * The no-argument constructor leaves eYyVideoEffect null, and switching on a null enum throws
     * NullPointerException, so it must be set before this is called.
     */
    public void play() {
        if (!isNeedDraw) {
            return;
        }
        if (isPlaying) {
            return;
        }

        // A paused effect has isPlaying false but a non-empty list, so this cancels the paused
        // systems before the switch replaces the list; play() after pause() therefore restarts
        // with fresh systems rather than resuming.
        stop();
        switch (eYyVideoEffect) {
            case dust:
                dust();
                break;
            case stars:
                stars();
                break;
            case snow:
                snow();
                break;
            case love:
                love();
                break;
            case fallLeaf:
                fallLeaf();
                break;
            case rain:
                rain();
                break;
        }
        // Set even when the effect method returned early for a null parent view, so later play()
        // calls return at once until stop() or pause() clears the flag.
        isPlaying = true;
    }

    /**
     * Forwards the time only to the systems from play(); the draw() list is unaffected.
     */
    public void seek(long seekTime) {
        for (ParticleSystem mParticleSystem : mParticleSystemList) {
            mParticleSystem.seek(seekTime);
        }
    }

    /**
     * Does nothing unless playing or paused. Cancelled systems are dropped, so the next play()
     * builds fresh ones.
     */
    public void stop() {
        if (!isPlaying && mParticleSystemList.isEmpty()) {
            return;
        }
        for (ParticleSystem mParticleSystem : mParticleSystemList) {
            mParticleSystem.cancel();
        }
        mParticleSystemList.clear();
        isPlaying = false;
    }

    /**
     * Leaves the systems in the list, so a later stop() or play() still cancels them.
     */
    public void pause() {
        for (ParticleSystem mParticleSystem : mParticleSystemList) {
            mParticleSystem.pause();
        }
        isPlaying = false;
    }


    /**
     * Each effect method builds a new list from buildParticleSystemList and starts every system
     * emitting from a gravity edge of mParentView, with a last argument that differs per effect:
     * 20 here and for stars, 8 for dust, snow and fallLeaf, 12 for rain. Because of the null
     * check, these calls always reach the parent-view branch of the builder.
     */
    private void love() {
        if (mParentView == null) {
            return;
        }
        mParticleSystemList = buildParticleSystemList(EYyVideoEffect.love);
        for (ParticleSystem mParticleSystem : mParticleSystemList) {
            mParticleSystem.emitWithGravity(mParentView, Gravity.BOTTOM, 20);
        }
    }

    private void stars() {
        if (mParentView == null) {
            return;
        }
        mParticleSystemList = buildParticleSystemList(EYyVideoEffect.stars);
        for (ParticleSystem mParticleSystem : mParticleSystemList) {
            mParticleSystem.emitWithGravity(mParentView, Gravity.BOTTOM, 20);
        }
    }

    private void dust() {
        if (mParentView == null) {
            return;
        }
        mParticleSystemList = buildParticleSystemList(EYyVideoEffect.dust);
        for (ParticleSystem mParticleSystem : mParticleSystemList) {
            mParticleSystem.emitWithGravity(mParentView, Gravity.BOTTOM, 8);
        }
    }

    /**
     * Snow, rain and fallLeaf emit from Gravity.TOP; love, stars and dust from Gravity.BOTTOM.
     */
    private void snow() {
        if (mParentView == null) {
            return;
        }
        mParticleSystemList = buildParticleSystemList(EYyVideoEffect.snow);
        for (ParticleSystem mParticleSystem : mParticleSystemList) {
            mParticleSystem.emitWithGravity(mParentView, Gravity.TOP, 8);
        }
    }

    private void rain() {
        if (mParentView == null) {
            return;
        }
        mParticleSystemList = buildParticleSystemList(EYyVideoEffect.rain);
        for (ParticleSystem mParticleSystem : mParticleSystemList) {
            mParticleSystem.emitWithGravity(mParentView, Gravity.TOP, 12);
        }
    }

    private void fallLeaf() {
        if (mParentView == null) {
            return;
        }
        mParticleSystemList = buildParticleSystemList(EYyVideoEffect.fallLeaf);
        for (ParticleSystem mParticleSystem : mParticleSystemList) {
            mParticleSystem.emitWithGravity(mParentView, Gravity.TOP, 8);
        }
    }

    /**
     * Builds one or two configured systems per effect and returns them unstarted, leaving the
     * start to the caller. When mParentView is set, the drawable comes from its context and the
     * view-based constructor is used; otherwise mContext supplies it, so with both null this
     * throws NullPointerException. The two constructor forms get the same numbers, but the view
     * form takes the drawable third and the context form takes it last.
     */
    private List<ParticleSystem> buildParticleSystemList(EYyVideoEffect eYyVideoEffect) {
        List<ParticleSystem> particleSystemList = new ArrayList<ParticleSystem>();
        switch (eYyVideoEffect) {
            case dust:
                ParticleSystem duster;
                if (mParentView != null) {
                    duster = new ParticleSystem(mParentView, 4, mParentView.getContext().getResources().getDrawable(R.drawable.dust), 3000);
                } else {
                    duster = new ParticleSystem(mContext, 4, 3000, mContext.getResources().getDrawable(R.drawable.dust));
                }
                duster.setIsPause(false);
                duster.setSpeedByComponentsRange(-0.025f, 0.025f, -0.060f, -0.080f);
                duster.setAcceleration(0.00001f, 30);
                duster.setInitialRotationRange(0, 360);
                duster.addModifier(new AlphaModifier(255, 0, 1000, 3000));
                duster.addModifier(new ScaleModifier(0.5f, 8f, 0, 3000));
                particleSystemList.add(duster);
                break;
            case stars:
                ParticleSystem stars;
                if (mParentView != null) {
                    stars = new ParticleSystem(mParentView, 20, mParentView.getContext().getResources().getDrawable(R.drawable.star), 3000);
                } else {
                    stars = new ParticleSystem(mContext, 20, 3000, mContext.getResources().getDrawable(R.drawable.star));
                }

                stars.setIsPause(false);
                stars.setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, 0.02f);
                stars.setAcceleration(0.000003f, 90);
                stars.setInitialRotationRange(0, 360);
                stars.setRotationSpeed(120);
                stars.setFadeOut(2000L);
                stars.addModifier(new ScaleModifier(0, 1.5f, 0, 1500));
                particleSystemList.add(stars);
                break;
            // Snow, love, fallLeaf and rain each build two systems with different drawables and
            // partly different settings, such as an upper angle of 165 versus 135 for snow and
            // rain, or a scale range of 0.8 to 1.2 versus 0.8 to 1.8 for leaves.
            case snow:
                ParticleSystem snow_01;
                ParticleSystem snow_02;
                if (mParentView != null) {
                    snow_01 = new ParticleSystem(mParentView, 80, mParentView.getContext().getResources().getDrawable(R.drawable.ve_snow01), 10000);
                    snow_02 = new ParticleSystem(mParentView, 80, mParentView.getContext().getResources().getDrawable(R.drawable.ve_snow_02), 10000);
                } else {
                    snow_01 = new ParticleSystem(mContext, 80, 10000, mContext.getResources().getDrawable(R.drawable.ve_snow01));
                    snow_02 = new ParticleSystem(mContext, 80, 10000, mContext.getResources().getDrawable(R.drawable.ve_snow_02));
                }
                snow_01.setIsPause(false);
                snow_01.setSpeedModuleAndAngleRange(0, 0.1f, 90, 165);
                snow_01.setRotationSpeed(50);
                snow_01.setAcceleration(0.000047f, 90);
                snow_02.setSpeedModuleAndAngleRange(0, 0.1f, 90, 135);
                snow_02.setRotationSpeed(50);
                snow_02.setAcceleration(0.000047f, 90);
                particleSystemList.add(snow_01);
                particleSystemList.add(snow_02);
                break;
            case love:
                ParticleSystem love_01;
                ParticleSystem love_02;
                if (mParentView != null) {
                    love_01 = new ParticleSystem(mParentView, 20, mParentView.getContext().getResources().getDrawable(R.drawable.love_01), 3000);
                    love_02 = new ParticleSystem(mParentView, 20, mParentView.getContext().getResources().getDrawable(R.drawable.love_02), 3000);
                } else {
                    love_01 = new ParticleSystem(mContext, 20, 3000, mContext.getResources().getDrawable(R.drawable.love_01));
                    love_02 = new ParticleSystem(mContext, 20, 3000, mContext.getResources().getDrawable(R.drawable.love_02));
                }

                love_01.setIsPause(false);
                love_01.setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, 0.02f);
                love_01.setAcceleration(0.000003f, 1);
                love_01.setInitialRotationRange(-45, 45);
                love_01.setRotationSpeed(20);
                love_01.setFadeOut(2000L);
                love_01.addModifier(new ScaleModifier(0, 1.5f, 0, 1500));


                love_02.setIsPause(false);
                love_02.setSpeedByComponentsRange(-0.1f, 0.1f, -0.1f, 0.02f);
                love_02.setAcceleration(0.000003f, 1);
                love_02.setInitialRotationRange(-45, 45);
                love_02.setRotationSpeed(20);
                love_02.setFadeOut(2000L);
                love_02.addModifier(new ScaleModifier(0, 1.5f, 0, 1500));
                particleSystemList.add(love_01);
                particleSystemList.add(love_02);
                break;
            case fallLeaf:
                ParticleSystem fall_leaf_01;
                ParticleSystem fall_leaf_02;
                if (mParentView != null) {
                    fall_leaf_01 = new ParticleSystem(mParentView, 20, mParentView.getContext().getResources().getDrawable(R.drawable.fall_leaf_01), 4000);
                    fall_leaf_02 = new ParticleSystem(mParentView, 50, mParentView.getContext().getResources().getDrawable(R.drawable.fall_leaf_02), 4000);
                } else {
                    fall_leaf_01 = new ParticleSystem(mContext, 20, 4000, mContext.getResources().getDrawable(R.drawable.fall_leaf_01));
                    fall_leaf_02 = new ParticleSystem(mContext, 50, 4000, mContext.getResources().getDrawable(R.drawable.fall_leaf_02));
                }
                fall_leaf_01.setIsPause(false);
                fall_leaf_01.setScaleRange(0.8f, 1.2f);
                fall_leaf_01.setSpeedModuleAndAngleRange(0.05f, 0.11f, 70, 110);
                fall_leaf_01.setRotationSpeed(50);
                fall_leaf_01.setAcceleration(0.0000094f, 90);
                fall_leaf_02.setSpeedModuleAndAngleRange(0.05f, 0.11f, 70, 110);
                fall_leaf_02.setScaleRange(0.8f, 1.8f);
                fall_leaf_02.setRotationSpeed(50);
                fall_leaf_02.setAcceleration(0.0000094f, 90);
                particleSystemList.add(fall_leaf_01);
                particleSystemList.add(fall_leaf_02);
                break;
            case rain:
                ParticleSystem rain_01;
                ParticleSystem rain_02;
                if (mParentView != null) {
                    rain_01 = new ParticleSystem(mParentView, 180, mParentView.getContext().getResources().getDrawable(R.drawable.rain_drop_01), 10000);
                    rain_02 = new ParticleSystem(mParentView, 180, mParentView.getContext().getResources().getDrawable(R.drawable.rain_drop_02), 10000);
                } else {
                    rain_01 = new ParticleSystem(mContext, 180, 10000, mContext.getResources().getDrawable(R.drawable.rain_drop_01));
                    rain_02 = new ParticleSystem(mContext, 180, 10000, mContext.getResources().getDrawable(R.drawable.rain_drop_02));
                }
                rain_01.setIsPause(false);
                rain_01.setSpeedModuleAndAngleRange(0, 0.1f, 90, 165);
                rain_01.setRotationSpeed(0);
                rain_01.setAcceleration(0.000047f, 90);
                rain_02.setSpeedModuleAndAngleRange(0, 0.1f, 90, 135);
                rain_02.setRotationSpeed(0);
                rain_02.setAcceleration(0.000047f, 90);
                particleSystemList.add(rain_01);
                particleSystemList.add(rain_02);
                break;
        }
        return particleSystemList;
    }

    /**
     * Draws nothing when ms is outside the inclusive window or the effect is hidden; with start
     * 1000 and end 3000, ms 999 and 3001 both return here.
     */
    public void draw(int ms, Canvas canvas) {
        if (ms < start || ms > end || !isNeedDraw) {
            return;
        }

        int cWidth = canvas.getWidth();
        int cHeight = canvas.getHeight();

        // The list is built and started only while empty, which in this class means the first
        // in-range call; later calls reuse it, so the canvas and size given to startMyEmiting are
        // those of that first call.
        if (mDrawingList.size() == 0) {
            mDrawingList = buildParticleSystemList(eYyVideoEffect);
            for (ParticleSystem mDrawing : mDrawingList) {
                // Stars, dust and love pass Gravity.BOTTOM and the others Gravity.TOP. This is the
                // same split play() uses for these effects' emit calls.
                if (eYyVideoEffect == EYyVideoEffect.stars
                        || eYyVideoEffect == EYyVideoEffect.dust
                        || eYyVideoEffect == EYyVideoEffect.love) {
                    mDrawing.startMyEmiting(20, canvas, Gravity.BOTTOM, cWidth, cHeight);
                } else {
                    mDrawing.startMyEmiting(20, canvas, Gravity.TOP, cWidth, cHeight);
                }
            }
        }
        // Every in-range call passes ms and the canvas to each system's onUpdate, so the caller
        // supplies the time for each frame.
        for (ParticleSystem mDrawing : mDrawingList) {
            mDrawing.onUpdate(ms, canvas);
        }
    }

    static class ParticleParam {
        int maxParticles = 100;
        //粒子个数
        int particleLiveTime = 1000;
        //粒子的生命
        float minScale = 0.1f;
        float maxScale = 2f;
        //粒子缩放尺寸
        int minAngle = 45;
        int maxAngle = 135;
        //粒子发射的角度
        float minSpeed = 0;
        float maxSpeed = 0.1f;
        //初始速率
        float acceleration = 0.0000047f;
        float accelerationAngle = 90f;
        //加速度及其方向

    }

}
