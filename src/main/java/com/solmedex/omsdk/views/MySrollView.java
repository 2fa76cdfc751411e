/*
 * A plain ScrollView with the standard constructors and a setter that stores an
 * OnScrollBottomListener in a private field. The listener interface declares no methods.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MySrollView extends ScrollView {
	public MySrollView(Context context) {
		super(context);
	}
	
	public MySrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MySrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Passing null clears the stored listener.
	 */
	public void setOnScrollBottomListener(OnScrollBottomListener listener){
		this.scrollBottomListener = listener;
	}
	private OnScrollBottomListener scrollBottomListener;
	
	public interface OnScrollBottomListener{
	}
}
