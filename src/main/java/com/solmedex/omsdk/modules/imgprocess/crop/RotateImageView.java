/*
 * A custom view that draws a bitmap rotated about the view's centre, with a border around the
 * rotated image's axis-aligned bounds, shrunk when needed to fit the view width. Each draw
 * recomputes the rotated bounds from dstRect and rotateAngle, derives the scale from them, and
 * then applies the scale and rotation to the canvas. getScale and getRotateAngle return the values
 * from the last draw.
 */
package com.solmedex.omsdk.modules.imgprocess.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * this is a custom view to draw bitmap while with rotate angle.
 */
public class RotateImageView extends View {

	private Paint borderPaint;
	private Bitmap bitmap;
	
	//src draw area
	private Rect srcRect;   
	//dst draw area
	private RectF dstRect;  
	//view available area
	private Rect viewRect;
	//image area, rotated in place by getImageNewRect
	private RectF imageRect;
	//dst draw area after rotation
	private RectF rotatedRect;
	
	//record scale
	private float scale;
	//record rotate angle
	private int rotateAngle;
	
	/**
	 * updateRotatedRect reuses this matrix and resets it first, so rotations from earlier frames
	 * do not pile up.
	 */
	private Matrix matrix = new Matrix();
	
	public RotateImageView(Context context) {
		super(context);
		initViews(context);
	}
	
	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	private void initViews(Context context){
		rotatedRect = new RectF();

		srcRect = new Rect();
		dstRect = new RectF();
		viewRect = new Rect();
		borderPaint = PaintFactory.createBorderPaint();
		imageRect = new RectF();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if(bitmap == null){
			return;
		}
		
		viewRect.set(0, 0, getWidth(), getHeight());
		
		updateRotatedRect();
		
		// Only the width is checked. For example, rotated bounds 1500 wide in a 1000-wide view
		// give a scale of about 0.667, while any narrower bounds draw at scale 1.
		scale = 1.0f;
		if(rotatedRect.width() > getWidth()){
			scale = getWidth() / rotatedRect.width();
		}
		
		canvas.save();
		canvas.scale(scale, scale, canvas.getWidth()>>1, canvas.getHeight()>>1);
		// The border is drawn before canvas.rotate because rotatedRect already holds rotated
		// coordinates. The bitmap goes into the unrotated dstRect afterwards, so the canvas
		// rotation turns it into place.
		canvas.drawRect(rotatedRect, borderPaint);
		canvas.rotate(rotateAngle, canvas.getWidth()>>1, canvas.getHeight()>>1);
		canvas.drawBitmap(bitmap, srcRect, dstRect, null);	
		canvas.restore();
	}
	
	/**
	 * mapRect stores the axis-aligned bounds of the turned rectangle. For example, a 400x200
	 * dstRect centred in the view and turned 90 degrees becomes 200x400.
	 */
	private void updateRotatedRect(){
		rotatedRect.set(dstRect);
		matrix.reset();
		int x = getWidth() >> 1;
		int y = getHeight() >> 1;
		matrix.postRotate(rotateAngle, x, y);
		matrix.mapRect(rotatedRect);
	}
	
	/**
	 * Maps imageRect in place about its own centre and returns that same object, so each call
	 * starts from the previous call's result.
	 */
	public RectF getImageNewRect() {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateAngle, imageRect.centerX(), imageRect.centerY());
		matrix.mapRect(imageRect);
		return imageRect;
	}

	public synchronized float getScale() {
		return scale;
	}
	
	public synchronized int getRotateAngle(){
		return rotateAngle;
	}


}
