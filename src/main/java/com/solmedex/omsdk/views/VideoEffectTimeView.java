/*
 * Draws a timeline strip for video effects: a translucent background fills the frame, and each
 * effect block becomes a child view placed by its start and end in proportion to duration. Every
 * setter calls rebuildViews, which throws away all children and builds them again from the stored
 * list. The block at selectedIndex gets a green background at full alpha and is added last so it
 * draws on top. A size change posts one more rebuild so the blocks use the new width.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoEffectDraftModel;

import java.util.ArrayList;
import java.util.List;

public class VideoEffectTimeView extends FrameLayout {
	private Context context;
	/**
	 * Same time units as block start and end. It is the divisor in createBlockView, so it must not
	 * be zero while blocks exist.
	 */
	private int duration = 100;

	/**
	 * setBlocks copies the caller's entries into this list, but getBlocksList hands out the list
	 * itself, so outside edits show up on the next rebuild.
	 */
	private List<VideoEffectDraftModel> blocks = new ArrayList<VideoEffectDraftModel>();

	private int normalColor = Color.parseColor("#ffffff");
	private float blockAlpha = 0.35f;

	private int blockColor = Color.parseColor("#ffffff");
	private float bgAlpha = 0.2f;

	private int highlightColor = Color.parseColor("#55be50");
	private float selectedAlpha = 1.0f;

	/**
	 * -1, or any index outside the list, leaves every block unselected.
	 */
	private int selectedIndex = -1;

	/**
	 * When true, a rebuild draws only the background.
	 */
	private boolean hidden = false;

	public VideoEffectTimeView(Context context) {
		super(context);
		this.context = context;
	}

	public VideoEffectTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public VideoEffectTimeView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public void setDuration(int duration) {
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

	public void setBlocks(List<VideoEffectDraftModel> blocks) {
		// A null list keeps the current blocks; an empty list clears them.
		if (blocks == null)
			return;

		this.blocks.clear();
		this.blocks.addAll(blocks);

		rebuildViews();
	}

	public List<VideoEffectDraftModel> getBlocksList() {
		return blocks;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		rebuildViews();
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		rebuildViews();
	}

	private void rebuildViews() {
		// No child is reused, so each setter call costs a full rebuild of all block views.
		removeAllViews();

		addView(getBgView());

		if(hidden) return;

		int lowLimit = blocks.size();
		List<VideoEffectDraftModel> needAddToParent = new ArrayList<VideoEffectDraftModel>();
		for (Integer i = 0; i < lowLimit; i++) {
			needAddToParent.add(blocks.get(i));
		}

		View selectedV = null;
		for (int i = 0, size = needAddToParent.size(); i < size; i++) {
			VideoEffectDraftModel block = needAddToParent.get(i);
			View v = this.createBlockView(block);
			// The selected block is held back here instead of being added in list order.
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

	private View createBlockView(VideoEffectDraftModel block) {
		// Before the first measure this is 0, so every block gets zero width until onSizeChanged
		// builds them again.
		int w = this.getMeasuredWidth();
		// Example: width 600, duration 100, start 20 and end 50 give width 180 and left 120.
		int width = (Integer.valueOf(block.end).intValue() - Integer.valueOf(block.start).intValue()) * w / duration;
		int left = Integer.valueOf(block.start).intValue() * w / duration;

		View v = new View(this.context);
		// Example: start 90 and end 120 give left 540 and width 180; since 720 >= 600, the width
		// is cut to 60.
		if(left + width >= w) {
			//width + left 不能超出控件宽度
			width = w - left;
		}
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
		v.setBackgroundResource(R.drawable.om_bg_progress_block);
		// A negative left is drawn from 0, but its width is not shortened to match.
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
