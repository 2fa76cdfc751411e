/*
 * A MovableView that also paints a fixed TextView reading "Hello World", red, at 30 sp. The
 * TextView is never attached to a window, so the constructor measures it unconstrained and lays it
 * out at the origin; drawMovables then paints it over the movables at the canvas's top-left.
 */
package com.solmedex.yytext.movable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MovableTextView extends MovableView {

	private TextView mTextView;

	public MovableTextView(Context context) {
		this(context, null);
	}

	public MovableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MovableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextView = new TextView(context);
		mTextView.setText("Hello World");
		mTextView.setTextSize(30);
		mTextView.setTextColor(Color.RED);
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mTextView.measure(spec, spec);
		mTextView.layout(0, 0, mTextView.getMeasuredWidth(), mTextView.getMeasuredHeight());
	}

	@Override
	protected void drawMovables(Canvas canvas) {
		super.drawMovables(canvas);
		mTextView.draw(canvas);
	}

}
