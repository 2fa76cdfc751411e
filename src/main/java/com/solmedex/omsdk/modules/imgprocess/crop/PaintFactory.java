/*
 * Supplies a Paint for drawing white border lines three pixels wide.
 */
package com.solmedex.omsdk.modules.imgprocess.crop;

import android.graphics.Color;
import android.graphics.Paint;

public class PaintFactory {

	public static Paint createBorderPaint() {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3f);
		return paint;
	}
}
