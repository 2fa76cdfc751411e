/*
 * Draws a timeline strip for stickers: a dimmed full-size background, with one translucent child
 * per sticker block placed by its start and end relative to duration. The stored block list is the
 * only model, and setDuration, setBlocks, setSelectedIndex, setHidden and size changes all call
 * rebuildViews, which recreates every child. The block at selectedIndex is given a green
 * background and full alpha and is added after the rest so it sits on top.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;

import java.util.ArrayList;
import java.util.List;

public class VideoStickerTimeView extends FrameLayout {
	private Context context;
	/**
	 * Divides block times in createBlockView, so it must be non-zero while any block is present.
	 * The default is 100.
	 */
	private int duration = 100;

	/**
	 * Filled by copying in setBlocks. getBlocksList returns this same instance, not a copy.
	 */
	private List<VideoStickerDraftModel> blocks = new ArrayList<VideoStickerDraftModel>();

	private int normalColor = Color.parseColor("#ffffff");
	private float blockAlpha = 0.35f;

	private int blockColor = Color.parseColor("#ffffff");
	private float bgAlpha = 0.2f;

	private int highlightColor = Color.parseColor("#55be50");
	private float selectedAlpha = 1.0f;

	private int selectedIndex = -1;

	private boolean hidden = false;

	public VideoStickerTimeView(Context context) {
		super(context);
		this.context = context;
	}

	public VideoStickerTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public VideoStickerTimeView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	/**
	 * Only the duration argument is stored. The strip is rebuilt at once.
	 */
	public void setDuration(int duration, int startTime, int endTime) {
		this.duration = duration;
		rebuildViews();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Blocks set before the first measure were built at zero width, so they are built again
		// at the new width once this layout pass is over.
		post(new Runnable() {
			@Override
			public void run() {
				rebuildViews();
			}
		});
	}

	public void setBlocks(List<VideoStickerDraftModel> blocks) {
		// Null is ignored and the current blocks stay. Passing an empty list removes them.
		if (blocks == null)
			return;

		this.blocks.clear();
		this.blocks.addAll(blocks);

		rebuildViews();
	}

	public List<VideoStickerDraftModel> getBlocksList() {
		return blocks;
	}

	/**
	 * Any value that matches no list index, such as the default -1, highlights nothing.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		rebuildViews();
	}

	/**
	 * Hiding keeps the background child and drops every block view.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		rebuildViews();
	}

	private void rebuildViews() {
		removeAllViews();

		addView(getBgView());

		if(hidden) return;

		int lowLimit = blocks.size();
		List<VideoStickerDraftModel> needAddToParent = new ArrayList<VideoStickerDraftModel>();
		for (Integer i = 0; i < lowLimit; i++) {
			needAddToParent.add(blocks.get(i));
		}

		View selectedV = null;
		for (int i = 0, size = needAddToParent.size(); i < size; i++) {
			VideoStickerDraftModel block = needAddToParent.get(i);
			View v = this.createBlockView(block);
			// The selected view is kept aside here and added only after the loop.
			if(i == selectedIndex) {
				v.setBackgroundResource(R.drawable.om_bg_progress_green_p);
				v.setAlpha(selectedAlpha);

				selectedV = v;
			} else {
				addView(v);
			}
		}

		// 选中的块最后添加，显示在最上层
		if(selectedV != null) {
			addView(selectedV);
		}

		invalidate();
	}

	private View createBlockView(VideoStickerDraftModel block) {
		// The measured width is 0 before layout, so calls made then give zero-width blocks until
		// onSizeChanged builds them again.
		int w = this.getMeasuredWidth();
		// Example: measured width 500, duration 100, start 10 and end 30 give width 100 and left
		// 50.
		int width = (Integer.valueOf(block.end).intValue() - Integer.valueOf(block.start).intValue()) * w / duration;
		int left = Integer.valueOf(block.start).intValue() * w / duration;

		View v = new View(this.context);
		// Example: start 80 and end 110 give left 400 and width 150; since 550 >= 500, the width
		// becomes 100.
		if(left + width >= w) {
			//width + left 不能超出控件宽度
			width = w - left;
		}
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
		v.setBackgroundResource(R.drawable.om_bg_progress_block);
		// The margin is clamped at 0 for negative starts, while the width still comes from the
		// full span.
		param.setMargins(left < 0 ? 0 : left, 0, 0, 0);
		v.setLayoutParams(param);
		v.setAlpha(blockAlpha);

		return v;
	}

	private View getBgView() {
		View v = new View(context);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		v.setAlpha(bgAlpha);
		v.setBackgroundResource(R.drawable.om_bg_progress_normal);

		v.setLayoutParams(param);

		return v;
	}

}
