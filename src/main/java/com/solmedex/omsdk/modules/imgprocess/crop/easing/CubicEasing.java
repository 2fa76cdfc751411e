/*
 * Cubic easing curves that map elapsed time to a value between begin and begin plus change.
 */
package com.solmedex.omsdk.modules.imgprocess.crop.easing;

/**
 * Cubic easing curves.
 */
public class CubicEasing implements EasingFunction {

	@Override
	public double easeOut(double time, double begin, double change,
			double duration) {
		return change * ((time = time / duration - 1D) * time * time + 1D)
				+ begin;
	}

	@Override
	public double easeInOut(double time, double begin, double change,
			double duration) {
		// At time = duration/2 the scaled time is exactly 1, so the second branch gives (1-2)^3+2
		// = 1, which is begin + change/2.
		if ((time /= duration / 2D) < 1D)
			return change / 2D * time * time * time + begin;
		return change / 2D * ((time -= 2D) * time * time + 2D) + begin;
	}

}
