/*
 * Lets the user review, add, select and edit the video effects of a draft while previewing it in a
 * YyPlayer, and returns the edited draft to its caller. The draft is held by a DraftHolderImpl,
 * and the list adapter, the time view blocks and the player are each refreshed from it whenever it
 * changes. Adding runs in two steps: the chooser (request 1) returns an effect model, which goes
 * on to the editor (request 2), whose returned draft replaces the held one.
 */
package com.solmedex.omsdk.modules.videomovie.effect;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoEffectDraftModel;
import com.solmedex.omsdk.modules.videomovie.adapter.EffectEditAdapter;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.VideoEffectTimeView;
import com.solmedex.omsdk.views.player.YyPlayer;

import java.util.ArrayList;
import java.util.List;

public class VideoEffectActivity extends BaseVideoActivity implements EditHost {
	RecyclerView subtitleList;
	Button playButton;
	SeekBar subtitleSeekBar;
	VideoEffectTimeView timeView;
	TextView subtitleText;
	LinearLayout addLayout;
	View tipView;
	TextView cursorTimeText;
	TextView totalTimeText;
	TextView tipsAddedText;

	private DraftHolder presenter;
	private EffectEditAdapter listAdapter;
	
	/**
	 * Done returns the whole draft as "data" with RESULT_OK, exit finishes with Android's default
	 * RESULT_CANCELED, and tapping the background switches to subtitle mode.
	 */
	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ll_add) {
				Intent intent = new Intent(VideoEffectActivity.this, VideoEffectChoseActivity.class);

				startActivityForResult(intent, 1);
			} else if (id == R.id.tv_done) {
				Intent intent = new Intent();
				intent.putExtra("data", presenter.getDraft());
				setResult(RESULT_OK, intent);
				finish();
			} else if (id == R.id.lly_exit) {
				finish();
			} else if (id == R.id.view_bg) {
				showSubtitleMode();
			}
		}
	};
	/**
	 * Last position seeked to from a drag; for example, moving from 4000 to 4800 does nothing,
	 * while moving to 5200 seeks and becomes the new reference.
	 */
	int lastProgress = 0;
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// On release the bar's final position goes to the player, including a last movement
			// that stayed under the threshold.
			videoPlayer.stopSeek(seekBar.getProgress());
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			videoPlayer.startSeek();
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			LogUtil.d("=====onProgressChanged");
			// only seek once the bar has moved more than a second
			if (Math.abs(progress - lastProgress) > 1000) {
				videoPlayer.seekToPosition(progress);
				lastProgress = progress;
				cursorTimeText.setText(TimeFormatter.formatShortTime(progress));
			}
		}
	};
	private View.OnClickListener playClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Play is refused with a short toast until rendering is ready.
			if (!videoPlayer.isRenderReady()) {
				ToastUtils.showShortToast(getApplicationContext(),"亲，点太快了");
				return;
			}
			if (videoPlayer.isPlaying()) {
				pausePlayback();
			} else {
				
				// Play starts at the selected effect's start, parsed from its string, or else at
				// the bar position; with an effect at "3000" selected and the bar at 8000,
				// playback starts at 3000, and the selection is cleared first.
				VideoEffectDraftModel effect = listAdapter.getSelectedEffect();
				int start = subtitleSeekBar.getProgress();
				if (effect != null) {
					start = Integer.valueOf(effect.start);
				}
				showEffectAt(-1);
				playFrom(start);
			}
		}
	};
	
	
	private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
		@Override
		public void onPlayStart() {
			LogUtil.d("=====onStart");
			// The listener stays detached during playback so the bar updates below cannot trigger
			// seeks.
			subtitleSeekBar.setOnSeekBarChangeListener(null);
		}
		@Override
		public void onProgress(long progress) {
			LogUtil.d("=====onPlaying");
			if (null == subtitleSeekBar || null == cursorTimeText) {
				return;
			}
			// Setting the progress here would otherwise call onProgressChanged and seek the player
			// to where it already is.
			subtitleSeekBar.setOnSeekBarChangeListener(null);
			subtitleSeekBar.setProgress(Integer.valueOf("" + progress));
			cursorTimeText.setText(TimeFormatter.formatShortTime(progress));
		}
		@Override
		public void onPlayStopped() {
			LogUtil.d("=====onStop");
			// Restores the play image set by playFrom and reattaches the listener, so dragging
			// seeks only while stopped.
			playButton.setBackgroundResource(R.drawable.om_btn_play_green);
			subtitleSeekBar.setOnSeekBarChangeListener(seekBarListener);
		}
		@Override
		public void onPlayComplete() {
			// After the end, the bar and the player both go back to position 1.
			subtitleSeekBar.setProgress(1);
			videoPlayer.seekToPosition(1);
		}
	};
	
	
	private void bindViews() {
		subtitleList = (RecyclerView) findViewById(R.id.rlv_video_subtitle);
		videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
		playButton = (Button) findViewById(R.id.btn_play);
		subtitleSeekBar = (SeekBar) findViewById(R.id.sb_subtitle);
		timeView = (VideoEffectTimeView) findViewById(R.id.staus_bar);
		subtitleText = (TextView) findViewById(R.id.tv_subtitle);
		addLayout = (LinearLayout) findViewById(R.id.ll_add);
		tipView = findViewById(R.id.fl_tip);
		cursorTimeText = (TextView) findViewById(R.id.tv_cursor);
		totalTimeText = (TextView) findViewById(R.id.tv_total_time);
		tipsAddedText = (TextView) findViewById(R.id.tv_tips_added);
	}
	
	private void bindClickListeners() {
		findViewById(R.id.ll_add).setOnClickListener(toolbarClickListener);
		findViewById(R.id.tv_done).setOnClickListener(toolbarClickListener);
		findViewById(R.id.view_bg).setOnClickListener(toolbarClickListener);
		findViewById(R.id.lly_exit).setOnClickListener(toolbarClickListener);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.om_activity_video_effect_main;
	}

	@Override
	public void initView() {
		bindViews();
		bindClickListeners();
		this.tipsAddedText.setText("点击添加特效");
		DidianDraftModel animotionDraft = (DidianDraftModel) getIntent().getSerializableExtra(
				"draftData");
		// The holder must exist before the adapter listener or setupPlayer runs, because both read
		// the draft through it.
		presenter = new DraftHolderImpl(this, animotionDraft);
		subtitleSeekBar.setVisibility(View.INVISIBLE);
		listAdapter = new EffectEditAdapter(this);
		listAdapter.setListener(new EffectEditAdapter.EffectEditListener(){
			@Override
			public void onEffectsChanged(int position, List<VideoEffectDraftModel> effects) {
				// The adapter's list is copied, so the draft does not share it, and an empty
				// result brings the tip back.
				List<VideoEffectDraftModel> newEffects = new ArrayList<VideoEffectDraftModel>();
				newEffects.addAll(effects);
				if (newEffects.size() == 0) {
					showTip();
				}
				presenter.getDraft().effects = newEffects;
				// Only the selected effect can be deleted, so nothing stays selected.
				timeView.setSelectedIndex(-1);
				timeView.setBlocks(newEffects);
			}

			@Override
			public void onEffectSelected(int position, VideoEffectDraftModel model) {
				showEffectAt(position);
				cursorTimeText.setText(TimeFormatter.formatShortTime(Integer.valueOf(model.start)));
				pausePlayback();
				videoPlayer.seekToPosition(Integer.valueOf(model.start));
				videoPlayer.setSubtitleVisiable(false);
			}

			@Override
			public void onEffectEdit(int position, VideoEffectDraftModel model) {
				// Editing opens the editor under request 2 with the draft and the model, and the
				// result returns through onActivityResult like a new effect.
				Intent intent = new Intent(VideoEffectActivity.this, VideoEffectEditActivity.class);
				intent.putExtra("start", subtitleSeekBar.getProgress());
				intent.putExtra("draftData", presenter.getDraft());
				intent.putExtra("start", Integer.valueOf(model.start));
				intent.putExtra("end", Integer.valueOf(model.end));
				intent.putExtra("selectModel", model);
				startActivityForResult(intent, 2);
			}
		});
		getResources().getDimensionPixelSize(R.dimen.hot_space_6);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		subtitleList.setLayoutManager(layoutManager);
		subtitleList.addItemDecoration(new TopSpaceDecoration(0));
		subtitleList.setAdapter(listAdapter);
		
		if (presenter.isEmpty()) {
			showTip();
		} else {
			hideTip();
			listAdapter.setEffects(presenter.getDraft().getValidEffectList());
		}
		setupPlayer();
	}
	
	/**
	 * A position of -1 clears the selection in both the time view and the list, and every call
	 * hides the seek bar.
	 */
	public void showEffectAt(int position) {
		timeView.setHidden(false);
		timeView.setSelectedIndex(position);
		listAdapter.setSelectedPosition(position);
		this.subtitleSeekBar.setVisibility(View.INVISIBLE);
	}
	
	public void showTip() {
		tipView.setVisibility(View.VISIBLE);
	}
	
	public void hideTip() {
		tipView.setVisibility(View.GONE);
	}
	
	private void setupPlayer() {
		// Block and duration setup waits for the prepare callback, because the duration is unknown
		// until then.
		videoPlayer.setDidianDraftModel(presenter.getDraft(),1);
		videoPlayer.setOnYyPlayerListener(playerListener);
		playButton.setOnClickListener(playClickListener);
		subtitleSeekBar.setOnSeekBarChangeListener(seekBarListener);
		
		videoPlayer.setOnYyPlayerPrepareListener(new YyPlayer.PrepareListener() {
			@Override
			public void onPrepared3() {
				if (null == timeView) {
					return;
				}
				// The duration becomes both the bar's maximum and the time view's span, so both
				// use the player's positions.
				int duration = videoPlayer.getDuration();
				timeView.setDuration(duration);
				timeView.setBlocks(presenter.getDraft().getValidEffectList());
				subtitleSeekBar.setMax(duration);
				subtitleSeekBar.setProgress(0);
				totalTimeText.setText(TimeFormatter.formatShortTime(duration));
			}
		});
	}
	
	public void playFrom(int start) {
		// Any running playback is finished before restarting at start, and the stop image stays
		// until onPlayStopped.
		if (videoPlayer.isPlaying()) {
			pausePlayback();
		}
		videoPlayer.startPlayback(start);
		subtitleSeekBar.setVisibility(View.VISIBLE);
		playButton.setBackgroundResource(R.drawable.om_btn_stop_green);
		videoPlayer.setSubtitleVisiable(true);
	}
	
	public void pausePlayback() {
		// This only acts while playing, so repeated calls, as from onPause, do nothing once
		// stopped.
		if (videoPlayer.isPlaying()) {
			videoPlayer.finishPlayback();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen model goes straight to the editor, with the current bar position as its
		// start.
		if (1 == requestCode && resultCode == RESULT_OK) {
			Intent intent = new Intent(VideoEffectActivity.this, VideoEffectEditActivity.class);
			intent.putExtra("start", subtitleSeekBar.getProgress());
			intent.putExtra("draftData", presenter.getDraft());
			intent.putExtra("selectModel", data.getSerializableExtra("data"));
			startActivityForResult(intent, 2);
		} else if (2 == requestCode && resultCode == RESULT_OK) {
			// The returned draft reloads the player, list and time view, and the last valid effect
			// is selected, e.g. index 2 of three; with none, size minus one gives -1, meaning no
			// selection.
			DidianDraftModel draftData = (DidianDraftModel) data.getSerializableExtra("draft_data");
			presenter.setDraft(draftData);
			videoPlayer.setDidianDraftModel(draftData,1);
			hideTip();
			listAdapter.setEffects(draftData.getValidEffectList());
			listAdapter.setSelectedPosition(draftData.getValidEffectList().size()-1);
			timeView.setBlocks(draftData.getValidEffectList());
			timeView.setSelectedIndex(draftData.getValidEffectList().size()-1);
		}
	}
	
	@Override
	protected void onPause() {
		// Playback stops before the activity leaves the foreground.
		pausePlayback();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this, false);
	}
	
	public void showSubtitleMode() {
		// Subtitle mode means no selected effect, subtitles shown and the seek bar available.
		showEffectAt(-1);
		videoPlayer.setSubtitleVisiable(true);
		subtitleSeekBar.setVisibility(View.VISIBLE);
	}
	/**
	 * Sets the same top offset on every item, 0 here, and leaves the other sides as the superclass
	 * set them.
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
}
