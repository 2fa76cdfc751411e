/*
 * A HorizontalScrollView that passes every scroll change to one optional HorizontalScrollListener
 * after the normal handling has run. The listener receives this view with the new and old scroll
 * offsets.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context) {
		super(context);
	}
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollViewListener!=null ){
			scrollViewListener.onScrollChanged(this,l,t,oldl,oldt);
		}
	}
	
	public void setScrollViewListener(HorizontalScrollListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	/**
	 * Package-private; null means scroll changes are not reported.
	 */
	HorizontalScrollListener  scrollViewListener;

}
