/*
 * Trims one video part of a didian draft and returns the updated draft to the caller as the
 * activity result. The draft and the part come from intent extras. The part plays on its own in
 * YyPlayer while the user drags the handles of MyRangeSeekBar. On done, a selection within one
 * second of the full length is copied into the draft folder in the background; any shorter
 * selection is cut with an ffmpeg stream copy. Both paths end in onCutSuccess, which rebases
 * stickers and voice-overs onto the trimmed timeline, refreshes the part, captures a thumbnail and
 * finishes with RESULT_OK.
 */
package com.solmedex.omsdk.modules.videomovie.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.models.draft.VideoVoiceOverDraftModel;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.MyRangeSeekBar;
import com.solmedex.omsdk.views.VerticalSeekBar;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.player.YyPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoCropActivity_Backup extends BaseVideoActivity {

	MyRangeSeekBar rangeSeekBar;
	TextView durationText;
	Button playButton;
	VerticalSeekBar volumeSeekBar;
	ImageView volumeIcon;
	TextView volumeText;
	private MDLoadingDialog loadingDialog;// 裁剪等待框
	private DidianDraftModel draftModel;
	private VideoPartDraftModel videoPart;
	/**
	 * Handles the background, volume, exit and done views; taps on the background are consumed and
	 * do nothing.
	 */
	private View.OnClickListener controlsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.view_bg) {
				// 背景点击不做处理
			} else if (id == R.id.iv_volume) {
				// The icon toggles the vertical volume bar, and the percent text stays visible in
				// both cases.
				if (volumeSeekBar.isShown()) {
					volumeSeekBar.setVisibility(View.GONE);
					volumeText.setVisibility(View.VISIBLE);
				} else {
					volumeSeekBar.setVisibility(View.VISIBLE);
					volumeText.setVisibility(View.VISIBLE);
					volumeText.setText(volumeSeekBar.getProgress() + "%");
				}
			} else if (id == R.id.lly_exit) {
				finish();
			} else if (id == R.id.tv_done) {
				// Playback is stopped and moved to the left handle before the canCut check, so a
				// rejected repeat tap still resets the player.
				long cutStartVal = rangeSeekBar.getStartProgress();
				long cutEndVal = rangeSeekBar.getEndProgress();
				pausePlayer();
				videoPlayer.seekToPosition(cutStartVal);
				// canCut blocks double taps. It is cleared before any work starts and set back to
				// true on every failure path. On success the activity finishes, so it stays false.
				if (!canCut) {
					ToastUtils.showShortToast(VideoCropActivity_Backup.this, "亲，点太快了，慢点");
					return;
				}
				canCut = false;
				long video_duration = cutEndVal - cutStartVal;
				// The selected length is converted from long to int by way of its decimal string.
				if (isOverDuration(Integer.valueOf(video_duration + ""))) {
					ToastUtils.showShortToast(VideoCropActivity_Backup.this, "视频总时长超过10分钟啦！");
					canCut = true;
					return;
				}
				
				// A selection within 1000 ms of the full duration counts as the whole video. For
				// example, with a duration of 30000 and a selection of 200 to 29500, 29300 + 1000
				// >= 30000, so the file is copied unchanged instead of cut.
				if (video_duration + 1000 >= rangeSeekBar.getDuration()) {
					//原样保存到草稿箱
					copyVideoToDraft();
					
				} else {
					// Start and length are passed as millisecond strings, and buildCropCommand
					// parses them back.
					String command = buildCropCommand(cutStartVal + "", video_duration + "");
					List<String> commands = new ArrayList<>();
					commands.add(command);
					showLoading("视频裁剪中");
					FFmpegUtil.executeBatchCommand(commands, new FFmpegUtil.ExecuteCommandListener() {
						@Override
						public void onDone(boolean success) {
							if (success) {
								// For a picked video, the unique output file becomes the URL of
								// the part and of the draft's first video. Otherwise the original
								// path is overwritten with the trimmed output and the temporary
								// file is removed.
								if (fromVideoPick) {
									videoPart.videoUrl = outputPath;
									draftModel.videos.get(0).videoUrl = outputPath;
								} else {
									FileUtils.deleteFile(videoPart.videoUrl);
									if (!FileUtils.copyFile(outputPath, videoPart.videoUrl)) {
										// Falls back to renaming when the copy reports failure.
										FileUtils.renameFile(outputPath, videoPart.videoUrl);
									}
									FileUtils.deleteFile(outputPath);
								}
								onCutSuccess();
							} else {
								canCut = true;
								dismissLoading();
								ToastUtils.showShortToast(VideoCropActivity_Backup.this, "数据处理失败");
							}
						}
						
						@Override
						public void onError(Exception e) {
							canCut = true;
							dismissLoading();
							ToastUtils.showShortToast(VideoCropActivity_Backup.this, "数据处理失败");
						}
					});
				}
			}
		}
	};
	/**
	 * Last scrub position kept by onScrubProgress; it moves only when the handle has travelled
	 * more than 85 ms.
	 */
	private int lastScrubPosition = 0;
	/**
	 * Shared output path. initView replaces it with a unique draft file for picked videos.
	 */
	private String outputPath = FilePathManager.sRootDirectoryPath + "/cut" + ".mp4";
	private boolean canCut = true;
	/**
	 * Set from the isFromVideoPick extra. It selects the output path, how the cut file is written
	 * back, and whether the 10-minute total limit applies.
	 */
	private boolean fromVideoPick = false;
	
	private View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Taps before rendering is ready only show a toast. Otherwise a tap pauses a playing
			// video, or starts playback again from the left handle.
			if (!videoPlayer.isRenderReady()) {
				ToastUtils.showShortToast(getApplicationContext(), "亲，点太快了");
			} else {
				if (videoPlayer.isPlaying()) {
					pausePlayer();
				} else {
					int startPos = rangeSeekBar.getStartProgress();
					seekPlayerTo(startPos);
				}
			}
			
		}
	};
	
	private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
		
		@Override
		public void onPlayStart() {
			LogUtil.d("=====onStart");
		}
		
		@Override
		public void onPlayStopped() {
			LogUtil.d("=====onStop");
			playButton.setBackgroundResource(R.drawable.om_btn_play_green);
		}
		
		@Override
		public void onProgress(long position) {
			LogUtil.d("=====onPlaying");
			int pos = Integer.valueOf(position + "");
			// Playback stops as soon as it reaches the right handle, so the preview never runs
			// past the selection.
			if (pos >= rangeSeekBar.getEndProgress()) {
				pausePlayer();
				return;
			}
			if (videoPlayer.isPlaying()) {
				rangeSeekBar.setPlaySeekBarVisable(true);
				// Clamps the progress marker into the selected range before drawing it.
				if (pos < rangeSeekBar.getStartProgress()) {
					rangeSeekBar.setPlayProgress(rangeSeekBar.getStartProgress());
				} else if (pos >= rangeSeekBar.getEndProgress()) {
					rangeSeekBar.setPlayProgress(rangeSeekBar.getEndProgress());
				} else {
					rangeSeekBar.setPlayProgress(pos);
				}
				// Shows the selected length followed by the current playback position.
				durationText.setText("视频时长  " + TimeFormatter.formatShortTime(rangeSeekBar.getSelectedRange()) + " / "
						+ TimeFormatter.formatShortTime(position));
			} else {
				rangeSeekBar.setPlaySeekBarVisable(false);
			}
			
		}
		
		@Override
		public void onPlayComplete() {
			rangeSeekBar.setPlaySeekBarVisable(false);
		}
	};
	
	private MyRangeSeekBar.RangeSeekBarCallBack rangeSeekBarListener = new MyRangeSeekBar.RangeSeekBarCallBack() {
		@Override
		public void onLeftProgressChanged(int leftProgress, SeekBar seekBar) {
			onScrubProgress(leftProgress);
			durationText.setText("视频时长  " + TimeFormatter.formatShortTime(rangeSeekBar.getSelectedRange()));
		}
		
		@Override
		public void onLeftStopTracking(int leftProgress) {
			seekPlayerTo(leftProgress);
		}
		
		@Override
		public void onRightProgressChanged(int rightProgress, SeekBar seekBar) {
			onScrubProgress(rightProgress);
			durationText.setText("视频时长  " + TimeFormatter.formatShortTime(rangeSeekBar.getSelectedRange()));
		}
		
		@Override
		public void onRightStopTracking(int rightProgress) {
			// After the right handle is released, the preview starts 3000 ms before it, clamped at
			// 0: releasing at 2000 plays from 0.
			int seekPos = rightProgress - 3000;
			if (seekPos < 0) {
				seekPos = 0;
			}
			seekPlayerTo(seekPos);
		}
	};
	
	/**
	 * Volume applies live while dragging. On release the icon switches to mute at 0 and the bar
	 * hides itself.
	 */
	private SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			volumeText.setText(seekBar.getProgress() + "%");
			// Progress is converted to a 0 to 1 gain, for example 80 becomes 0.8. onCutSuccess
			// later reads this gain back from the player into the part.
			videoPlayer.setMp4Volume(seekBar.getProgress() / 100f);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar.getProgress() == 0) {
				volumeIcon.setBackgroundResource(R.drawable.om_btn_silencer);
			} else {
				volumeIcon.setBackgroundResource(R.drawable.om_btn_volume);
			}
			videoPlayer.setMp4Volume(seekBar.getProgress() / 100f);
			volumeSeekBar.setVisibility(View.GONE);
		}
	};
	
	@Override
	public int getLayoutId() {
		return R.layout.om_activity_video_crop;
	}
	
	private void bindViews() {
		videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
		rangeSeekBar = (MyRangeSeekBar) findViewById(R.id.mrsb_crop);
		durationText = (TextView) findViewById(R.id.tv_video_duration);
		playButton = (Button) findViewById(R.id.btn_play);
		volumeSeekBar = (VerticalSeekBar) findViewById(R.id.volumeSeekBar);
		volumeIcon = (ImageView) findViewById(R.id.iv_volume);
		volumeText = (TextView) findViewById(R.id.tv_volume);
	}
	
	private void bindClickListeners() {
		findViewById(R.id.view_bg).setOnClickListener(controlsClickListener);
		findViewById(R.id.iv_volume).setOnClickListener(controlsClickListener);
		findViewById(R.id.lly_exit).setOnClickListener(controlsClickListener);
		findViewById(R.id.tv_done).setOnClickListener(controlsClickListener);
	}
	
	@Override
	public void initView() {
		// Creates the draft video folder before anything is copied or cut into it.
		File file = new File(FilePathManager.sDraftVideoPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		bindViews();
		bindClickListeners();
		
		// Requires the draftData and videoPart extras. The part is located inside the draft to
		// tell the player which segment to play.
		draftModel = (DidianDraftModel) this.getIntent().getSerializableExtra("draftData");
		videoPart = (VideoPartDraftModel) this.getIntent().getSerializableExtra("videoPart");
		fromVideoPick = getIntent().getBooleanExtra("isFromVideoPick", false);
		// Picked videos get a uniquely named output in the draft folder. Other parts use the
		// shared cut.mp4 as a temporary file.
		if (fromVideoPick) {
			outputPath = FilePathManager.sDraftVideoPath + File.separator + FileNameUtil.generateName() + ".mp4";
		}
		videoPlayer.setIsPlaySingPart(true);
		videoPlayer.setDidianDraftModel(draftModel, draftModel.getIndexOfVideoPartDraftModel(videoPart), 1);
		videoPlayer.setOnYyPlayerListener(playerListener);
		playButton.setOnClickListener(playClickListener);
		// The stored 0 to 1 volume becomes the seek bar percent, for example 0.5 becomes 50.
		float volume = videoPart.videoVolume*100;
		int video_duration = videoPart.duration;
		// A part with no positive duration closes the screen before the seek bar is configured.
		if (video_duration <= 0) {
			ToastUtils.showShortToast(this, "您选择的视频出了点毛病");
			finish();
			return;
		}
		rangeSeekBar.setDuration(video_duration);
		// The selection starts as the whole video, from 0 to its duration.
		rangeSeekBar.setCusor(0, video_duration);
		durationText.setText("视频时长  " + TimeFormatter.formatShortTime(rangeSeekBar.getSelectedRange()));
		rangeSeekBar.setOnMyRangeSeekBarCallBack(rangeSeekBarListener);
		rangeSeekBar.dismissPopup();
		rangeSeekBar.setActivity(this);
		volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
		volumeSeekBar.setProgress((int) volume);
		volumeText.setText(volumeSeekBar.getProgress() + "%");
	}
	
	/**
	 * Pauses first if needed, then restarts playback from pos and switches the button to the stop
	 * image.
	 */
	private void seekPlayerTo(int pos) {
		if (videoPlayer.isPlaying()) {
			pausePlayer();
		}
		videoPlayer.startPlayback(pos);
		playButton.setBackgroundResource(R.drawable.om_btn_stop_green);
	}
	
	/**
	 * Ends playback only while playing. Lifecycle callbacks and every seek or scrub route through
	 * here.
	 */
	public void pausePlayer() {
		if (videoPlayer.isPlaying()) {
			videoPlayer.finishPlayback();
		}
	}
	
	/**
	 * Every handle drag pauses playback. The stored position moves only when the change exceeds 85
	 * ms.
	 */
	public void onScrubProgress(int target) {
		int change = Math.abs(target - lastScrubPosition);
		// 拖动时停掉当前播放的视频
		pausePlayer();
		if (change > 85) {
			lastScrubPosition = target;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		pausePlayer();
	}
	
	/**
	 * 显示裁剪加载框
	 */
	private void showLoading(String message) {
		// Any visible dialog is dismissed and replaced. The new one cannot be cancelled, so it
		// stays up for the whole ffmpeg run.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = new MDLoadingDialog(this, message);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}
	
	/**
	 * 取消裁剪加载框
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Cleared so the next showLoading builds a new dialog and a second dismiss does nothing.
		loadingDialog = null;
	}
	
	private String buildCropCommand(String start, String duration) {
		// A source path containing spaces is renamed on disk with underscores before being placed
		// in the space-separated command. The media scanner is then told about the new file.
		if (videoPart.videoUrl.contains(" ")) {
			String oldPath = videoPart.videoUrl;
			String newPath = oldPath.replace(" ", "_");
			FileUtils.renameFile(new File(oldPath), new File(newPath));
			videoPart.videoUrl = newPath;
			// 最后通知图库更新
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(new File(newPath)));
			this.sendBroadcast(intent);
		}
		// -ss and -t take the formatted start and length, and copying both codecs trims without
		// re-encoding.
		String compress = "ffmpeg -ss " + TimeFormatter.formatTime(Long.parseLong(start)) + " -t " + TimeFormatter.formatTime(Long.parseLong(duration)) + " -i " + videoPart.videoUrl + " -vcodec copy -acodec copy " + outputPath;
		LogUtil.d("getCropCommand=========" + compress);
		return compress;
	}
	
	private void onCropStart() {
	
	}
	
	/**
	 * Moves sticker times onto the trimmed video; one reaching the right handle ends at the
	 * trimmed length. Example with selection 5000-20000: a sticker at 8000-12000 becomes
	 * 3000-7000, and one at 2000-4000 becomes 0 to -1000 and is dropped.
	 */
	private void adjustStickers() {
		// The sticker list is read without a null check, unlike voiceOver below.
		List<VideoStickerDraftModel> stickerList = draftModel.sticker;
		int selectedStartTime = rangeSeekBar.getStartProgress();
		int selectedEndTime = rangeSeekBar.getEndProgress();
		for (VideoStickerDraftModel sticker : stickerList) {
			// 贴纸时间换算到截取后的视频上
			int delta_start = Integer.valueOf(sticker.start) - selectedStartTime;
			int delta_end = Integer.valueOf(sticker.end) - selectedEndTime;
			if (delta_start > 0) {
				sticker.start = (Integer.valueOf(sticker.start) - selectedStartTime) + "";
			} else {
				sticker.start = 0 + "";
			}
			sticker.end = (Integer.valueOf(sticker.end) - selectedStartTime) + "";
			if (delta_end >= 0) {
				//全局设置
				sticker.end = (selectedEndTime - selectedStartTime) + "";
			}
		}
		
		// The second pass keeps only stickers whose rebased span is non-negative and non-empty.
		List<VideoStickerDraftModel> newStickerList = new ArrayList<>();
		for (VideoStickerDraftModel sticker : stickerList) {
			int st = Integer.valueOf(sticker.start);
			int et = Integer.valueOf(sticker.end);
			if (st < 0 || et < 0 || et <= st) {
				continue;
			}
			newStickerList.add(sticker);
		}
		draftModel.sticker = newStickerList;
	}
	
	/**
	 * Keeps voice-overs that overlap the selection and rebases them. For example, with selection
	 * 5000 to 20000, a clip at 3000 to 9000 becomes 0 to 4000 and one at 15000 to 25000 becomes
	 * 10000 to 15000. A clip at 21000 to 23000, or one only touching 20000, is outside: it is
	 * dropped and its file is deleted.
	 */
	private void adjustVoiceOvers() {
		List<VideoVoiceOverDraftModel> voiceOvers = draftModel.voiceOver;
		if (voiceOvers == null || voiceOvers.size() == 0) {
			return;
		}
		int selectedStartTime = rangeSeekBar.getStartProgress();
		int selectedEndTime = rangeSeekBar.getEndProgress();
		List<VideoVoiceOverDraftModel> newVoiceOvers = new ArrayList<>();
		for (VideoVoiceOverDraftModel voiceOver : voiceOvers) {
			int startTime = Integer.valueOf(voiceOver.start);
			int endTime = Integer.valueOf(voiceOver.end);
			//true 说明在截取的范围内， false 截取范围之外
			if (selectedStartTime < endTime && selectedEndTime > startTime) {
				// 与截取范围有交集的配音，起止时间裁到截取范围内
				int delta_start = startTime - selectedStartTime;
				int delta_end = endTime - selectedEndTime;
				if (delta_start > 0) {
					voiceOver.start = delta_start + "";
				} else {
					voiceOver.start = 0 + "";
				}
				if (delta_end > 0) {
					voiceOver.end = (selectedEndTime - selectedStartTime) + "";
				} else {
					voiceOver.end = (endTime - selectedStartTime) + "";
				}
				
				newVoiceOvers.add(voiceOver);
				continue;
			}
			// 完全在截取范围之外的配音，删除文件
			FileUtils.deleteFile(voiceOver.url);
			
		}
		//最后将新数据替换到草稿箱中
		draftModel.voiceOver = newVoiceOvers;
		
	}
	
	/**
	 * Hands the whole draft back under draftData with RESULT_OK, then closes the dialog and the
	 * screen.
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("draftData", draftModel);
		setResult(RESULT_OK, intent);
		dismissLoading();
		finish();
	}
	
	/**
	 * Order matters. Stickers and voice-overs are adjusted while the seek bar still holds the
	 * selection, the duration is read back from the new file, and the result is returned from
	 * the screenshot callback, which saves a thumbnail only for a non-null bitmap.
	 */
	private void onCutSuccess() {
		LogUtil.d("VideoCropActivity===视频裁剪成功");
		onCropStart();
		//裁剪数据处理
		adjustStickers();
		//2.调整配音数据
		adjustVoiceOvers();
		//3.音量设置
		videoPart.videoVolume = videoPlayer.getMp4Volume();
		//4.视频时长刷新
		videoPart.duration = VideoUtils.getVideoDuration(videoPart.videoUrl);
		//5.替换视频
		int replace_index = -1;
		// The edited part object replaces the list entry with the same videoID, ignoring case.
		// When nothing matches, the list is left as it was.
		for (int i = 0; i < draftModel.videos.size(); i++) {
			if (draftModel.videos.get(i).videoID.equalsIgnoreCase(videoPart.videoID)) {
				replace_index = i;
				break;
			}
		}
		if (replace_index != -1) {
			draftModel.videos.remove(replace_index);
			draftModel.videos.add(replace_index, videoPart);
		}
		// The dialog closes before the screenshot; the second dismiss in returnResult then does
		// nothing.
		dismissLoading();
		//生成缩略图
		generateThumbnail();
		
	}
	
	private void generateThumbnail() {
		// Captures the current player frame, which was moved to the selection start when done was
		// tapped. A null bitmap skips the thumbnail but still returns the result.
		videoPlayer.takeScreenshot(new YyPlayer.ScreenshotCallback() {
			@Override
			public void onShot(Bitmap bitmap) {
				if (bitmap == null) {
					returnResult();
					return;
				}
				File thumb = new File(FilePathManager.sVideoPath + File.separator + FileNameUtil.generateName() + ".png");
				PictureUtil.saveBitmap(thumb.getAbsolutePath(), bitmap);
				videoPart.thumbnailUrl = thumb.getAbsolutePath();
				returnResult();
			}
		});
	}
	
	/**
	 * Copies the part into a new draft file off the main thread, under a loading dialog. Every
	 * part with the same videoID is pointed at the copy, and then the same success path as a cut
	 * runs.
	 */
	private void copyVideoToDraft() {
		RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
			@Override
			public Object run() {
				//copy视频去草稿箱
				String copyFileName = FilePathManager.sDraftVideoPath + File.separator + FileNameUtil.generateName() + ".mp4";
				FileUtils.copyFile(videoPart.videoUrl, copyFileName);
				videoPart.videoUrl = copyFileName;
				for (VideoPartDraftModel tempVideoPart : draftModel.videos) {
					if (tempVideoPart.videoID.equalsIgnoreCase(videoPart.videoID)) {
						tempVideoPart.videoUrl = copyFileName;
					}
				}
				return null;
			}
		}, new RxAndroidUtils.AsyncTaskCallBack() {
			@Override
			public void onPreRun() {
				LoadingDialogManager.getInstance().show(VideoCropActivity_Backup.this, "数据处理中");
			}
			
			@Override
			public void onDone(Object result) {
				LoadingDialogManager.getInstance().dismiss();
				//裁剪数据处理
				onCutSuccess();
			}
			
			@Override
			public void onError(Throwable e) {
				canCut = true;
				LoadingDialogManager.getInstance().dismiss();
				ToastUtils.showShortToast(VideoCropActivity_Backup.this, e.getMessage());
			}
		});
	}
	
	/**
	 * Applies only to picked videos. The selection plus the haspickDuration extra (default 0) must
	 * stay within 600000 ms. For example, 420000 + 200000 = 620000 is over the limit.
	 */
	private boolean isOverDuration(int video_duration) {
		if (fromVideoPick) {
			int haspick_duration = this.getIntent().getIntExtra("haspickDuration", 0);
			if ((video_duration + haspick_duration) > 600000) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	@Override
	public void onDestroy() {
		// Playback is stopped before the base class tears the activity down.
		pausePlayer();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Playback stops whenever the screen loses the foreground.
		pausePlayer();
		super.onPause();
	}
	
}
