/*
 * A range seek bar that inflates a music-specific layout and shows the left and right progress as
 * two fixed time labels instead of a popup. Each label moves by its left padding to follow its
 * thumb. Dismissing does nothing, so the labels stay visible after dragging ends.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.VideoUtils;

public class MusicRangeSeekBar extends MyRangeSeekBar {

	private TextView leftTimeView;
	private TextView rightTimeView;

	public MusicRangeSeekBar(Context context) {
		super(context);
	}

	public MusicRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initViews() {
		// This runs from the superclass constructor. The label assignments survive only because
		// leftTimeView and rightTimeView have no initializers that would run afterwards.
		View root = LayoutInflater.from(context).inflate(R.layout.music_range_seekbar, null);
		backgroundView = (ImageView) root.findViewById(R.id.bg);
		focusView = (ImageView) root.findViewById(R.id.focus);
		leftTimeView=(TextView) root.findViewById(R.id.tv_left);
		rightTimeView=(TextView) root.findViewById(R.id.tv_right);
		leftSeekBar = (SeekBar) root.findViewById(R.id.seekbar_left);
		rightSeekBar = (SeekBar) root.findViewById(R.id.seekbar_right);
		playSeekBar = (SeekBar) root.findViewById(R.id.seekbar_play);
		leftSeekBar.setOnSeekBarChangeListener(leftSeekBarListener);
		rightSeekBar.setOnSeekBarChangeListener(rightSeekBarListener);
		addView(root);
		resetRange();
	}

	@Override
	public void setCusor(int startProgress, int endProgress) {
		super.setCusor(startProgress, endProgress);
		// Refreshes both labels explicitly, because the seek bar listeners run only when a
		// progress value actually changes.
		showPopup(leftSeekBar);
		showPopup(rightSeekBar);
	}

	@Override
	public void dismissPopup() {

	}
	@Override
	public void showPopup(SeekBar seekBar) {
		// Clamped to 0 through (background width - 15dp). Example: at density 3, a thumb at 10 px
		// gives 10 - 45 = -35, which becomes 0.
		int textX=getThumbPosition(seekBar)-dpToPx(context,15);
		if(textX<0){
			textX=0;
		}
		if(textX>backgroundView.getWidth()-dpToPx(context,15)){
			textX=backgroundView.getWidth()-dpToPx(context,15);
		}
		// Calls for any other seek bar, such as the play bar, format the text but update no label.
		String text = VideoUtils.getVideoDurationTextNoSS(seekBar.getProgress());
		if(seekBar==leftSeekBar){
			leftTimeView.setText(text);
			leftTimeView.setPadding(textX,0,0,0);
		}else if(seekBar==rightSeekBar){
			rightTimeView.setText(text);
			rightTimeView.setPadding(textX,0,0,0);
		}
	}
}
