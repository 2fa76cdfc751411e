package com.jallefen.effect.leonids.modifiers;

import com.jallefen.effect.leonids.Particle;

public class ScaleModifier implements ParticleModifier {

	private float mInitialValue;
	private float mFinalValue;
	private long mStartTime;
	private long mEndTime;

	/**
	 * Scales the particle from initialValue to finalValue between startMilis and endMilis of its
	 * life.
	 */
	public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
		mInitialValue = initialValue;
		mFinalValue = finalValue;
		mStartTime = startMilis;
		mEndTime = endMilis;
	}

	@Override
	public void apply(Particle particle, long miliseconds) {
		if (miliseconds < mStartTime) {
			particle.mScale = mInitialValue;
		} else if (miliseconds > mEndTime) {
			particle.mScale = mFinalValue;
		} else {
			float interpolated = (miliseconds - mStartTime) * 1f / (mEndTime - mStartTime);
			particle.mScale = mInitialValue + (mFinalValue - mInitialValue) * interpolated;
		}
	}
}
