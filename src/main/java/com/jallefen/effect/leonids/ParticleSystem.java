package com.jallefen.effect.leonids;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.jallefen.effect.leonids.modifiers.AccelerationModifier;
import com.jallefen.effect.leonids.modifiers.AlphaModifier;
import com.jallefen.effect.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Emits up to maxParticles particles of one image from an edge of an area, each living
 * timeToLive ms. It draws either into a view added to a parent (emitWithGravity, driven by its own
 * clock) or onto a given canvas at the times the caller passes (startMyEmiting, onUpdate).
 */
public class ParticleSystem {

	private static final long TIMER_TASK_INTERVAL = 33;

	private ViewGroup mParentView;
	private final int mMaxParticles;
	private final long mTimeToLive;
	private final Random mRandom = new Random();
	private final List<Particle> mParticles = new ArrayList<Particle>();
	private final List<Particle> mActiveParticles = new ArrayList<Particle>();
	private final List<ParticleModifier> mModifiers = new ArrayList<ParticleModifier>();

	private float mSpeedMinX, mSpeedMaxX, mSpeedMinY, mSpeedMaxY;
	private float mSpeedMin, mSpeedMax;
	private int mMinAngle, mMaxAngle;
	private boolean mSpeedByAngle;
	private int mMinRotation, mMaxRotation;
	private float mRotationSpeed;
	private float mMinScale = 1f, mMaxScale = 1f;

	private int mEmiterXMin, mEmiterXMax, mEmiterYMin, mEmiterYMax;
	private int mParticlesPerSecond;
	private long mEmitStart = -1;
	private long mLastTime = -1;
	private int mEmitted;
	private long mCurrentTime;
	private boolean mIsPause;

	private View mDrawingView;
	private Handler mHandler;
	private Runnable mTicker;

