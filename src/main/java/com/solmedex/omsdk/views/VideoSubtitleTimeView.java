/*
 * Draws a timeline strip for subtitles: one translucent child per subtitle block sits over a
 * dimmed background, scaled from block time to pixels by duration. rebuildViews removes and
 * recreates all children from the stored list, and the view at selectedIndex is made green, fully
 * opaque and added last so it stays on top. setBlocks, setSelectedIndex and each size change
 * trigger a rebuild; setDuration does not.
 */
package com.solmedex.omsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;

import java.util.ArrayList;
import java.util.List;

public class VideoSubtitleTimeView extends FrameLayout {
	private Context context;
	/**
	 * Divisor for block times in createBlockView; keep it non-zero whenever blocks are set.
	 */
	private int duration = 100;

	/**
	 * setBlocks copies entries into this list, and getBlocksList exposes the same list object to
	 * callers.
	 */
	private List<VideoSubtitleDraftModel> blocks = new ArrayList<VideoSubtitleDraftModel>();

	private int normalColor = Color.parseColor("#ffffff");
	private float blockAlpha = 0.35f;

	private int blockColor = Color.parseColor("#ffffff");
	private float bgAlpha = 0.2f;

	private int highlightColor = Color.parseColor("#55be50");
	private float selectedAlpha = 1.0f;

	private int selectedIndex = -1;

	private boolean hidden = false;

	public VideoSubtitleTimeView(Context context) {
		super(context);
		this.context = context;
	}

	public VideoSubtitleTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public VideoSubtitleTimeView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	/**
	 * Only stores the value. The new scale is applied at the next rebuild, so call this before
	 * setBlocks or setSelectedIndex.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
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

	public void setBlocks(List<VideoSubtitleDraftModel> blocks) {
		// Null leaves the existing blocks. An empty list empties the strip.
		if (blocks == null)
			return;

		this.blocks.clear();
		this.blocks.addAll(blocks);

		rebuildViews();
	}

	public List<VideoSubtitleDraftModel> getBlocksList() {
		return blocks;
	}

	/**
	 * An index outside the list, such as -1, leaves all blocks in the normal style.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		rebuildViews();
	}

	private void rebuildViews() {
		removeAllViews();

		addView(getBgView());

		if(hidden) return;

		int lowLimit = blocks.size();
		List<VideoSubtitleDraftModel> needAddToParent = new ArrayList<VideoSubtitleDraftModel>();
		for (Integer i = 0; i < lowLimit; i++) {
			needAddToParent.add(blocks.get(i));
		}

		View selectedV = null;
		for (int i = 0, size = needAddToParent.size(); i < size; i++) {
			VideoSubtitleDraftModel block = needAddToParent.get(i);
			View v = this.createBlockView(block);
			// The selected view swaps to the green drawable and is kept for adding after the
			// others.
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

	private View createBlockView(VideoSubtitleDraftModel block) {
		// The measured width is 0 until the first measure, which makes every block zero-width
		// until onSizeChanged builds them again.
		int w = this.getMeasuredWidth();
		// Example: measured width 800, duration 200, start 50 and end 100 give width 200 and left
		// 200.
		int width = (Integer.valueOf(block.end).intValue() - Integer.valueOf(block.start).intValue()) * w / duration;
		int left = Integer.valueOf(block.start).intValue() * w / duration;

		View v = new View(this.context);
		// Example: start 180 and end 220 give left 720 and width 160; since 880 >= 800, the width
		// is cut to 80.
		if(left + width >= w) {
			//width + left 不能超出控件宽度
			width = w - left;
		}
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
		v.setBackgroundResource(R.drawable.om_bg_progress_block);
		// Negative starts are drawn from the left edge, with the width left as computed.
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
