package com.jallefen.effect.leonids.modifiers;

import com.jallefen.effect.leonids.Particle;

public class AccelerationModifier implements ParticleModifier {

	private float mVelocityX;
	private float mVelocityY;

	/**
	 * Accelerate particles over a certain time period.
	 * 
	 * @param speed
	 *            The speed of the acceleration in pixels/ms
	 * @param angle
	 *            The angle that the particles should be accelerated in
	 *            (degrees).
	 */
	public AccelerationModifier(float speed, float angle) {
		// where will they be accelerated to?
		double radians = (float) (angle * Math.PI / 180);
		// Angle 0 gives all the speed to x; 90 gives it all to y, e.g. speed 0.002 at 90 degrees
		// yields mVelocityX near 0 and mVelocityY 0.002.
		mVelocityX = (float) (speed * Math.cos(radians));
		mVelocityY = (float) (speed * Math.sin(radians));
	}

	@Override
	public void apply(Particle particle, long miliseconds) {
		// Each call adds velocity times the elapsed time squared, e.g. 0.002 * 100 * 100 = 20 px
		// at 100 ms, on top of the position already set.
		particle.mCurrentX += mVelocityX * miliseconds * miliseconds;
		particle.mCurrentY += mVelocityY * miliseconds * miliseconds;
	}

}