	public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
		this(parentView.getContext(), maxParticles, timeToLive, drawable);
		mParentView = parentView;
	}

	public ParticleSystem(Context context, int maxParticles, long timeToLive, Drawable drawable) {
		mMaxParticles = maxParticles;
		mTimeToLive = timeToLive;
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int w = Math.max(1, drawable.getIntrinsicWidth());
			int h = Math.max(1, drawable.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(new Canvas(bitmap));
		}
		for (int i = 0; i < maxParticles; i++) {
			mParticles.add(new Particle(bitmap));
		}
	}

	public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
		mSpeedMinX = speedMinX;
		mSpeedMaxX = speedMaxX;
		mSpeedMinY = speedMinY;
		mSpeedMaxY = speedMaxY;
		mSpeedByAngle = false;
		return this;
	}

	public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
		mSpeedMin = speedMin;
		mSpeedMax = speedMax;
		mMinAngle = minAngle;
		mMaxAngle = maxAngle;
		mSpeedByAngle = true;
		return this;
	}

	public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
		mMinRotation = minAngle;
		mMaxRotation = maxAngle;
		return this;
	}

	public ParticleSystem setRotationSpeed(float rotationSpeed) {
		mRotationSpeed = rotationSpeed;
		return this;
	}

	public ParticleSystem setScaleRange(float minScale, float maxScale) {
		mMinScale = minScale;
		mMaxScale = maxScale;
		return this;
	}

	public ParticleSystem setAcceleration(float acceleration, int angle) {
		mModifiers.add(new AccelerationModifier(acceleration, angle));
		return this;
	}

	public ParticleSystem setFadeOut(long milisecondsBeforeEnd) {
		mModifiers.add(new AlphaModifier(255, 0, mTimeToLive - milisecondsBeforeEnd, mTimeToLive));
		return this;
	}

	public ParticleSystem addModifier(ParticleModifier modifier) {
		mModifiers.add(modifier);
		return this;
	}

	public void setIsPause(boolean isPause) {
		mIsPause = isPause;
	}

	/**
	 * Emits along the edge of the emitter view that gravity names, into a view added on top of
	 * the parent, on a clock of its own.
	 */
	public void emitWithGravity(View emiter, int gravity, int particlesPerSecond) {
		cancel();
		int[] location = new int[2];
		emiter.getLocationInWindow(location);
		int[] parentLocation = new int[2];
		mParentView.getLocationInWindow(parentLocation);
		int left = location[0] - parentLocation[0];
		int top = location[1] - parentLocation[1];
		configureEmiter(gravity, left, top, emiter.getWidth(), emiter.getHeight(), particlesPerSecond);

		mDrawingView = new View(mParentView.getContext()) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawParticles(canvas);
			}
		};
		mParentView.addView(mDrawingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mHandler = new Handler(Looper.getMainLooper());
		mTicker = new Runnable() {
			@Override
			public void run() {
				if (!mIsPause) {
					updateParticles(mCurrentTime);
					mCurrentTime += TIMER_TASK_INTERVAL;
					mDrawingView.invalidate();
				}
				mHandler.postDelayed(this, TIMER_TASK_INTERVAL);
			}
		};
		mHandler.post(mTicker);
	}

	/**
	 * Emits along the gravity edge of a width x height canvas; the caller moves time on with
	 * onUpdate.
	 */
	public void startMyEmiting(int particlesPerSecond, Canvas canvas, int gravity, int width, int height) {
		configureEmiter(gravity, 0, 0, width, height, particlesPerSecond);
	}

	/**
	 * Moves the system to the given time (ms) and draws it on the canvas. A time before the last
	 * one starts the emission over.
	 */
	public void onUpdate(long miliseconds, Canvas canvas) {
		if (!mIsPause) {
			updateParticles(miliseconds);
		}
		drawParticles(canvas);
	}

	public void seek(long seekTime) {
		mCurrentTime = seekTime;
		updateParticles(seekTime);
	}

	public void pause() {
		mIsPause = true;
	}

	public void cancel() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mTicker);
		}
		if (mDrawingView != null && mParentView != null) {
			mParentView.removeView(mDrawingView);
		}
		mDrawingView = null;
		restart(-1);
	}

	private void configureEmiter(int gravity, int left, int top, int width, int height, int particlesPerSecond) {
		mParticlesPerSecond = particlesPerSecond;
		mEmiterXMin = left;
		mEmiterXMax = left + width;
		mEmiterYMin = top;
		mEmiterYMax = top + height;
		int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (vertical == Gravity.TOP) {
			mEmiterYMax = top;
		} else if (vertical == Gravity.BOTTOM) {
			mEmiterYMin = top + height;
		}
		int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (horizontal == Gravity.LEFT) {
			mEmiterXMax = left;
		} else if (horizontal == Gravity.RIGHT) {
			mEmiterXMin = left + width;
		}
		restart(-1);
	}

	private void restart(long time) {
		mParticles.addAll(mActiveParticles);
		mActiveParticles.clear();
		mEmitStart = time;
		mLastTime = time;
		mEmitted = 0;
	}

	private void updateParticles(long miliseconds) {
		if (mEmitStart < 0 || miliseconds < mLastTime) {
			restart(miliseconds);
		}
		mLastTime = miliseconds;
		int due = (int) (mParticlesPerSecond * (miliseconds - mEmitStart) / 1000);
		while (mEmitted < due && !mParticles.isEmpty()) {
			long birth = mEmitStart + mEmitted * 1000L / Math.max(1, mParticlesPerSecond);
			activateParticle(birth);
			mEmitted++;
		}
		if (mParticles.isEmpty()) {
			mEmitted = due;
		}
		for (int i = mActiveParticles.size() - 1; i >= 0; i--) {
			Particle p = mActiveParticles.get(i);
			if (!p.update(miliseconds)) {
				mActiveParticles.remove(i);
				mParticles.add(p);
			}
		}
	}

	private void activateParticle(long birth) {
		Particle p = mParticles.remove(0);
		float x = mEmiterXMin + mRandom.nextFloat() * (mEmiterXMax - mEmiterXMin);
		float y = mEmiterYMin + mRandom.nextFloat() * (mEmiterYMax - mEmiterYMin);
		p.configure(mTimeToLive, x, y, birth, mModifiers);
		p.mScale = mMinScale + mRandom.nextFloat() * (mMaxScale - mMinScale);
		p.mInitialRotation = mMinRotation + mRandom.nextFloat() * (mMaxRotation - mMinRotation);
		p.mRotationSpeed = mRotationSpeed;
		if (mSpeedByAngle) {
			float speed = mSpeedMin + mRandom.nextFloat() * (mSpeedMax - mSpeedMin);
			double angle = Math.toRadians(mMinAngle + mRandom.nextFloat() * (mMaxAngle - mMinAngle));
			p.mSpeedX = (float) (speed * Math.cos(angle));
			p.mSpeedY = (float) (speed * Math.sin(angle));
		} else {
			p.mSpeedX = mSpeedMinX + mRandom.nextFloat() * (mSpeedMaxX - mSpeedMinX);
			p.mSpeedY = mSpeedMinY + mRandom.nextFloat() * (mSpeedMaxY - mSpeedMinY);
		}
		mActiveParticles.add(p);
	}

	private void drawParticles(Canvas canvas) {
		for (Particle p : mActiveParticles) {
			p.draw(canvas);
		}
	}
}
