/*
 * Shows every effect model in a four-column grid and returns the one the user picked. Tapping an
 * item only records it, and done sends it back as "data" with RESULT_OK, which the caller's
 * request 1 handler turns into an edit.
 */
package com.solmedex.omsdk.modules.videomovie.effect;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.draft.VideoEffectDraftModel;
import com.solmedex.omsdk.modules.videomovie.adapter.EffectChoseAdapter;

public class VideoEffectChoseActivity extends BaseActivity {
	RecyclerView recyclerView;
	/**
	 * The last tapped effect; a later tap replaces it, and it stays null until the first tap.
	 */
	private VideoEffectDraftModel selectedModel;
	private EffectChoseAdapter adapter;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tv_done) {
				// Done with nothing picked shows a toast and keeps the screen open.
				if (selectedModel == null) {
					ToastUtils.showShortToast(VideoEffectChoseActivity.this, "请选择特效");
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("data", selectedModel);
				setResult(RESULT_OK, intent);
				finish();
			} else if (id == R.id.lly_exit) {
				finish();
			} 
		}
	};
	
	@Override
	public int getLayoutId() {
		return R.layout.om_activity_chose_effect;
	}
	
	@Override
	public void initView() {
		recyclerView = (RecyclerView) findViewById(R.id.rlv_effect);
		findViewById(R.id.tv_done).setOnClickListener(clickListener);
		findViewById(R.id.lly_exit).setOnClickListener(clickListener);
		
		adapter = new EffectChoseAdapter(this);
		adapter.setEffects(VideoEffectDraftModel.getAllEffectDraftModel());
		int spaceSize = getResources().getDimensionPixelSize(R.dimen.text_margin);
		GridLayoutManager layoutManager = new GridLayoutManager(this,4);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// Every grid cell gets the text_margin dimension as its top spacing.
		recyclerView.addItemDecoration(new TopSpaceDecoration(spaceSize));
		recyclerView.setAdapter(adapter);
		adapter.setListener(new EffectChoseAdapter.OnEffectChoseListener() {
			@Override
			public void onEffectClick(View view, int position, VideoEffectDraftModel effectModel) {
				selectedModel = effectModel;
			}
		});
	}
	
	/**
	 * Sets the same top offset on every cell and keeps the other sides as the superclass set them.
	 */
	public class TopSpaceDecoration extends RecyclerView.ItemDecoration {
		  private int topOffset;
		  public TopSpaceDecoration(int offset) {
		    topOffset = offset;
		  }
		  @Override
		  public void getItemOffsets(Rect rect, int i, RecyclerView recyclerView) {
		    super.getItemOffsets(rect, i, recyclerView);
		    rect.top = topOffset;
		  }
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
}
