package com.solmedex.omsdk.modules.imgprocess.crop.easing;

/**
 * Easing functions specify the rate of change of a parameter over time.
 */
public interface EasingFunction {

	/**
	 * Eases out by specifying the rate of change of a parameter over time.
	 * 
	 * @param time
	 *            Interpolation value between <font size="-1"><em>0</em></font>
	 *            and <font size="-1"><em>duration</em></font>.
	 * @param begin
	 *            Actual value of the <font size="-1"><em>0</em></font> time.
	 * @param change
	 *            Amount of change.
	 * @param duration
	 *            Interpolation value at the finish.
	 * @return Interpolated value.
	 */
	public double easeOut(double time, double begin, double change,
			double duration);

	/**
	 * Eases in and out by specifying the rate of change of a parameter over
	 * time.
	 * 
	 * @param time
	 *            Interpolation value between <font size="-1"><em>0</em></font>
	 *            and <font size="-1"><em>duration</em></font>.
	 * @param begin
	 *            Actual value of the <font size="-1"><em>0</em></font> time.
	 * @param change
	 *            Amount of change.
	 * @param duration
	 *            Interpolation value at the finish.
	 * @return Interpolated value.
	 */
	public double easeInOut(double time, double begin, double change,
			double duration);

}
