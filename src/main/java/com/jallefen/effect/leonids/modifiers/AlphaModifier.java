package com.jallefen.effect.leonids.modifiers;

import com.jallefen.effect.leonids.Particle;

public class AlphaModifier implements ParticleModifier {

	private int mInitialValue;
	private int mFinalValue;
	private long mStartTime;
	private long mEndTime;

	/**
	 * Fades the particle from initialValue to finalValue (0-255) between startMilis and endMilis
	 * of its life.
	 */
	public AlphaModifier(int initialValue, int finalValue, long startMilis, long endMilis) {
		mInitialValue = initialValue;
		mFinalValue = finalValue;
		mStartTime = startMilis;
		mEndTime = endMilis;
	}

	@Override
	public void apply(Particle particle, long miliseconds) {
		if (miliseconds < mStartTime) {
			particle.mAlpha = mInitialValue;
		} else if (miliseconds > mEndTime) {
			particle.mAlpha = mFinalValue;
		} else {
			float interpolated = (miliseconds - mStartTime) * 1f / (mEndTime - mStartTime);
			particle.mAlpha = (int) (mInitialValue + (mFinalValue - mInitialValue) * interpolated);
		}
	}
}
