package com.jallefen.effect.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.jallefen.effect.leonids.modifiers.ParticleModifier;

import java.util.List;

/**
 * One particle: where it starts, how it moves, turns and scales over its life, and how it draws.
 */
public class Particle {

	public float mCurrentX;
	public float mCurrentY;
	public float mScale = 1f;
	public int mAlpha = 255;
	public float mInitialRotation;
	public float mRotationSpeed;
	public float mSpeedX;
	public float mSpeedY;

	private final Bitmap mImage;
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint();
	private float mInitialX;
	private float mInitialY;
	private float mRotation;
	private long mStartingMilisecond;
	private long mTimeToLive;
	private List<ParticleModifier> mModifiers;

	public Particle(Bitmap bitmap) {
		mImage = bitmap;
	}

	void configure(long timeToLive, float emiterX, float emiterY, long startingMilisecond, List<ParticleModifier> modifiers) {
		mTimeToLive = timeToLive;
		mStartingMilisecond = startingMilisecond;
		mModifiers = modifiers;
		// The image is centred on the emitting point.
		mInitialX = emiterX - mImage.getWidth() / 2f;
		mInitialY = emiterY - mImage.getHeight() / 2f;
		mCurrentX = mInitialX;
		mCurrentY = mInitialY;
		mScale = 1f;
		mAlpha = 255;
	}

	/**
	 * Moves the particle to the given time of its system; false once its life is over.
	 */
	boolean update(long miliseconds) {
		long realMiliseconds = miliseconds - mStartingMilisecond;
		if (realMiliseconds < 0 || realMiliseconds > mTimeToLive) {
			return false;
		}
		mCurrentX = mInitialX + mSpeedX * realMiliseconds;
		mCurrentY = mInitialY + mSpeedY * realMiliseconds;
		mRotation = mInitialRotation + mRotationSpeed * realMiliseconds / 1000;
		for (ParticleModifier modifier : mModifiers) {
			modifier.apply(this, realMiliseconds);
		}
		return true;
	}

	void draw(Canvas canvas) {
		int halfWidth = mImage.getWidth() / 2;
		int halfHeight = mImage.getHeight() / 2;
		mMatrix.reset();
		mMatrix.postRotate(mRotation, halfWidth, halfHeight);
		mMatrix.postScale(mScale, mScale, halfWidth, halfHeight);
		mMatrix.postTranslate(mCurrentX, mCurrentY);
		mPaint.setAlpha(mAlpha);
		canvas.drawBitmap(mImage, mMatrix, mPaint);
	}
}
