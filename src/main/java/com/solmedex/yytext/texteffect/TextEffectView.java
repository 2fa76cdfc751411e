/*
 * Hosts a single animated text effect in a plain View. setText builds the effect only once the
 * view has a size; if it is called earlier, it just stores the text and type, and onSizeChanged
 * replays it so positioning uses the real width and height. The effect is given this view as its
 * container, which it invalidates and posts to while animating, and onDraw hands it the canvas
 * with progress 0.
 */
package com.solmedex.yytext.texteffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.yytext.movable.MovableView;
import com.solmedex.yytext.texteffect.base.TextEffect;

public class TextEffectView extends View
{

	TextEffect mTextEffect;

	private boolean mHasSizeChanged = false;
	private boolean mHasInit = false;

	private String mText;
	private TextEffectType mType;

	public TextEffectView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TextEffectView(Context context)
	{
		super(context);
	}

	public TextEffectView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void setText(String text, TextEffectType textEffectType)
	{
		mText = text;
		mType = textEffectType;

		// Before the first layout getWidth and getHeight are 0, so building the effect here would
		// misplace the text.
		if(mHasSizeChanged)
		{
			if(mTextEffect != null)
			{
				mTextEffect.release();
			}
			mTextEffect = TextEffect.genEffectText(textEffectType);
			mTextEffect.init(text, ScreenUtils.spToPx(20.0F), getContext().getApplicationContext());
			if(textEffectType == TextEffectType.STROKE)
			{
				mTextEffect.setTextColor(Color.YELLOW);
			}
			else
			{
				mTextEffect.setTextColor(Color.WHITE);
			}
			// -1 repeats the animation indefinitely
			mTextEffect.setAnimateCount(-1);
			mTextEffect.setContainer(this);
			bottomText();
			invalidate();
			mTextEffect.animateText(mText);
			mHasInit = true;
		}
	}
	
	private void centerText()
	{
		if(mTextEffect != null)
		{
			mTextEffect.getMatrix().postTranslate(getWidth() / 2 - mTextEffect.getWidth() / 2  - MovableView.X_PADDING / 2, 
					getHeight() / 2 - mTextEffect.getHeight() / 2  - MovableView.Y_PADDING / 2);
		}
	}

	private void bottomText()
	{
		if(mTextEffect != null)
		{
			// Example: a 400 by 200 view and a 100 by 40 effect shift it by (150 - X_PADDING / 2,
			// 80), using integer division.
			mTextEffect.getMatrix().postTranslate(getWidth() / 2 - mTextEffect.getWidth() / 2  - MovableView.X_PADDING / 2, 
					getHeight() / 2 - mTextEffect.getHeight() / 2);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		Log.d("TextEffectView","onSizeChanged mHasSizeChanged:" + mHasSizeChanged);
		super.onSizeChanged(w, h, oldw, oldh);
		mHasSizeChanged = true;
		// mHasInit stops later resizes from rebuilding the effect.
		if(!mHasInit && mType != null)
		{
			setText(mText,mType);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(mTextEffect != null)
		{
			mTextEffect.draw(canvas,0);
		}
	}

	public void release()
	{
		Log.i("valueanimator","textEffectView release");
		// Valid only once setText has built an effect; mTextEffect is nulled below.
		mTextEffect.release();
		mTextEffect = null;
	}
}
