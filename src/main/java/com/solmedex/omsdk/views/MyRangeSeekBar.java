/*
 * A FrameLayout range selector made from two overlapping SeekBars (start and end) and a
 * play-position SeekBar, all sharing max = duration. dispatchTouchEvent sends each gesture to the
 * thumb nearest the touch. The listeners keep the two thumbs more than minRange apart, stretch
 * focusView between the thumbs, notify RangeSeekBarCallBack and show a time popup. setDuration
 * resets every position, so call it before setting the cursors.
 */
package com.solmedex.omsdk.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.VideoUtils;

public class MyRangeSeekBar extends FrameLayout {
	protected ImageView backgroundView;
	protected ImageView focusView;
	protected SeekBar leftSeekBar;
	protected SeekBar rightSeekBar;
	protected SeekBar playSeekBar;
	protected RangeSeekBarCallBack callBack;
	protected Activity  activity;
	protected  PopupWindow  popupWindow ;
	protected Context  context;
	private SeekBar touchTarget;

	protected int  duration=100;
	protected int  minRange=3000;
	protected SeekBar.OnSeekBarChangeListener leftSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// At or below the gap, left is pulled back to right - minRange. Example: right 10000,
			// left dragged to 8000, so left becomes 7000. That setProgress re-enters this
			// listener, so the callback can fire twice for one move.
			if (rightSeekBar.getProgress() - leftSeekBar.getProgress() <= minRange) {
				leftSeekBar.setProgress(rightSeekBar.getProgress() - minRange);
			}
			updateFocusPosition();
			if (callBack != null) {
				callBack.onLeftProgressChanged(leftSeekBar.getProgress(), seekBar);
			}
			showPopup(seekBar);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (callBack != null) {
				callBack.onLeftStopTracking(leftSeekBar.getProgress());
			}
			// Hides the popup once dragging ends, after the final position has been reported.
			dismissPopup();
		}
	};
	protected SeekBar.OnSeekBarChangeListener rightSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (rightSeekBar.getProgress() - leftSeekBar.getProgress() <= minRange) {
				rightSeekBar.setProgress(leftSeekBar.getProgress() + minRange);
			}

			updateFocusPosition();
			if (callBack != null) {
				callBack.onRightProgressChanged(rightSeekBar.getProgress(), seekBar);
			}
			showPopup(seekBar);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (callBack != null) {
				callBack.onRightStopTracking(rightSeekBar.getProgress());
			}
			dismissPopup();
		}
	};

	public MyRangeSeekBar(Context context) {
		super(context);
		// The context must be set before initViews, which inflates with it. Subclasses that
		// override initViews run before their own field initializers.
		this.context=context;
		initViews();
	}

	public MyRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initViews();
	}

	public MyRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
		initViews();
	}

	public void setActivity(Activity  activity) {
		this.activity = activity;
	}

	public void setDuration(int duration){
		this.duration=duration;
		// Example: a duration of 60000 puts the start at 0, the end at 60000 and the play position
		// at 30000.
		resetRange();
	}

	public int getDuration(){
		return this.duration;
	}

	public void setCusor(int startProgress, int endProgress) {
		// The order avoids clamping against the old thumb. Going from 0..5000 to 8000..12000 by
		// setting the left thumb first would force it back to 2000, so the right thumb moves
		// first. Going from 8000..12000 to 1000..4000 needs the left thumb first.
		if (endProgress > rightSeekBar.getProgress()) {
			rightSeekBar.setProgress(endProgress);
			leftSeekBar.setProgress(startProgress);
		} else {
			leftSeekBar.setProgress(startProgress);
			rightSeekBar.setProgress(endProgress);
		}
		updateFocusPosition();
	}

	public void setLeftCusor(int view) {
		// Still subject to the minRange clamp in the listener.
		leftSeekBar.setProgress(view);
		updateFocusPosition();
	}

	public void setRightCursor(int view){
		rightSeekBar.setProgress(view);
		updateFocusPosition();
	}

	protected void resetRange() {
		// The max values are set before the progress values, so the new positions are not clipped
		// by the old max.
		leftSeekBar.setMax(duration);
		rightSeekBar.setMax(duration);
		playSeekBar.setMax(duration);
		leftSeekBar.setProgress(0);
		playSeekBar.setProgress(duration / 2);
		rightSeekBar.setProgress(duration);
	}

	protected void initViews() {
		View root = LayoutInflater.from(context).inflate(R.layout.om_range_seekbar, null);
		backgroundView = (ImageView) root.findViewById(R.id.bg);
		focusView = (ImageView) root.findViewById(R.id.focus);
		leftSeekBar = (SeekBar) root.findViewById(R.id.seekbar_left);
		rightSeekBar = (SeekBar) root.findViewById(R.id.seekbar_right);
		playSeekBar = (SeekBar) root.findViewById(R.id.seekbar_play);
		leftSeekBar.setOnSeekBarChangeListener(leftSeekBarListener);
		rightSeekBar.setOnSeekBarChangeListener(rightSeekBarListener);
		addView(root);
		resetRange();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Thumb positions depend on view widths, which are 0 until layout, so the focus view is
		// placed again here.
		updateFocusPosition();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int leftThumbPos = getThumbPosition(leftSeekBar);
		int rightThumbPos = getThumbPosition(rightSeekBar);
		float x = event.getX();
		// 把事件交给离触点较近的那个滑块
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN || touchTarget == null) {
			// The choice is made once per gesture on ACTION_DOWN, and ties go to the left thumb.
			// Later moves keep the same target even after crossing the other thumb.
			if (Math.abs(x - leftThumbPos) > Math.abs(x - rightThumbPos)) {
				touchTarget = rightSeekBar;
			} else {
				touchTarget = leftSeekBar;
			}
		}
		touchTarget.dispatchTouchEvent(event);
		LogUtil.e("dispatchTouchEvent", "dispatchTouchEvent:x:" + event.getX() + ";y:" + event.getY() + ";leftThumbPos:" + leftThumbPos
				+ ";rightThumbPos:" + rightThumbPos);
		// Every event is consumed here, so the play SeekBar gets no touches through this path.
		return true;
	}

	public int getStartProgress() {
		return leftSeekBar.getProgress();
	}

	public int getEndProgress() {
		return rightSeekBar.getProgress();
	}

	public void setPlayProgress(int progress) {
		if (progress > playSeekBar.getMax()) {
			progress = playSeekBar.getMax();
		}

		playSeekBar.setProgress(progress);
	}
	public void  setPlaySeekBarVisable(boolean show){
        if(show){
            playSeekBar.setVisibility(VISIBLE);
        }else{
            playSeekBar.setVisibility(INVISIBLE);
        }
    }

	public int getSelectedRange() {
		return rightSeekBar.getProgress() - leftSeekBar.getProgress();
	}

	public int getThumbPosition(SeekBar targetSeekBar) {
		int w = targetSeekBar.getWidth();
		int paddingLeft = targetSeekBar.getPaddingLeft();
		int paddingRight = targetSeekBar.getPaddingRight();
		int max = targetSeekBar.getMax();

		// The long cast stops width * progress from overflowing int. Max must be nonzero. Example:
		// width 1000, padding 20/20, progress 30000 of 60000 gives 20 + 960 / 2 = 500.
		return paddingLeft + (int) ((long) (w - paddingLeft - paddingRight) * targetSeekBar.getProgress() / max);
	}



	public void updateFocusPosition() {
		int w = backgroundView.getWidth();
		int left = getThumbPosition(leftSeekBar);
		// The right edge of the focus view follows the right thumb, pushed 36dp to the right and
		// clamped at 0.
		int focusRight = w - getThumbPosition(rightSeekBar)+dpToPx(context, 36);
		if(focusRight<0){
			focusRight=0;
		}

		LogUtil.e("notifyFocusBg", "notifyFocusBg:"+focusRight+";px2dp:"+pxToDp(context,48));
		FrameLayout.LayoutParams offsetLayoutParams = (FrameLayout.LayoutParams) focusView.getLayoutParams();
		// Returning early matters because setLayoutParams requests a layout, and onLayout calls
		// this method again.
		if (offsetLayoutParams.leftMargin == left && offsetLayoutParams.rightMargin == focusRight) {
			return;
		}
		offsetLayoutParams.setMargins(left, 0, focusRight, 0);
		focusView.setLayoutParams(offsetLayoutParams);
	}

	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. Example: 15dp at density 2.75 gives 41.25 + 0.5,
		// which becomes 41.
		return (int) (dpValue * scale + 0.5f);
	}

	public int pxToDp(Context context,float pxValue){
		final float  scale=context.getResources().getDisplayMetrics().density;
		return (int)(pxValue/scale+0.5f);
	}


	public void setOnMyRangeSeekBarCallBack(RangeSeekBarCallBack callBack) {
		this.callBack = callBack;
	}


	public void dismissPopup(){
		if(popupWindow!=null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public  void  showPopup(SeekBar seekBar){

	   // No popup is shown until setActivity has been called, or while that activity is the task
	   // root.
	   if(activity==null || activity.isTaskRoot()){
		   return;
	   }
		String text="";
		// The hint shows only when the gap equals minRange exactly; otherwise the text is the
		// formatted progress of the seek bar that moved.
		if(getSelectedRange()==minRange){
			text="时间需≥3s";
		}else {
			text = VideoUtils.getVideoDurationText(seekBar.getProgress());
		}
		if(popupWindow!=null  && popupWindow.isShowing()){
			// The tag set at creation is how the shown popup's TextView is found again to update
			// its text and position.
			TextView tv=(TextView)popupWindow.getContentView().findViewWithTag("mPopupWindow");
			tv.setText(text);
			popupWindow.update(seekBar,getThumbPosition(seekBar)-dpToPx(context,25),-dpToPx(context,75),-1,-1);
		}else{
			TextView tv=new TextView(context);
			tv.setTextSize(14);
			tv.setTextColor(Color.parseColor("#ffffff"));
			tv.setText(text);
			tv.setTag("mPopupWindow");
			popupWindow=new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// A background drawable lets taps outside dismiss the popup on older Android versions.
			// The popup sits 25dp left of the thumb and 75dp above the seek bar's bottom edge.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAsDropDown(seekBar,getThumbPosition(seekBar)-dpToPx(context,25),-dpToPx(context,75));
		}
	}


	public interface  RangeSeekBarCallBack{
		public void onLeftStopTracking(int progress);
		public  void onLeftProgressChanged(int progress, SeekBar seekBar);
		public void onRightStopTracking(int progress);
		public void onRightProgressChanged(int progress, SeekBar seekBar);
	}
}
