/*
 * Wraps one eased float ValueAnimator and forwards each animated value to an OnAnimateUpdate
 * callback. genValueAnimator must run before start, which otherwise does nothing; stop discards
 * the animator so a later genValueAnimator can build a fresh one. On KitKat and later, pause and
 * resume use the animator's own support; on older systems pause saves the current value and
 * duration and drops the animator, and resume rebuilds it from the saved value toward the last end
 * value.
 */
package com.solmedex.yytext.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ValueAnimatorControl {

    private ValueAnimator mValueAnimator;
    private OnAnimateUpdate mUpdateListener;
    /**
     * Set only by pause on a running animator; resume does nothing unless it is true.
     */
    private boolean isPause = false;
    private long duration;
    private int mRepeatCount;
    private float progress;
    private float endValue;

    public ValueAnimatorControl(OnAnimateUpdate mUpdateListener) {
        this.mUpdateListener = mUpdateListener;
    }

    public ValueAnimator getValueAnimator() {
        return mValueAnimator;
    }

    /**
     * Builds only when no animator exists; otherwise the arguments are ignored and the existing
     * one is returned. endValue is kept for the three-argument overload.
     */
    public ValueAnimator genValueAnimator(float startValue, float endValue, long duration, int mRepeatCount) {
        if (mValueAnimator == null) {
            this.mRepeatCount = mRepeatCount;
            this.endValue = endValue;
            mValueAnimator = ValueAnimator.ofFloat(startValue, endValue).setDuration(duration);
            mValueAnimator.addUpdateListener(mAnimatorUpdateListener);
            mValueAnimator.addListener(mAnimatorListener);
            mValueAnimator.setRepeatCount(this.mRepeatCount);
            mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        return mValueAnimator;
    }

    /**
     * Runs from value to the endValue stored by the last build, which the older-system resume path
     * relies on.
     */
    public ValueAnimator genValueAnimator(float value, long time, int mRepeatCount) {
        return genValueAnimator(value, endValue, time, mRepeatCount);
    }

    public void start() {
        if (mValueAnimator != null) {
            if (mUpdateListener != null) {
                mUpdateListener.onAnimateStart();
            }
            mValueAnimator.start();
            isPause = false;
        }
    }

    /**
     * Update listeners go first so cancelling and ending send no more values to the callback.
     */
    public void stop() {
        if (mValueAnimator != null) {
            mValueAnimator.removeAllUpdateListeners();
            mValueAnimator.cancel();
            mValueAnimator.end();
            mValueAnimator = null;
        }
        isPause = false;
    }


    public void pause() {
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            isPause = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mValueAnimator.pause();
            } else {
                // No pause API here: keep the duration and current value, then discard the
                // animator so resume can rebuild it.
                duration = mValueAnimator.getDuration();
                progress = (float) mValueAnimator.getAnimatedValue();
                mValueAnimator.removeAllUpdateListeners();
                mValueAnimator.cancel();
                mValueAnimator.end();
                mValueAnimator = null;
            }
        }
    }

    public void resume() {
        if (isPause) {
            isPause = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mValueAnimator.resume();
            } else {
                // mValueAnimator is null after the older-system pause, so this builds a new one
                // from the saved value with the saved duration and repeat count.
                mValueAnimator = genValueAnimator(progress, duration, mRepeatCount);
                mValueAnimator.start();
            }
        }
    }

    /**
     * After this the callback is gone, so a later build and start forward nothing.
     */
    public void release() {
        stop();
        mUpdateListener = null;
    }

    public interface OnAnimateUpdate {

        void onAnimateStart();

        void onAnimateUpdate(float value);
    }

    protected ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            progress = (float) animator.getAnimatedValue();
            if (mUpdateListener != null) {
                mUpdateListener.onAnimateUpdate(progress);
            }

        }
    };

    protected Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };


}
