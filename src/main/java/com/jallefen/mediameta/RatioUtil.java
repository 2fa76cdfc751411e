/*
 * Maps ratio code 1 to 1.0, 2 to 1.33, others to 1.778.
 */
package com.jallefen.mediameta;

public class RatioUtil {
	public static float getRatioValue(int ratio){
		switch (ratio) {
		case 1:
			return 1;
		case 2:
			return 1.33F;
		default:
			return 1.778F;

		}
	}
}
