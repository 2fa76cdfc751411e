/*
 * Draws a strip of voice-over blocks. setVoiceOvers copies the recordings, then rebuildViews
 * replaces all children with a faint full-size background and one block per recording. Each
 * block's left margin and width come from its start and end, scaled by the measured width over
 * duration. rebuildViews reads duration only when it runs, so setDuration has to come before
 * setVoiceOvers to take effect.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoVoiceOverDraftModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The same block timeline as the sticker view, for voice-overs: each recording is a block from its
 * start to its end, scaled by duration over the width.
 */
public class VideoVoiceOverTimeView extends FrameLayout {
	private int duration = 100;
	private final List<VideoVoiceOverDraftModel> blocks = new ArrayList<VideoVoiceOverDraftModel>();

	public VideoVoiceOverTimeView(Context context) {
		super(context);
	}

	public VideoVoiceOverTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(int duration, int startTime, int endTime) {
		this.duration = duration;
	}

	public void setVoiceOvers(List<VideoVoiceOverDraftModel> voiceOvers) {
		if (voiceOvers == null)
			return;
		blocks.clear();
		blocks.addAll(voiceOvers);
		// Before layout the measured width is 0 and every block would be zero wide, so a second
		// rebuild is posted to run after measurement; the immediate rebuild below still runs.
		if (getMeasuredWidth() == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					rebuildViews();
				}
			});
		}
		rebuildViews();
	}

	private void rebuildViews() {
		removeAllViews();
		View bg = new View(getContext());
		bg.setAlpha(0.2f);
		bg.setBackgroundResource(R.drawable.om_bg_progress_normal);
		addView(bg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int w = getMeasuredWidth();
		for (VideoVoiceOverDraftModel block : blocks) {
			int start = Integer.valueOf(block.start), end = Integer.valueOf(block.end);
			// E.g. duration 100, width 500, start 20, end 50: left = 20*500/100 = 100 and width =
			// min(500-100, 30*500/100) = 150; the min keeps a block from running past the right
			// edge.
			int left = Math.max(0, start * w / duration);
			int width = Math.min(w - left, (end - start) * w / duration);
			View v = new View(getContext());
			v.setBackgroundResource(R.drawable.om_bg_progress_block);
			v.setAlpha(0.35f);
			LayoutParams param = new LayoutParams(width, LayoutParams.MATCH_PARENT);
			param.setMargins(left, 0, 0, 0);
			addView(v, param);
		}
	}
}
