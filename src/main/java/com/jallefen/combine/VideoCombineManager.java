/*
 * Collects video clips and extra sound tracks, then builds one output file from them: the video is
 * combined by VideoHardCombine when DeviceUtil.canHardCodec() is true, and otherwise by native
 * methods on a worker thread. At the same time, a second thread builds a single audio track
 * through chained YyMediaProcessor steps. Each step writes a new file named after the previous one
 * plus a suffix, and each is followed by ffmpegFinished() to wait for the queued commands.
 * onFinishImageCombine waits for the published audio path, muxes it with the temporary video and
 * writes the final file. The shared state is the clip and sound lists, the volatile running and
 * cancel flags, and mDeleteFileUrl, whose paths are deleted by clearTempFile. A separate transcode
 * path pairs TranscodeManager's video output with audio split on its own thread.
 */
package com.jallefen.combine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.common.constant.StoragePaths;
import com.solmedex.common.constant.VideoCodecs;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.media.transcode.TranscodeManager;
import com.solmedex.media.transcode.TranscodeProgressListener;
import com.solmedex.media.log.MediaLog;
import com.jallefen.JallefenManager;
import com.jallefen.filter.StickerManager;
import com.jallefen.gif.GifDecoderManager;
import com.jallefen.media.YyMediaProcessor;
import com.jallefen.utils.DeviceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.wysaid.nativePort.NativeLibraryLoader;

/**
 * Implements TranscodeProgressListener so that transcode() can register this singleton with
 * TranscodeManager and receive onTranscodeProgress calls.
 */
public class VideoCombineManager implements TranscodeProgressListener {

	public static final String TAG = "VideoCombineManager";

	/**
	 * Tolerance in milliseconds used by handleAudio1. A running concatenation longer than
	 * encodeDuration + 290 is cropped. For example, with encodeDuration 4000 the limit is 4290, so
	 * a 4500 ms result is cut to "00:00:04.000".
	 */
	private static final int VIDEO_DURATION_MAX_DELAY = 290;

	/**
	 * Canvas over StickerManager's sticker bitmap, reused across updateStickerTexture calls and
	 * rebuilt whenever the bitmap's width or height changes.
	 */
	static Canvas sStickerCanvas;
	/**
	 * Paint created lazily by resetCanvas and kept for every later clear.
	 */
	static Paint sResetPaint;

	/**
	 * Created on the first getInstance() call and never replaced afterwards.
	 */
	private static VideoCombineManager sVideoCombineManager;

	/**
	 * Handle returned by nativeCreateManager, passed as the first argument of every native call on
	 * the software-encoding path.
	 */
	protected long mNativeAddress;
	private List<VideoCombineParam> mCombineVideos; // encode video url list

	// audio combine
	private List<CombineSoundModel> mCombineSoundModels; // other sound
	/**
	 * Per-clip audio bookkeeping filled by handleAudioEx and handleAudio; reset() empties it
	 * between runs.
	 */
	private List<MultiCombineAudioParam> mCombineVideoAudioModels; // encode
																	// video
																	// audio
	private boolean mIsMute = false;
	/**
	 * greenType, smoothing and thresholdSensitivity are Java defaults (0) until reset() or
	 * setGreenParam assigns them. addCombineVideo copies them only into clips added with openGreen
	 * set.
	 */
	private int greenType;
	private float smoothing;
	private float thresholdSensitivity;
	/**
	 * Copied into each clip's openBlur when it is added, and set back to true at the end of
	 * onFinishImageCombine, so setOpenBlur affects only the batch being built.
	 */
	private boolean mOpenBlur = true;
	String testFilter = "@adjust sharpen 10 1.5";

	/**
	 * The native library has to be loaded before nativeCreateManager, the first native call, or
	 * that call cannot be linked.
	 */
	private VideoCombineManager() {
		NativeLibraryLoader.load();

		mCombineVideos = new ArrayList<VideoCombineParam>();
		mCombineSoundModels = new ArrayList<CombineSoundModel>();
		mCombineVideoAudioModels = new ArrayList<MultiCombineAudioParam>();
		mNativeAddress = nativeCreateManager();
	}

	public static VideoCombineManager getInstance() {
		if (sVideoCombineManager == null) {
			sVideoCombineManager = new VideoCombineManager();
		}

		return sVideoCombineManager;
	}

	public VideoCombineParam genVideoCombineParam() {
		return new VideoCombineParam();
	}

	private long genExtractDuration(String url, boolean isVideo) {
		return genExtractDuration(url, isVideo, null);
	}

	/**
	 * Opens url with MediaExtractor, selects the first video or audio track and returns its
	 * KEY_DURATION in microseconds. It returns 0 when setDataSource fails or no matching track
	 * exists. When obj is a VideoCombineParam, it also seeks to inputTransDuration and records
	 * where the next sync sample lands. For example, inputTransDuration 1000 seeks to 1,000,000
	 * µs; a sync frame at 1,466,000 µs makes transCropDuration 1466.
	 */
	private long genExtractDuration(String url, boolean isVideo, Object obj) {
		MediaExtractor mediaExtractor = null;
		try {
			mediaExtractor = new MediaExtractor();
			mediaExtractor.setDataSource(url);
		} catch (IOException e) {
			e.printStackTrace();
			// Only setDataSource throws IOException here, so the extractor already exists and must
			// be released before being dropped.
			mediaExtractor.release();
			mediaExtractor = null;
		}

		if (mediaExtractor != null) {
			int trackIndex = isVideo ? getAndSelectVideoTrackIndex(mediaExtractor)
					: getAndSelectAudioTrackIndex(mediaExtractor);
			if (trackIndex < 0) {
				mediaExtractor.release();
				return 0;
			}
			MediaFormat mf = mediaExtractor.getTrackFormat(trackIndex);
			long timeUs = mf.getLong(MediaFormat.KEY_DURATION);

			if (obj != null && obj instanceof VideoCombineParam) {
				VideoCombineParam videoCombineParam = (VideoCombineParam) obj;

				// inputTransDuration is in milliseconds; seekTo takes microseconds, hence the
				// factor 1000.
				mediaExtractor.seekTo(videoCombineParam.inputTransDuration * 1000,
						MediaExtractor.SEEK_TO_NEXT_SYNC);
				int sampleTime = (int) (mediaExtractor.getSampleTime() / 1000);
				
				// setFrameRate ignores its frame-rate argument. It stores the track duration and
				// the sync sample time, overwriting the default transCropDuration.
				videoCombineParam.setFrameRate(30, timeUs, sampleTime);
				
			}
			// The extractor is released on every exit that opened it, including the no-track
			// return above.
			mediaExtractor.release();
			return timeUs;
		}

		return 0;
	}

	/**
	 * Linear scan that selects and returns the first track VideoCodecs accepts as audio, or -1 if
	 * none matches. The video variant below works the same way for video tracks.
	 */
	private int getAndSelectAudioTrackIndex(MediaExtractor extractor) {
		for (int index = 0; index < extractor.getTrackCount(); ++index) {
			if (VideoCodecs.isAudioFormat(extractor.getTrackFormat(index))) {
				extractor.selectTrack(index);
				return index;
			}
		}
		return -1;
	}

	int getAndSelectVideoTrackIndex(MediaExtractor extractor) {
		for (int index = 0; index < extractor.getTrackCount(); ++index) {
			if (VideoCodecs.isVideoFormat(extractor.getTrackFormat(index))) {
				extractor.selectTrack(index);
				return index;
			}
		}
		return -1;
	}

	/**
	 * Non-static inner class so each clip's audio steps can use the singleton's mDeleteFileUrl,
	 * mIsCancelCombine and ffmpegFinished.
	 */
	public class VideoCombineParam {
		public String url;
		public int rotation;
		public boolean openBeauty;

		public String filterConfig = "";
		public int duration;
		/**
		 * Set in microseconds by setFrameRate from the extractor; duration, by contrast, is the
		 * millisecond value used by most audio steps.
		 */
		long durationInUs;
		public int videoWidth;
		public int videoHeight;
		public boolean openGreen;
		public int greenType;
		public float smoothing;
		public float thresholdSensitivity; // 阈值
		public Bitmap greenBlendBitmap;
		/**
		 * -1 marks that no blend texture has been assigned.
		 */
		public int greenBlendTexID = -1;
		/**
		 * Ordinal of an EVideoTransitions value. style0 is the default, and only ordinals from 0
		 * up to but excluding style0 count as a transition in hasTranslation and
		 * makeVideoAudioGood.
		 */
		int transitionType = EVideoTransitions.style0.ordinal();
		public boolean openBlur = true;
		public boolean hasSticker = true;

		public float leftRatio = 0;
		public float topRatio = 0;

		public boolean isLastTrans = false;

		/**
		 * Seek target in milliseconds that genExtractDuration uses to measure this clip's
		 * transition crop.
		 */
		public int inputTransDuration = 1000;
		/**
		 * Millisecond crop at this clip's head caused by a transition. It starts at 1457 and is
		 * replaced by the measured sync-sample time on the hard-codec path.
		 */
		public int transCropDuration = 1457;

		/**
		 * Filled only when combine takes the hard-codec path. A positive encodeDuration switches
		 * makeVideoAudioGood into encode mode in handleAudioConcat.
		 */
		public long encodeDurationInUs = 0;
		public int encodeDuration = 0;
		float soundRate;
		
		/**
		 * Compared with String.valueOf(soundRate), so a rate that prints as "0.99" is treated like
		 * 1.0 and left unadjusted.
		 */
		final String equal99Value = "0.99";

		public boolean hasTranslation() {
			return transitionType >= 0
					&& transitionType < EVideoTransitions.style0.ordinal();
		}

		/**
		 * Returns the part of url from the last separator onward, keeping the separator;
		 * "/a/b/c.mp4" gives "/c.mp4".
		 */
		public String getRelaUrl() {
			return url.substring(url.lastIndexOf(File.separator), url.length());
		}

		/**
		 * Size is fetched through MediaInfo only when either dimension is still zero, so sizes set
		 * by the caller are kept.
		 */
		public void init() {
			if (videoWidth == 0 || videoHeight == 0) {
				org.wysaid.view.MediaInfo.getInstance().fillVideoInfo(this);
			}
		}
		
		/**
		 * Rates below 0.05 count as silent; handleAudioEx then substitutes generated silence for
		 * this clip.
		 */
		public boolean isMute() {
			return soundRate < 0.05f;
		}
		
		public boolean isTransDurationTooLong() {
			return transCropDuration > 2000;
		}

		/**
		 * True for any non-negative rate except 1.0 and values printing as "0.99". For example,
		 * 0.5 gives true, 0.99f gives false, 1.0 gives false and -1 gives false.
		 */
		boolean isNeedAdjustVolume() {
			String srStr = String.valueOf(soundRate);
			return soundRate >= 0 && !equal99Value.equals(srStr) && soundRate != 1f;
		}

		/**
		 * The millisecond copy truncates: 5,466,666 µs becomes 5466 ms.
		 */
		void setEncodeDurationInus(long durationInUs) {
			encodeDurationInUs = durationInUs;
			encodeDuration = (int) (encodeDurationInUs / 1000);
		}
		
		void setFrameRate(int frameRate, long durationInUs, int sampleTime) {
			this.durationInUs = durationInUs;
			this.transCropDuration = sampleTime;
		}

		/**
		 * Zero is mapped to 0.001 so the volume step always receives a positive factor.
		 */
		float getSoundRate() {
			return soundRate == 0 ? 0.001f : soundRate;
		}

		/**
		 * Grows by one suffix per processing step, so after makeVideoAudioGood it names the last
		 * file produced for this clip.
		 */
		public String audioUrl;

		/**
		 * Prepares this clip's audio. It splits the audio out of url and, if no file appears,
		 * crops silence to the clip length (encodeDuration in encode mode, otherwise duration).
		 * Otherwise, in encode mode, it trims the audio to fit before the next clip's transition.
		 * It then adjusts the volume if needed and uniforms the format. A cancel returns early
		 * with audioUrl at the last finished step.
		 */
		private void makeVideoAudioGood(VideoCombineParam next, boolean isEncodeMode) {
			// 生成视频音频
			audioUrl = VideoParamManager.getInstance().getTempPath()
					+ VideoParamManager.getInstance().getAudioFileName(url);
			// Registered before the split runs, so the file is deleted later even if a following
			// step returns on cancel.
			mDeleteFileUrl.add(audioUrl);
			YyMediaProcessor.splitMediaAudio(url, audioUrl);
			// Waits for the split command to finish before testing whether the output file exists.
			ffmpegFinished();
			File audio = new File(audioUrl);
			if (!audio.exists()) { // 无音频 添加默认音频
				if (mIsCancelCombine) {
					return;
				}
				audioUrl += ".silent.aac";
				YyMediaProcessor.cropAudio("00:00:00", isEncodeMode ? formatTimeWithMilliSecond(encodeDuration, true) : formatTimeWithMilliSecond(duration, true),
						YyMediaProcessor.getSilent600Url(), audioUrl);
				ffmpegFinished();
				mDeleteFileUrl.add(audioUrl);
			} else {
				org.wysaid.view.MediaInfo.getInstance().getDuration(audioUrl);
				
				genExtractDuration(audioUrl, false);
				if (isEncodeMode) {
					// 裁减音频的长度 // 有转场 的截取音频时长
					int finalEncodeDuration = encodeDuration;
					Log.i("transitionType11", "transitionType:"+transitionType);
					if (next != null && transitionType >= 0 && transitionType < EVideoTransitions.style0.ordinal()) {
						if (next.isTransDurationTooLong()) {
							finalEncodeDuration = duration;
						} else {
							finalEncodeDuration -= next.transCropDuration;
						}
					}
					Log.i("VideoED", "makeVideoAudioGood duration:"
							+ duration + " finalEncodeDuration:"
							+ finalEncodeDuration);

					// Cropping happens only when the clip is longer than the target, so short
					// clips keep their full audio.
					if (duration > finalEncodeDuration) {
						YyMediaProcessor.cropAudio(
								"00:00:00",
								formatTimeWithMilliSecond(finalEncodeDuration,
										true), audioUrl, audioUrl
										+ ".oriCrop.aac");
						ffmpegFinished();
						audioUrl += ".oriCrop.aac";
						mDeleteFileUrl.add(audioUrl);
					}
				}
			}

			// Volume is adjusted after trimming, so the adjustment runs on the shorter file.
			if (isNeedAdjustVolume()) {
				if (mIsCancelCombine) {
					return;
				}
				YyMediaProcessor.adjustAudioSound(audioUrl, getSoundRate(),
						audioUrl + ".adjust.aac");
				audioUrl += ".adjust.aac";
				mDeleteFileUrl.add(audioUrl);
				ffmpegFinished();
			}

			if (mIsCancelCombine) {
				return;
			}
			// Format unification is the last step, so a clip that is not cancelled ends with a
			// ".uniform.aac" path.
			YyMediaProcessor.uniformAudio(audioUrl, audioUrl + ".uniform.aac");
			audioUrl += ".uniform.aac";
			mDeleteFileUrl.add(audioUrl);
			ffmpegFinished();
		}

		private void makeVideoAudioGood(VideoCombineParam next) {
			makeVideoAudioGood(next, false);
		}

		/**
		 * For a clip marked isLastTrans, drops transCropDuration from the head of its audio. For
		 * example, duration 6000 and transCropDuration 1466 crop from 00:00:01.466 for
		 * 00:00:04.534. Before cropping it polls every 50 ms while transCropDuration is 0.
		 */
		void beOk() {
			Log.i("HandleAudio", "beOk()");
			if (isLastTrans) { // 最后一个转场 需要对音频裁减头部

				while (transCropDuration == 0) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				YyMediaProcessor.cropAudio(
						formatTimeWithMilliSecond(transCropDuration, true),
						formatTimeWithMilliSecond((duration - transCropDuration), true), audioUrl, audioUrl + ".transCrop.aac");
				audioUrl += ".transCrop.aac";
			}
			Log.i("HandleAudio", "----beOk()");
		}
	}

	/**
	 * Audio state for one clip in handleAudioEx and handleAudio. url advances with each processing
	 * step, just as VideoCombineParam.audioUrl does.
	 */
	class MultiCombineAudioParam {

		String url;
		int duration; // 时长
		/**
		 * Sum of the durations of all earlier clips. For clips of 3000, 4000 and 5000 ms this is
		 * 0, 3000 and 7000. handleAudioEx prepends that much silence so each part lines up with
		 * its video.
		 */
		int durationBefore; // 前方需要填充的音频，让音频和视频起点一样
		String outputBaseUrl;
		String outputName;
		float soundRate; // 音量
		/**
		 * Cleared when audio had to be generated rather than reused. handleAudio keeps only the
		 * models where it is still true when deciding whether any audio exists.
		 */
		boolean hasExtractedAudio = true;
		boolean hasVideoTransition = false;
		boolean isSilentAudio = false;
		
		final String equal99Value = "0.99";

		/**
		 * Same rule as VideoCombineParam.isNeedAdjustVolume, including the "0.99" string match.
		 */
		boolean isNeedAdjustVolume() {
			String srStr = String.valueOf(soundRate);
			return soundRate >= 0 && !equal99Value.equals(srStr) && soundRate != 1f;
		}

		float getSoundRate() {
			return soundRate == 0 ? 0.001f : soundRate;
		}

		@Override
		public String toString() {
			return "soundRate:" + soundRate + " duration:" + duration
					+ " durationBefore:" + durationBefore 
					+" isSilentAudio" +isSilentAudio
					+ " hasVideoTransition:" + hasVideoTransition + " url:"
					+ url;
		}
	}

	/**
	 * When muted, combine starts no audio thread and onFinishImageCombine only writes the artist
	 * data; reset() turns muting off again.
	 */
	public void setMute(boolean isMute) {
		mIsMute = isMute;
	}
	
	/**
	 * Affects only clips added afterwards with openGreen set; clips already in mCombineVideos keep
	 * their values.
	 */
	public void setGreenParam(int type, float smoothing, float thresholdSensitivity) {
		this.greenType = type;
		this.smoothing = smoothing;
		this.thresholdSensitivity = thresholdSensitivity;
	}
	
	/**
	 * Must run between combines: it empties every list, forgets temp paths without deleting the
	 * files, clears the cancel flag and final audio path, and restores the green defaults 2, 0.1
	 * and 0.355. mOpenBlur is not touched here.
	 */
	public void reset() {
		mCombineVideos.clear();
		mCombineSoundModels.clear();
		mCombineVideoAudioModels.clear();
		mDeleteFileUrl.clear();
		mIsCancelCombine = false;
		mFinalOutputAudioUrl = null;
		mIsMute = false;
		greenType = 2;
		smoothing = 0.1f;
		thresholdSensitivity = 0.355f;
	}
	
	public void setOpenBlur(boolean blur) {
		mOpenBlur = blur;
	}

	public void addCombineVideo(String url) {
		addCombineVideo(url, "");
	}

	public void addCombineVideo(String url, String filterConfig) {
		addCombineVideo(url, filterConfig, 0);
	}

	public void addCombineVideo(String url, String filterConfig, int rotation) {
		addCombineVideo(url, filterConfig, rotation, false);
	}

	public void addCombineVideo(String url, String filterConfig, int rotation,
			boolean openBeauty) {
		addCombineVideo(url, filterConfig, rotation, openBeauty,
				EVideoTransitions.style0.ordinal(), 1.0f, false);
	}

	public void addCombineVideo(String url, String filterConfig, int rotation,
			boolean openBeauty, int style, float soundRate, boolean openGreen) {
		addCombineVideo(url, filterConfig, rotation, openBeauty, style,
				soundRate, openGreen, null);
	}

	/**
	 * Ignores an empty url or a path with no file. A url already in the list updates that entry in
	 * place, keeping its position in the combine order; otherwise a new entry is appended. Every
	 * argument then overwrites the entry's fields, and init() fills in the size if it is unknown.
	 */
	public void addCombineVideo(String url, String filterConfig, int rotation,
			boolean openBeauty, int style, float soundRate, boolean openGreen, Bitmap greenImg) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Log.e(TAG, "addCombineVideo transitionType:" + style + " openBeauty:"
				+ openBeauty + " rotation:" + rotation + " filterConfig:"
				+ filterConfig + " url:"
				+ url.substring(url.lastIndexOf(File.separator)));

		if (!new File(url).exists()) {
			Log.e(TAG, "url 2 file not exist url:" + url);
			return;
		}
		VideoCombineParam videoCombineParam = null;
		for (int i = 0; i < mCombineVideos.size(); i++) {
			if (url.equals(mCombineVideos.get(i).url)) {
				videoCombineParam = mCombineVideos.get(i);
				break;
			}
		}

		if (videoCombineParam != null) {
			Log.e(TAG, "url already exist url:" + url);
		} else {
			videoCombineParam = new VideoCombineParam();
			mCombineVideos.add(videoCombineParam);
		}
		videoCombineParam.url = url;
		videoCombineParam.filterConfig = filterConfig;
		videoCombineParam.rotation = rotation;
		videoCombineParam.openBeauty = openBeauty;
		videoCombineParam.openGreen = openGreen;
		videoCombineParam.greenBlendBitmap = greenImg;
		videoCombineParam.transitionType = style;
		videoCombineParam.soundRate = soundRate;
		videoCombineParam.openBlur = mOpenBlur;
		// Without openGreen the green fields keep whatever the entry held before: zeros for a new
		// entry, old values for an updated one.
		if (openGreen) {
			videoCombineParam.greenType = greenType;
			videoCombineParam.smoothing = smoothing;
			videoCombineParam.thresholdSensitivity = thresholdSensitivity;
		}

		videoCombineParam.init();
	}

	public void addCombineSoundModel(CombineSoundModel soundModel) {
		Log.i("HandleAudio", "addSoundModel model:" + soundModel);
		mCombineSoundModels.add(soundModel);
	}

	/**
	 * Paths for the current transcode: input, final output, and the temporary video output written
	 * by TranscodeManager.
	 */
	private String transcodeUrl;
	private String transcodeOutputUrl;
	private String transcodeOutputTempUrl;
	
	/**
	 * Runs on its own thread started by transcode(). It clears transcodeAudioUrl, splits the
	 * input's audio into input + ".aac", waits, and only then publishes the path.
	 * onFinishTranscode blocks until that value is non-empty.
	 */
	private Runnable handleAudioForTranscode = new Runnable() {
		
		@Override
		public void run() {
			transcodeAudioUrl = null;
			String url = transcodeUrl + ".aac";
			
			mDeleteFileUrl.add(url);
			YyMediaProcessor.splitMediaAudio(transcodeUrl, url);
			ffmpegFinished();

			transcodeAudioUrl = url;
		}
	
	};
	
	/**
	 * Lock that serializes onFinishTranscode when several final progress events arrive.
	 */
	private Object finishTranscodeObj = new Object();
	private String transcodeAudioUrl;
	
	/**
	 * Runs on TranscodeManager's callback thread once progress reaches total. It polls every 50 ms
	 * until the audio thread has published its path, then muxes the temporary video with that
	 * audio into the output and deletes registered temp files. This call has no cancel exit.
	 */
	public void onFinishTranscode() {
		synchronized(finishTranscodeObj) {
			while(TextUtils.isEmpty(transcodeAudioUrl)) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		
			
			YyMediaProcessor.mixVideoAudio(transcodeOutputTempUrl, transcodeAudioUrl, transcodeOutputUrl);
			
			ffmpegFinished();

			clearTempFile();

			
			LogUtil.d("VideoTranscode", "-------------------------onFinishTranscode");
		}
	}
	
	/**
	 * Refuses to start while TranscodeManager is busy or the input file is missing. Video goes to
	 * output + ".temp.mp4" while audio is split in parallel. hasNotifyTranscodeFinish is reset so
	 * the final progress event notifies the callback once.
	 */
	public void transcode(String inputUrl, String outputUrl) {
		if (TranscodeManager.getInstance().isTranscoding() || !FileUtils.fileExists(inputUrl)) {
			Log.e("Transcode", "transcoding or input video doesn't exist!  transcoding:" + TranscodeManager.getInstance().isTranscoding() + " inputUrl:" + inputUrl);
			return;
		}
		
		LogUtil.d("VideoTranscode", "-------------------------start to transcode");
		hasNotifyTranscodeFinish = false;
		transcodeUrl = inputUrl;
		transcodeOutputUrl = outputUrl;
		transcodeOutputTempUrl = transcodeOutputUrl + ".temp.mp4"; 
		mDeleteFileUrl.add(transcodeOutputTempUrl);
		
		TranscodeManager.getInstance().setProgressListener(this);
		TranscodeManager.getInstance().transcode(inputUrl, transcodeOutputTempUrl);

		new Thread(handleAudioForTranscode).start();
	}
	
	/**
	 * Set before the video work starts and cleared when it ends or fails. Together with
	 * mIsAudioCombineRunning, it blocks a second combine() call.
	 */
	private volatile boolean mVideoThreadRunning = false;
	/**
	 * Sum of the clips' millisecond durations, computed in combine. It is the total progress
	 * reported by the software path and the background-music length in handleAudioEx and
	 * handleAudio.
	 */
	private int mFinalDuration = 0;
	private String mTempOutputUrl = null;
	private String mOutputUrl = null;
	private volatile boolean mIsAudioCombineRunning = false;
	/**
	 * Volatile because the audio thread writes it while onFinishImageCombine polls it on another
	 * thread; a non-null value signals that the audio is ready.
	 */
	private volatile String mFinalOutputAudioUrl = null;
	private boolean mHasFinishCombine = false;

	private Runnable mAudioCombineRunnable = new Runnable() {
		@Override
		public void run() {
			handleAudioConcat();
		}
	};

	/**
	 * Starts a combine. It rejects a second call while either thread runs and sums clip durations
	 * (3000 + 4500 gives mFinalDuration 7500). The video goes to output + ".video.mp4" through
	 * VideoHardCombine or a native worker thread, and unless muted an audio thread runs
	 * handleAudioConcat at the same time. onFinishImageCombine later joins the two.
	 */
	public void combine(String outputUrl) {
		if (mVideoThreadRunning || mIsAudioCombineRunning) {
			Log.e(TAG,
					"combine is running returned or nothing to combine or audio combine thread running");
			return;
		}

		mVideoThreadRunning = true;
		mFinalDuration = 0;
		mHasFinishCombine = false;
		for (VideoCombineParam videoCombineParam : mCombineVideos) {
			mFinalDuration += videoCombineParam.duration;
		}
		Log.e("CombineDuration", "start here mFinalDuration:" + mFinalDuration);
		mOutputUrl = outputUrl;
		mTempOutputUrl = mOutputUrl + ".video.mp4";

		FileUtils.createParentDirs(outputUrl);

		if (DeviceUtil.canHardCodec()) {
			Log.i("VideoCombineTrack", "start to set encodeDurationInUs size:" + mCombineVideos.size());
			
			// Runs before the audio thread starts, so handleAudioConcat sees the measured
			// encodeDuration and transCropDuration of every clip and uses encode mode.
			for (VideoCombineParam videoCombineParam : mCombineVideos) {
				videoCombineParam.setEncodeDurationInus(genExtractDuration(videoCombineParam.url, true, videoCombineParam));
			}
			
			VideoHardCombine.getInstance().setStickerTexID(
					StickerManager.getInstance().getStickerTexID());
			VideoHardCombine.getInstance().setTotalDuration(mFinalDuration);

			VideoHardCombine.getInstance().combine(mCombineVideos,
					mTempOutputUrl);

			mDeleteFileUrl.add(mTempOutputUrl);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The native calls block this worker thread. nativeReset clears earlier
					// parameters before the clips are re-added in list order.
					mVideoThreadRunning = true;

					nativeReset(mNativeAddress);
					for (VideoCombineParam param : mCombineVideos) {
						nativeAddVideoParam(mNativeAddress, param.url,
								param.filterConfig, param.rotation,
								param.openBeauty, param.transitionType,
								param.duration, param.openBlur,
								param.hasSticker);
					}

					String outputPath = mTempOutputUrl;
					File outputFile = new File(outputPath);
					File parentFile = new File(outputFile.getParent());
					if (!parentFile.exists() || !parentFile.isDirectory()) {
						parentFile.mkdirs();
					}

					long startTime = System.currentTimeMillis();
					nativeCombine(mNativeAddress, outputPath);
					long spendTime = System.currentTimeMillis() - startTime;
					Log.d("VideoCombine", "spend:" + spendTime);

					mDeleteFileUrl.add(outputPath);

					// Reports progress equal to total, which makes jniInfoUpdate run
					// onFinishImageCombine on this worker thread before the running flag is
					// cleared.
					jniInfoUpdate(mCombineVideos.size() - 1, mFinalDuration,
							mFinalDuration,
							StickerManager.getInstance().getStickerTexID());

					mVideoThreadRunning = false;
					mHasFinishCombine = true;
				}
			}).start();
		}

		// Clears YyMediaProcessor's cancel state before the audio thread starts issuing commands.
		YyMediaProcessor.setCancel(false);
		if (!mIsMute) {
			mIsAudioCombineRunning = true;
			new Thread(mAudioCombineRunnable).start();
		}
	}

	/**
	 * Produces the final file. Unmuted, it waits in 100 ms steps for mFinalOutputAudioUrl or a
	 * cancel, muxes the temporary video with it into output + ".artist.mp4", then writes the
	 * artist data into the output. Muted, it writes the artist data into the artist file and
	 * renames that file to the output. A cancel then marks the run as cancelled and cleans up
	 * instead of finishing normally.
	 */
	public void onFinishImageCombine() {
		String artistUrl = mOutputUrl + ".artist.mp4";
		if (!mIsMute) {
			// 等待音频输出, 取消时也继续
			while (null == mFinalOutputAudioUrl && !mIsCancelCombine) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Throwable e) {
					if(mIsCancelCombine) {
						break;
					}
					
					throw(e);
				}

				if (mIsCancelCombine) {
					break;
				}
			}

			YyMediaProcessor.mixVideoAudio(mTempOutputUrl, mFinalOutputAudioUrl, artistUrl);
			
			ffmpegFinished();
			YyMediaProcessor.writeArtist(artistUrl, DeviceUtil.getInstance().getImei(), mOutputUrl);
			ffmpegFinished();
		} else {
			YyMediaProcessor.writeArtist(mTempOutputUrl, DeviceUtil.getInstance().getImei(), artistUrl);
			ffmpegFinished();
			FileUtils.renameFile(artistUrl, mOutputUrl);
		}
		mDeleteFileUrl.add(artistUrl);
		
		// Restores the blur default so the next batch starts with blur on unless setOpenBlur is
		// called again.
		mOpenBlur = true;
		if (mIsCancelCombine) {
			mVideoThreadRunning = false;
			mHasFinishCombine = true;
			mIsCancelCombineSucessed = true;
			StickerManager.getInstance().releaseStickerTexID();
			clearTempFile();
			return;
		}
		GifDecoderManager.getInstance().release();
		Log.e("CombineDuration", "finish here videoOutputUrl:" + mTempOutputUrl);
		Log.e("CombineDuration", "finish here mFinalOutputAudioUrl:"
				+ mFinalOutputAudioUrl);
		Log.e("CombineDuration", "finish here outputUrl:" + mOutputUrl);
		clearTempFile();
		// On the hard-codec path the running flag is cleared here; the software worker clears its
		// own flag after jniInfoUpdate returns.
		if (DeviceUtil.canHardCodec()) {
			mVideoThreadRunning = false;
		}
	}

	/**
	 * Deletes each listed path only if its absolute form contains StoragePaths.rootDir and the
	 * file exists, then empties the list either way. Paths outside that root are dropped from the
	 * list without deletion.
	 */
	private void clearTempFile() {
		for (int i = 0; i < mDeleteFileUrl.size(); i++) {
			File deleteFile = new File(mDeleteFileUrl.get(i));
			if (deleteFile.getAbsolutePath().contains(StoragePaths.rootDir)
					&& deleteFile.exists()) {
				deleteFile.delete();
				Log.e(TAG, "CombineDuration clearTempFile url:"
						+ mDeleteFileUrl.get(i));
			}
		}
		mDeleteFileUrl.clear();
	}

	public boolean hasFinishImageCombine() {
		return mHasFinishCombine;
	}

	private volatile boolean mIsCancelCombine = false;
	private boolean mIsCancelCombineSucessed = false;

	/**
	 * Sets the flag that ffmpegFinished and every audio step poll, then stops whichever video
	 * engine combine chose, using the same canHardCodec test. The success flag is set later by
	 * onFinishImageCombine or jniInfoUpdate once cleanup has run.
	 */
	public void cancelCombine() {
		mIsCancelCombine = true;
		mIsCancelCombineSucessed = false;

		if (DeviceUtil.canHardCodec()) {
			VideoHardCombine.getInstance().cancelCombine();
		} else {
			nativeCancelCombine(mNativeAddress);
		}
	}

	public boolean getIsCancelCombineSuccess() {
		return mIsCancelCombineSucessed;
	}

	/**
	 * Blocks the calling thread while YyMediaProcessor reports queued commands, sleeping 100 ms
	 * per round. A cancel ends the wait early, so callers must check mIsCancelCombine themselves.
	 * The flag is tested both before and after each sleep.
	 */
	private void ffmpegFinished() {
		while (YyMediaProcessor.hasExecCmds()) {
			if (mIsCancelCombine) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (mIsCancelCombine) {
				break;
			}
		}
	}

	private JallefenManager.OnVideoCombineCallback mOnVideoCombineCallback;

	public void setmOnVideoCombineCallback(
			JallefenManager.OnVideoCombineCallback callback) {
		mOnVideoCombineCallback = callback;
	}

	public void notifyCombineUpdate(final int totalProgress,
			final int progress) {
		if (mOnVideoCombineCallback != null) {
			mOnVideoCombineCallback.onProgress(totalProgress, progress);
		}
	}

	/**
	 * Clears only the video flag, so an audio thread still running keeps combine() blocked until
	 * it ends.
	 */
	void notifyCombineError(int errorCode) {
		mVideoThreadRunning = false;
		if (mOnVideoCombineCallback != null) {
			mOnVideoCombineCallback.onError(errorCode);
		}
	}
	
	boolean hasNotifyTranscodeFinish = false;
	@Override
	public void onTranscodeProgress(int progress, int total) {
		LogUtil.d("VideoTranscode", "progressUpdate curProgress:" + progress + " duration:" + total);
		if(progress == total) {
			onFinishTranscode();
			if (!hasNotifyTranscodeFinish) {
				notifyCombineUpdate(total, progress);

				hasNotifyTranscodeFinish = true;
			}
		} else {
			notifyCombineUpdate(total, progress);
		}
	}

	/**
	 * Progress entry point for the software path. Unless progress is -1, it redraws the sticker
	 * texture. When progress == total it reports 99% (7500 becomes 7425), runs
	 * onFinishImageCombine, then reports total and releases the sticker texture. Otherwise a
	 * pending cancel marks the run as finished and cancelled, frees the texture and temp files,
	 * and returns without reporting.
	 */
	public static void jniInfoUpdate(int cur, int progress, int total,
			int stickerTexID) {
		if (progress != -1) {
			if (!DeviceUtil.canHardCodec()) {
				getInstance().updateStickerTexture(stickerTexID, progress);
			}
		}

		if (progress == total) {
			getInstance().notifyCombineUpdate(total, (int) (total * 0.99));
			getInstance().onFinishImageCombine();
		} else {
			if (getInstance().mIsCancelCombine) {
				if (getInstance().mIsCancelCombine) {
					getInstance().mVideoThreadRunning = false;
					getInstance().mHasFinishCombine = true;
					getInstance().mIsCancelCombineSucessed = true;
					StickerManager.getInstance().releaseStickerTexID();
					getInstance().clearTempFile();
					return;
				}
			}
		}

		getInstance().notifyCombineUpdate(total, progress);

		if (total == progress) {
			StickerManager.getInstance().releaseStickerTexID();
			Log.d("VideoCombine", "finish combine");
		}		
	}

	/**
	 * Draws the sticker frame for progress into StickerManager's bitmap through the cached canvas:
	 * it clears the canvas, draws the frame, applies the progress update, then uploads the bitmap
	 * to stickerTexID.
	 */
	public void updateStickerTexture(int stickerTexID, int progress) {
		Bitmap stickerBitmap = StickerManager.getInstance().getStickerBitmap();
		if (stickerBitmap != null) {
			if (sStickerCanvas != null) {
				if (sStickerCanvas.getWidth() != stickerBitmap.getWidth()
						|| sStickerCanvas.getHeight() != stickerBitmap
								.getHeight()) {
					sStickerCanvas = null;
				}
			}

			if (sStickerCanvas == null) {
				sStickerCanvas = new Canvas(stickerBitmap);
			}
			resetCanvas(sStickerCanvas);
			StickerManager.getInstance().onDraw(sStickerCanvas, progress);
			StickerManager.getInstance().combineOnProgressUpdate(progress,
					sStickerCanvas);

		}

		org.wysaid.common.TextureUtil.updateTexture(stickerTexID, stickerBitmap);

	}

	/**
	 * Temporarily switches sResetPaint to CLEAR so drawPaint sets every pixel to transparent, then
	 * restores the previous xfermode so the shared paint keeps its state for later calls.
	 */
	private static void resetCanvas(Canvas canvas) {
		if (canvas != null) {
			if (sResetPaint == null) {
				sResetPaint = new Paint();
			}
			Xfermode xfermode = sResetPaint.getXfermode();
			sResetPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(sResetPaint);
			sResetPaint.setXfermode(xfermode);
		}
	}

	public static int getStickerTexID() {
		return StickerManager.getInstance().getStickerTexID();
	}

	protected native long nativeCreateManager();

	protected native void nativeRelease(long address);

	protected native void nativeCancelCombine(long address);

	protected native void nativeReset(long address);

	protected native void nativeCombine(long address, String output);

	/**
	 * Arguments follow the VideoCombineParam fields the software path sends per clip, in list
	 * order after nativeReset.
	 */
	protected native void nativeAddVideoParam(long address, String url,
			String filterConfig, int rotation, boolean openBeauty,
			int transitionType, int duration, boolean openBlur, boolean hasSticker);

	public void nativeRelease() {
	}

	/**
	 * temp files that are deleted once combining or transcoding is done
	 */
	List<String> mDeleteFileUrl = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * When true, handleAudio raises with adjustAudioSound(2.0f) every clip audio whose soundRate
	 * is at least 1.0. It starts false and no method here assigns it.
	 */
	private boolean isEnhanceLargeVideoSound = false;

	public String formatTimeWithMilliSecond2(long time) {
		return formatTimeWithMilliSecond(time, false);
	}

	/**
	 * Formats milliseconds as hh:mm:ss, with .SSS appended if hasMilli is set.
	 * Times up to 1000 ms count as one second.
	 */
	public String formatTimeWithMilliSecond(long time, boolean hasMilli) {
		// Values of 1000 or less, including 0 and negatives, become 1000 and print as
		// "00:00:01.000". For example, 3,723,456 ms gives hour 1, minute 2, second 3 and 456 ms,
		// that is "01:02:03.456". Hours of 100 or more print all their digits.
		long minValidTime = 1000;
		time = time <= minValidTime ? minValidTime : time;
		long hour = time / (60 * 60 * 1000);
		long minute = time / (60 * 1000) % 60;
		long second = time % (60 * 1000) / 1000;
		long milliSecond = time % 1000;

		String minuteStr = "";
		if (minute < 10) {
			minuteStr = "0" + minute;
		} else {
			minuteStr += minute;
		}

		String hourStr = "";
		if (hour < 10) {
			hourStr = "0" + hour;
		} else {
			hourStr += hour;
		}

		String secondStr = "";
		if (second < 10) {
			secondStr = "0" + second;
		} else {
			secondStr += second;
		}

		// Milliseconds are padded to three digits: 7 gives "007" and 45 gives "045".
		String milliSecondStr = "";
		if (milliSecond < 10) {
			milliSecondStr = "00" + milliSecond;
		} else if (milliSecond < 100) {
			milliSecondStr = "0" + milliSecond;
		} else {
			milliSecondStr += milliSecond;
		}

		if (!hasMilli) {
			return hourStr + ":" + minuteStr + ":" + secondStr;
		}
		return hourStr + ":" + minuteStr + ":" + secondStr + "."
				+ milliSecondStr;
	}

	/**
	 * Alternative audio pipeline that lays out clip audio on one timeline. For each clip it reuses
	 * or extracts audio (or generates silence), records durationBefore, adjusts volume, uniforms
	 * non-silent parts and prepends durationBefore of silence. It then processes extra sounds and
	 * mixes all clip parts pairwise from last to first into mFinalOutputAudioUrl.
	 */
	private void handleAudioEx() {
		mIsAudioCombineRunning = true;
		MediaLog.log("ffmpegAudio", "===开始处理音频");
		String audioCombineConcatName = null;
		VideoCombineParam prevCombineParam = null;
		
		int durationBefore = 0;

		for (int i = 0; i < mCombineVideos.size(); i++) {
			VideoCombineParam videoCombineParam = mCombineVideos.get(i);
			MultiCombineAudioParam videoSoundModel = new MultiCombineAudioParam();
			VideoParamManager.VideoParts videoParam = VideoParamManager.getInstance()
					.getVideoParts(videoCombineParam.url);
			videoSoundModel.outputBaseUrl = VideoParamManager.getInstance()
					.getTempPath();

			// A cached VideoParts.audioUrl whose file is missing sets this to false and keeps that
			// url; a cached file that exists still gets a fresh extraction below.
			boolean needNewAudioUrl = true;

			if (videoParam != null) {
				if (videoParam.audioUrl != null) {
					videoSoundModel.url = videoParam.audioUrl;

					File file = new File(videoSoundModel.url);
					if (!file.exists()) {
						needNewAudioUrl = false;
					}
				}
			}

			if (needNewAudioUrl) {
				File file = null;
				// 提取源视频中的音频
				if (!videoCombineParam.isMute()) {
					videoSoundModel.url = videoSoundModel.outputBaseUrl
							+ VideoParamManager.getInstance().getAudioFileName(videoCombineParam.url);
					Log.i("VideoComUrl", "videoCombineParam.url:"+videoCombineParam.url + " audioParam.url:"+videoSoundModel.url);

					YyMediaProcessor.splitMediaAudio(videoCombineParam.url,
							videoSoundModel.url);
					ffmpegFinished();

					file = new File(videoSoundModel.url);
				}

				// 视频为静音视频 或者 生成的音频为空时 补充纯静音音频
				if (videoCombineParam.isMute() || (file != null && !file.exists())) { // 无音频
																						// 添加默认音频
					videoSoundModel.url += ".silent.aac";
					String duration = formatTimeWithMilliSecond(videoCombineParam.duration,
							true);
					YyMediaProcessor.cropAudio("00:00:00", duration,
							YyMediaProcessor.getSilent600Url(),
							videoSoundModel.url);
					ffmpegFinished();
					mDeleteFileUrl.add(videoSoundModel.url);
					videoSoundModel.isSilentAudio = true;
				}

				videoSoundModel.hasExtractedAudio = false;
				mDeleteFileUrl.add(videoSoundModel.url);
			}

			videoSoundModel.soundRate = videoCombineParam.soundRate;
			videoSoundModel.duration = videoCombineParam.duration;
			
			// 标记 prevCombineParam 是否具有转场效果
			if (prevCombineParam != null) {
				if (prevCombineParam.transitionType > 0) {
					videoSoundModel.hasVideoTransition = true;
				}
			}
			
			videoSoundModel.durationBefore = durationBefore;
			durationBefore += videoSoundModel.duration;
			
			mCombineVideoAudioModels.add(videoSoundModel);
			prevCombineParam = videoCombineParam;
			MediaLog.log("ffmpegAudio", "得到待处理音频：" + videoSoundModel);
		}

		MediaLog.log("ffmpegAudio", "===增强声音");
		for (int i = 0; i < mCombineVideoAudioModels.size(); i++) {
			MultiCombineAudioParam videoSoundModel = mCombineVideoAudioModels
					.get(i);
			if (!videoSoundModel.isSilentAudio && videoSoundModel.isNeedAdjustVolume()
					&& videoSoundModel.isNeedAdjustVolume()) {
				YyMediaProcessor.adjustAudioSound(videoSoundModel.url, videoSoundModel.getSoundRate(),
						videoSoundModel.url + ".soundRate.aac");
				videoSoundModel.url += ".soundRate.aac";
				mDeleteFileUrl.add(videoSoundModel.url);
				ffmpegFinished();
				if (mIsCancelCombine) {
					mIsAudioCombineRunning = false;
					return;
				}
			}
		}
		 	
		MediaLog.log("ffmpegAudio", "===调整转场填充时长");
		for (int i = 0; i < mCombineVideoAudioModels.size(); i++) {
			boolean hasVideoTransition = mCombineVideoAudioModels.get(i).hasVideoTransition;
		}
		

		MediaLog.log("ffmpegAudio", "===统一声音格式");
		for (int i = 0; i < mCombineVideoAudioModels.size(); i++) {
			MultiCombineAudioParam videoSoundModel = mCombineVideoAudioModels
					.get(i);
			
			//静音音频已经生成统一格式的，不需要重新统一
			if(!videoSoundModel.isSilentAudio) {
				String tempVideoEnhanceUrl2 = videoSoundModel.url
						+ ".uniform.aac";
				YyMediaProcessor.uniformAudio(videoSoundModel.url, tempVideoEnhanceUrl2);

				videoSoundModel.url = tempVideoEnhanceUrl2;
				mDeleteFileUrl.add(tempVideoEnhanceUrl2);
				ffmpegFinished();
				if (mIsCancelCombine) {
					mIsAudioCombineRunning = false;
					return;
				}				
			}
		}
	
		List<String> tempFilesUrl = new ArrayList<String>();
		MediaLog.log("ffmpegAudio", "===填充静音声音");

		for (int i = 0; i < mCombineVideoAudioModels.size(); i++) {
			MultiCombineAudioParam videoSoundModel = mCombineVideoAudioModels
					.get(i);
			// Prepends durationBefore of silence. For example, a clip at offset 3000 becomes 3 s
			// of silence followed by its audio, so later overlaying all parts places it at 3 s.
			if (videoSoundModel.durationBefore > 0) {
				String tempDelayUrl = videoSoundModel.url + "_before_silent.aac";
				
				YyMediaProcessor.cropAudio("00:00:00", formatTimeWithMilliSecond(videoSoundModel.durationBefore, true),
						YyMediaProcessor.getSilent600Url(), tempDelayUrl);
				mDeleteFileUrl.add(tempDelayUrl);
				ffmpegFinished();
				if (mIsCancelCombine) {
					mIsAudioCombineRunning = false;
					return;
				}

				tempFilesUrl.clear();
				tempFilesUrl.add(tempDelayUrl);
				tempFilesUrl.add(videoSoundModel.url);
				
				String tempUrl = videoSoundModel.url + ".withSilent.aac";
				YyMediaProcessor.concatCopyAudio(tempFilesUrl, tempUrl);
				videoSoundModel.url = tempUrl;
				mDeleteFileUrl.add(videoSoundModel.url);
				ffmpegFinished();
				if (mIsCancelCombine) {
					mIsAudioCombineRunning = false;
					return;
				}				
			}
		}
		
		MediaLog.log("ffmpegAudio", "===去除背景或者旁白声音为0的声音");
		// 其他声音处理
		List<CombineSoundModel> otherReference = new ArrayList<CombineSoundModel>();
		otherReference.addAll(mCombineSoundModels);
		
		for (int i = 0; i < otherReference.size(); i++) {
			CombineSoundModel soundModel = otherReference.get(i);
			if (soundModel.soundRate == 0) {
				mCombineSoundModels.remove(soundModel);
				continue;
			}
			
			if (soundModel.soundRate != 1.0) {
				MediaLog.log("ffmpegAudio", "调整声音");
				YyMediaProcessor.adjustAudioSound(soundModel.url, soundModel.soundRate, soundModel.url + ".soundRate.aac");
				soundModel.url += ".soundRate.aac";
				mDeleteFileUrl.add(soundModel.url);
				ffmpegFinished();
				
				if (mIsCancelCombine) {
					mIsAudioCombineRunning = false;
					return;
				}			
			}
		}
			
		otherReference.clear();
		MediaLog.log("ffmpegAudio", "===统一旁白或背景音乐格式");
		for (int i = 0; i < otherReference.size(); i++) {
			CombineSoundModel soundModel = otherReference.get(i);
	
			String tempVideoEnhanceUrl2 = soundModel.url+ ".uniform.aac";
			YyMediaProcessor.uniformAudio(soundModel.url, tempVideoEnhanceUrl2);

			soundModel.url = tempVideoEnhanceUrl2;
			mDeleteFileUrl.add(tempVideoEnhanceUrl2);
			ffmpegFinished();
			if (mIsCancelCombine) {
				mIsAudioCombineRunning = false;
				return;
			}				
		}
		
		MediaLog.log("ffmpegAudio", "===填充其他声音");
		for (int i = 0; i < otherReference.size(); i++) {
			CombineSoundModel soundModel = otherReference.get(i);
			
			if (soundModel.isBgSound) {
				MediaLog.log("ffmpegAudio", "背景音乐 finalDuration:" + mFinalDuration
						+ " sound duration:" + soundModel.duration);
				if (soundModel.duration > mFinalDuration) { // 裁减
					File file = new File(soundModel.url);
					String audioCutUrl = YyMediaProcessor.TEMP_SILENT_FILE_PATH
							+ file.getName() + ".crop.aac";

					YyMediaProcessor.cropAudio("00:00:00",
							formatTimeWithMilliSecond(mFinalDuration, true),
							soundModel.url, audioCutUrl);
					soundModel.url = audioCutUrl;
					mDeleteFileUrl.add(soundModel.url);
					ffmpegFinished();
					if (mIsCancelCombine) {
						mIsAudioCombineRunning = false;
						return;
					}					
				} else { // 填充
					int multTimes = mFinalDuration / soundModel.duration;
					int lastDuration = mFinalDuration - multTimes
							* soundModel.duration;

					String tempCropAudioUrl = soundModel.url + ".crop.aac";
					mDeleteFileUrl.add(tempCropAudioUrl);
					YyMediaProcessor
							.cropAudio(
									"00:00:00",
									getInstance().formatTimeWithMilliSecond(lastDuration, true),
									soundModel.url, tempCropAudioUrl);
					ffmpegFinished();
					if (mIsCancelCombine) {
						mIsAudioCombineRunning = false;
						return;
					}						
					// merge
					List<String> concatFilesUrl = new ArrayList<String>();
					for (int j = 0; j < multTimes; j++) {
						concatFilesUrl.add(soundModel.url);
					}
					concatFilesUrl.add(tempCropAudioUrl);

					// 裁减时最后的音频文件
					String tempUrl = soundModel.url + ".concat.aac";
					mDeleteFileUrl.add(tempUrl);
					YyMediaProcessor.concatMediaAudio(concatFilesUrl, tempUrl);
					ffmpegFinished();
					if (mIsCancelCombine) {
						mIsAudioCombineRunning = false;
						return;
					}
				}
			} else { // 旁白
				MediaLog.log("ffmpegAudio", "旁白 soundModel.startPos:" + soundModel.startPos);
				String tempName = soundModel.url + "_before_silent.aac";
				YyMediaProcessor.cropAudio("00:00:00", soundModel.startPos,
						YyMediaProcessor.getSilent600Url(), tempName);
				mDeleteFileUrl.add(tempName);
				ffmpegFinished();
				if (mIsCancelCombine) {
					mIsAudioCombineRunning = false;
					return;
				}					

				tempFilesUrl.clear();
				tempFilesUrl.add(tempName);
				tempFilesUrl.add(soundModel.url);

				String tempUrl = soundModel.url + ".withSilent.aac";
				YyMediaProcessor.concatCopyAudio(tempFilesUrl, tempUrl);
				soundModel.url = tempUrl;
				mDeleteFileUrl.add(soundModel.url);
				ffmpegFinished();
				if (mIsCancelCombine) {
					mIsAudioCombineRunning = false;
					return;
				}
		
			}
		}
		
		// merge for one
		String audioConcatUrl = VideoParamManager.getInstance().getTempPath()
				+ "audio.mix.aac";
		MediaLog.log("ffmpegAudio", "===合并最终声音 audioConcatUrl:" + audioConcatUrl);
		
		if (mIsCancelCombine) {
			mIsAudioCombineRunning = false;
			return;
		}		
		
		tempFilesUrl.clear();

		MediaLog.log("ffmpegAudio", "===合并最终声音 video sound size:"
				+ mCombineVideoAudioModels.size() + " other sound size:"
				+ otherReference.size());		
		String audioPartUrl = "";
		for (int i = 0; i < mCombineVideoAudioModels.size(); i++) {
			MultiCombineAudioParam videoSoundModel = mCombineVideoAudioModels.get(i);
			tempFilesUrl.add(videoSoundModel.url);
			
			if (videoSoundModel.duration + videoSoundModel.durationBefore > 0) {
				audioPartUrl = videoSoundModel.url;
			}
		}

		tempFilesUrl.remove(audioPartUrl);
		tempFilesUrl.add(0, audioPartUrl);
		
		// Mixes backwards. With parts c0, c1 and c2 it starts from c2, mixes c2 with c1 into c1 +
		// ".concat.aac", then mixes that result with c0. Because each part already carries its
		// leading silence, the overlay matches the video timeline.
		for (int i = mCombineVideoAudioModels.size() - 1; i >= 0; i--) {
			if (audioCombineConcatName == null) {
				audioCombineConcatName = mCombineVideoAudioModels.get(i).url;
			} else {
				tempFilesUrl.clear();
				tempFilesUrl.add(audioCombineConcatName);
				tempFilesUrl.add(mCombineVideoAudioModels.get(i).url);
					
				String mixUrl = mCombineVideoAudioModels.get(i).url + ".concat.aac";
				MediaLog.log("ffmpegAudio", "===混音 lastConcatUrl:"+audioCombineConcatName +" cur url:"+ mCombineVideoAudioModels.get(i).url);

				YyMediaProcessor.mixAudio(tempFilesUrl, mixUrl);
				mDeleteFileUrl.add(mixUrl);
				
				ffmpegFinished();							
				audioCombineConcatName = mixUrl;
			}
		}
		
		MediaLog.log("ffmpegAudio", "===最终输出音频 lastConcatUrl:"+audioCombineConcatName);
		
		ffmpegFinished();
		// Published only after the final wait, since onFinishImageCombine treats a non-null value
		// as ready audio.
		mFinalOutputAudioUrl = audioCombineConcatName;
		mIsAudioCombineRunning = false;
	}
	
	/**
	 * 处理音频逻辑
	 */
	private void handleAudio() {
		// Another audio pipeline. It reuses or extracts each clip's audio, optionally boosts it,
		// and marks the run muted if none exists. It then crops clips that follow a transition,
		// uniforms everything, delays extra sounds, fits background music to mFinalDuration and
		// adjusts volumes. Finally it concatenates clip audio in order and mixes in the extra
		// sounds.
		mIsAudioCombineRunning = true;
		Log.i("VideoCombineAudio", " run audio combine thread....");

		VideoCombineParam prevCombineParam = null;

		for (int i = 0; i < mCombineVideos.size(); i++) {
			VideoCombineParam videoCombineParam = mCombineVideos.get(i);
			MultiCombineAudioParam videoSoundModel = new MultiCombineAudioParam();
			VideoParamManager.VideoParts videoParam = VideoParamManager.getInstance()
					.getVideoParts(videoCombineParam.url);
			videoSoundModel.outputBaseUrl = VideoParamManager.getInstance()
					.getTempPath();
			// A cached audio path is used as is; only clips without one are split and possibly
			// replaced by silence.
			if (videoParam != null && videoParam.audioUrl != null) {
				videoSoundModel.url = videoParam.audioUrl;
			} else {
				videoSoundModel.url = videoSoundModel.outputBaseUrl
						+ VideoParamManager.getInstance().getAudioFileName(videoCombineParam.url);
				// 提取源视频中的音频
				YyMediaProcessor.splitMediaAudio(videoCombineParam.url,
						videoSoundModel.url);
				ffmpegFinished();
				File audio = new File(videoSoundModel.url);
				if (!audio.exists()) { // 无音频 添加默认音频
					videoSoundModel.url += ".silent.aac";

					String duration = formatTimeWithMilliSecond(videoCombineParam.duration,
							true);
					YyMediaProcessor.cropAudio("00:00:00", duration,
							YyMediaProcessor.getSilent600Url(),
							videoSoundModel.url);
					ffmpegFinished();
					mDeleteFileUrl.add(videoSoundModel.url);
				}

				File audio1 = new File(videoSoundModel.url);
				// hasExtractedAudio stays true unless even the silence fallback left no file.
				if (!audio1.exists()) {
					videoSoundModel.hasExtractedAudio = false;
				}
				mDeleteFileUrl.add(videoSoundModel.url);
			}

			videoSoundModel.soundRate = videoCombineParam.soundRate;
			videoSoundModel.duration = videoCombineParam.duration;
			videoSoundModel.hasVideoTransition = false;
			// 标记 prevCombineParam 是否具有转场效果
			if (prevCombineParam != null) {
				if (prevCombineParam.transitionType > 0) {
					videoSoundModel.hasVideoTransition = true;
				}
			}
			Log.i("VideoCombineAudio", " 得到视频对应的分离的音频 audioParam.url:"
					+ videoSoundModel.url);
			mCombineVideoAudioModels.add(videoSoundModel);
			prevCombineParam = videoCombineParam;
		}

		List<MultiCombineAudioParam> videoAudioSoundList = new ArrayList<MultiCombineAudioParam>();
		for (int i = 0; i < mCombineVideoAudioModels.size(); i++) {
			if (mCombineVideoAudioModels.get(i).hasExtractedAudio) {
				videoAudioSoundList.add(mCombineVideoAudioModels.get(i));
			}
		}

		// 加强音频音量(只针对原视频)
		if (isEnhanceLargeVideoSound) {
			for (int i = 0; i < mCombineVideoAudioModels.size(); i++) {
				Log.e("myTest", "myTest soundRate:"
						+ mCombineVideoAudioModels.get(i).soundRate);
				if (mCombineVideoAudioModels.get(i).soundRate < 1.0f) {
					continue;
				}

				String tempVideoEnhanceUrl = mCombineVideoAudioModels.get(i).url
						+ ".enhance.aac";
				YyMediaProcessor.adjustAudioSound(
						mCombineVideoAudioModels.get(i).url, 2.0f,
						tempVideoEnhanceUrl);
				ffmpegFinished();
				mCombineVideoAudioModels.get(i).url = tempVideoEnhanceUrl;
				mDeleteFileUrl.add(tempVideoEnhanceUrl);
			}
		}

		// With no usable clip audio the run is switched to muted, so a later onFinishImageCombine
		// takes the path without audio.
		if (videoAudioSoundList.isEmpty()) {
			mIsMute = true;
			mIsAudioCombineRunning = false;
			return;
		}

		Log.i("VideoCombineAudio", " 有 " + mCombineVideos.size() + " 个视频的音频");

		List<CombineSoundModel> otherReference = new ArrayList<CombineSoundModel>();
		otherReference.addAll(mCombineSoundModels);

		Log.i("VideoCombineAudio", " 去除 声音为0的 声音 去除之前有："
				+ mCombineSoundModels.size() + " 个额外音频");

		// 其他声音处理
		for (int i = 0; i < otherReference.size(); i++) {
			if (otherReference.get(i).soundRate == 0) {
				mCombineSoundModels.remove(otherReference.get(i));
			}
		}
		otherReference.clear();

		Log.i("VideoCombineAudio", " 去除 去除之后有：" + mCombineSoundModels.size()
				+ " 个额外音频");

		// 增加需要裁剪转场动画音频因素
		for (MultiCombineAudioParam videoSoundModel : mCombineVideoAudioModels) {
			Log.i("VideoCombineAudio",
					" 完裁剪有转场的音频 videoCombineParam.hasVideoTransition:"
							+ videoSoundModel.hasVideoTransition);
			if (videoSoundModel.hasVideoTransition) {

				// Drops the first second and keeps duration - 980 ms. For example, a 5000 ms clip
				// keeps "00:00:04.020" starting at "00:00:01".
				YyMediaProcessor.cropAudio("00:00:01",
						formatTimeWithMilliSecond(videoSoundModel.duration-980, true),
						videoSoundModel.url, videoSoundModel.url + ".crop.aac");
				videoSoundModel.url += ".crop.aac";
				mDeleteFileUrl.add(videoSoundModel.url);
				Log.i("VideoCombine", " crop video:" + videoSoundModel.url);
			}
		}
		ffmpegFinished();
		if(mIsCancelCombine) {
			mIsAudioCombineRunning = false;
			return;
		}
		Log.i("VideoCombineAudio", " 完成 裁剪有转场的音频");

		Log.i("VideoCombineAudio", " 视频对应的音频 统一格式 videoAudioSize:"
				+ mCombineVideoAudioModels.size());

		for (int soundIndex = 0; soundIndex < mCombineVideoAudioModels.size(); soundIndex++) {
			Log.i("VideoCombine", " uniform url:"
					+ mCombineVideoAudioModels.get(soundIndex).url);
			MultiCombineAudioParam audioParam = mCombineVideoAudioModels
					.get(soundIndex);
			YyMediaProcessor.uniformAudio(audioParam.url, audioParam.url
					+ ".uniform.aac");
			audioParam.url += ".uniform.aac";
			mDeleteFileUrl.add(audioParam.url);
			ffmpegFinished();
		}
		ffmpegFinished();
		if(mIsCancelCombine) {
			mIsAudioCombineRunning = false;
			return;
		}
		Log.i("VideoCombineAudio", " 完成  视频对应的音频 统一格式");

		Log.i("VideoCombineAudio", " 对额外声音 延迟处理");
		// 对额外声音 延迟处理 也相当于裁剪或者填充
		for (CombineSoundModel soundModel : mCombineSoundModels) {
			// Delayed sounds get silence in front and their duration grows by startPosition(), so
			// the background-music fit below uses the padded length.
			if (soundModel.hasDelay()) {
				YyMediaProcessor.fillSilentAudio(soundModel.url,
						soundModel.startPos, soundModel.url + ".delay.aac");
				soundModel.duration += soundModel.startPosition(); // 原时长 +
																	// 延时
				soundModel.url += ".delay.aac";
				mDeleteFileUrl.add(soundModel.url);
			}
		}
		ffmpegFinished();
		if(mIsCancelCombine) {
			mIsAudioCombineRunning = false;
			return;
		}
		Log.i("VideoCombineAudio", " 完成 对额外深远 延迟处理");

		// 背景音乐处理
		for (CombineSoundModel soundModel : mCombineSoundModels) {
			if (soundModel.isBgSound) {
				if (soundModel.duration > mFinalDuration) { // 裁减
					File file = new File(soundModel.url);
					String audioCutUrl = YyMediaProcessor.TEMP_SILENT_FILE_PATH
							+ file.getName() + ".crop.aac";

					// 从00秒开始 持续 m 如果音频不足会呈现静音
					YyMediaProcessor.cropAudio("00:00:00",
							formatTimeWithMilliSecond(mFinalDuration, true),
							soundModel.url, audioCutUrl);
					soundModel.url = audioCutUrl;
					mDeleteFileUrl.add(soundModel.url);
				} else { // 填充
					// Background music shorter than the timeline is repeated. With mFinalDuration
					// 10000 and a 3000 ms track, multTimes is 3 and lastDuration is 1000, giving
					// three full copies plus a 1 s crop.
					int multTimes = mFinalDuration / soundModel.duration;
					int lastDuration = mFinalDuration - multTimes
							* soundModel.duration;

					String tempCropAudioUrl = soundModel.url + ".crop.aac";
					mDeleteFileUrl.add(tempCropAudioUrl);
					YyMediaProcessor
							.cropAudio(
									"00:00:00",
									getInstance().formatTimeWithMilliSecond(lastDuration, true),
									soundModel.url, tempCropAudioUrl);
					ffmpegFinished();
					if(mIsCancelCombine) {
						mIsAudioCombineRunning = false;
						return;
					}						
					
					// merge
					List<String> tempFilesUrl = new ArrayList<String>();
					for (int i = 0; i < multTimes; i++) {
						tempFilesUrl.add(soundModel.url);
					}
					tempFilesUrl.add(tempCropAudioUrl);

					// 裁减时最后的音频文件
					String tempUrl = soundModel.url + ".concat.aac";
					mDeleteFileUrl.add(tempUrl);
					YyMediaProcessor.concatMediaAudio(tempFilesUrl, tempUrl);
					ffmpegFinished();
					if(mIsCancelCombine) {
						mIsAudioCombineRunning = false;
						return;
					}					
				}
			}
		}
		ffmpegFinished();
		if(mIsCancelCombine) {
			mIsAudioCombineRunning = false;
			return;
		}					
		Log.i("VideoCombineAudio", " 完成 裁剪或者拼接背景音乐");

		for (int i = 0; i < mCombineVideoAudioModels.size(); i++) {
			MultiCombineAudioParam videoSoundModel = mCombineVideoAudioModels
					.get(i);
			if (!videoSoundModel.isNeedAdjustVolume()) {
				continue;
			}

			Log.i("AdjustSound",
					"VideoSoundModel audioParam.getSoundRate():"
							+ videoSoundModel.getSoundRate());
			YyMediaProcessor
					.adjustAudioSound(videoSoundModel.url,
							videoSoundModel.getSoundRate(), videoSoundModel.url
									+ ".soundRate.aac");
			videoSoundModel.url += ".soundRate.aac";
			mDeleteFileUrl.add(videoSoundModel.url);
		}

		// 调整声音
		for (CombineSoundModel soundModel : mCombineSoundModels) {
			if (soundModel.hasAdjustVolume()) {
				Log.i("AdjustSound",
						"SoundModel audioParam.getSoundRate():"
								+ soundModel.soundRate);
				YyMediaProcessor.adjustAudioSound(soundModel.url,
						soundModel.soundRate, soundModel.url + ".soundRate.aac");
				soundModel.url += ".soundRate.aac";
				mDeleteFileUrl.add(soundModel.url);
			}
		}
		ffmpegFinished();
		if(mIsCancelCombine) {
			mIsAudioCombineRunning = false;
			return;
		}					
		Log.i("VideoCombineAudio", " 完成 调整音频音量 mCombineVideoAudioModels.size:"
				+ mCombineVideoAudioModels.size());

		List<String> tempFilesUrl = new ArrayList<String>();
		new ArrayList<String>();

		for (int i = 0; i < mCombineVideoAudioModels.size(); i++) {
			MultiCombineAudioParam audioParam = mCombineVideoAudioModels.get(i);

			int audioTime = org.wysaid.view.MediaInfo.getInstance().getDuration(audioParam.url);

			Log.i("VDCheck", " duration:" + audioParam.duration
					+ " concatSoundDuration:" + audioTime
					+ " url:"
					+ audioParam.url.substring(audioParam.url
							.lastIndexOf(File.separator)));
		}

		// merge
		tempFilesUrl.clear();
		for (int i = 0; i < mCombineVideoAudioModels.size(); i++) {
			tempFilesUrl.add(mCombineVideoAudioModels.get(i).url);
		}

		String concatUrl = VideoParamManager.getInstance().getTempPath()
				+ "audioConcat.aac";
		Log.i("VideoCombineAudio", " 合并视频路径：" + concatUrl);
		// Clip audio is concatenated in list order, so the clip order decides the audio order just
		// as it does for the video.
		YyMediaProcessor.concatCopyAudio(tempFilesUrl, concatUrl);
		mDeleteFileUrl.add(concatUrl);
		mFinalOutputAudioUrl = concatUrl;

		ffmpegFinished();

		Log.i("VDCheck",
				" concatDuration:"
						+ org.wysaid.view.MediaInfo.getInstance().getDuration(concatUrl)
						+ " audioConcatUrl:"
						+ concatUrl.substring(concatUrl
								.lastIndexOf(File.separator)));
		if(mIsCancelCombine) {
			mIsAudioCombineRunning = false;
			return;
		}					
		Log.i("VideoCombineAudio", " 得到 视频输出路径：" + mFinalOutputAudioUrl);

		List<String> awaitCombineUrl = new ArrayList<String>();
		for (CombineSoundModel soundModel : mCombineSoundModels) {
			awaitCombineUrl.add(soundModel.url);
		}
		if (!awaitCombineUrl.isEmpty()) {
			List<String> audioCombines = new ArrayList<String>();
			audioCombines.add(concatUrl);
			for (int i = 0; i < awaitCombineUrl.size(); i++) {
				audioCombines.add(awaitCombineUrl.get(i));
			}
			String mixUrl = concatUrl + ".mix.aac";
			YyMediaProcessor.mixAudio(
					audioCombines.toArray(audioCombines.toArray(new String[0])),
					mixUrl);
			mDeleteFileUrl.add(mixUrl);
			ffmpegFinished();
			mFinalOutputAudioUrl = mixUrl;
		}
		Log.i("VDCheck",
				" concatDuration:"
						+ org.wysaid.view.MediaInfo.getInstance().getDuration(mFinalOutputAudioUrl)
						+ " mFinalOutputAudioUrl:"
						+ mFinalOutputAudioUrl.substring(mFinalOutputAudioUrl
								.lastIndexOf(File.separator)));

		mIsAudioCombineRunning = false;
		Log.i("VideoCombineAudio",
						"============================== AudioCombine mFinalOutputAudioUrl:"+mFinalOutputAudioUrl);
	}
	
	/**
	 * Audio pipeline started by combine. Each clip is prepared by makeVideoAudioGood, in encode
	 * mode when the hard-codec path filled encodeDuration, and the results are concatenated in
	 * order. Extra sounds with a non-zero rate are fitted to the summed length by
	 * makeOtherSoundGood and mixed over the concatenation. The last statements publish the result
	 * and clear the running flag.
	 */
	private void handleAudioConcat() {
		Log.i("HandleAudio", "开始makeVideoAudioGood");
		VideoCombineParam preVideoCombineParam = null;
		int totalDuration = 0;
		List<String> audioPaths = new ArrayList<String>();

		for (int j = 0; j < mCombineVideos.size(); j++) {
			VideoCombineParam nextCombineParam = (j + 1 < mCombineVideos
					.size() ? mCombineVideos.get(j + 1) : null);
			if (preVideoCombineParam != null) {
				// A clip following one with a non-zero transitionType is marked isLastTrans; that
				// flag is read only by beOk.
				if (preVideoCombineParam.transitionType != 0) {
					mCombineVideos.get(j).isLastTrans = true;
				}
			}
			
			// The next clip is passed so makeVideoAudioGood can shorten this clip's audio by the
			// next clip's transition crop.
			mCombineVideos.get(j).makeVideoAudioGood(nextCombineParam, mCombineVideos.get(j).encodeDuration > 0);
			preVideoCombineParam = mCombineVideos.get(j);
			audioPaths.add(mCombineVideos.get(j).audioUrl);

			// totalDuration sums encodeDuration, which the hard-codec path in combine fills from
			// the files, else duration. Background music is fitted to this sum.
			totalDuration += mCombineVideos.get(j).encodeDuration > 0 ? mCombineVideos.get(j).encodeDuration
					: mCombineVideos.get(j).duration;
		}

		String audioCombineConcatName = VideoParamManager.getInstance()
				.getTempPath() + "audioConcat.aac";
		Log.i("HandleAudio", "合并所有视频声音 URL:" + audioCombineConcatName);	
		// Concatenates the prepared clip files in the order of audioPaths, which matches
		// mCombineVideos.
		YyMediaProcessor.concatCopyAudio(audioPaths, audioCombineConcatName);

		ffmpegFinished();
		
		Log.i("HandleAudio", "处理合成模型");	
		// 其他声音处理
		List<CombineSoundModel> otherReference = new ArrayList<CombineSoundModel>();
		otherReference.addAll(mCombineSoundModels);		
		MediaLog.log("HandleAudio", "其他音频 size:"+otherReference.size());	
		for (int i = 0; i < otherReference.size(); i++) {
			CombineSoundModel soundModel = otherReference.get(i);
			MediaLog.log("HandleAudio", "其他音频 i:" + i +" soundModel:"+soundModel);
			// A zero rate removes the sound entirely. Any other rate, including 1.0, is uniformed
			// and length-fitted by makeOtherSoundGood; its volume is not changed here.
			if (soundModel.soundRate == 0) {
				mCombineSoundModels.remove(soundModel);
			} else {
				makeOtherSoundGood(soundModel, totalDuration);
			}
		}
		otherReference.clear();
		
		Log.i("HandleAudio", "融合其他声音 size:"+mCombineSoundModels.size());	
		if (!mCombineSoundModels.isEmpty()) {
			List<String> concatWithOtherAudio = new ArrayList<String>();
			concatWithOtherAudio.add(audioCombineConcatName);
			for (CombineSoundModel soundModel : mCombineSoundModels) {
				concatWithOtherAudio.add(soundModel.url);
			}
			audioCombineConcatName += ".mix.aac";

			YyMediaProcessor.mixAudio(concatWithOtherAudio.toArray(new String[0]), audioCombineConcatName);
			mDeleteFileUrl.add(audioCombineConcatName);
			
			ffmpegFinished();							
			mFinalOutputAudioUrl = audioCombineConcatName;
		}
		
		Log.i("HandleAudio", "最终输出路径："+mFinalOutputAudioUrl);
		// Assigned in both branches, so the value is either the plain concatenation or the mix.
		// Clearing mIsAudioCombineRunning afterwards is what lets combine() start again.
		mFinalOutputAudioUrl = audioCombineConcatName;
		mIsAudioCombineRunning = false;
	}
	
	/**
	 * Uniforms one extra sound, then fits it to totalDuration. Background music is cropped if
	 * longer, or repeated plus a cropped tail if shorter. For example, totalDuration 9466 and a
	 * 4000 ms track give two copies plus 1466 ms. Narration with a delay gets startPos of leading
	 * silence. A cancel clears mIsAudioCombineRunning and returns with url at the last finished
	 * step.
	 */
	void makeOtherSoundGood(CombineSoundModel soundModel, int totalDuration) {
		File file;
		String audioCropUrl;
		List<String> tempFilesUrl;
		String tempCropAudioUrl;
		String tempUrl;
		int multTimes;
		int lastDuration;
		
		YyMediaProcessor.uniformAudio(soundModel.url, soundModel.url + ".other.uniform.aac");
		ffmpegFinished();
		soundModel.url += ".other.uniform.aac";
		mDeleteFileUrl.add(soundModel.url);
		if(mIsCancelCombine) {
			mIsAudioCombineRunning = false;
			return;
		}
		
		
		if (soundModel.isBgSound) {
			MediaLog.log("HandleAudio", "背景音乐 totalDuration:" + totalDuration
					+ " sound duration:" + soundModel.duration);
	
			if (soundModel.duration > totalDuration) { // 裁减
				file = new File(soundModel.url);
				// The cropped background file goes to YyMediaProcessor.TEMP_SILENT_FILE_PATH,
				// named after the source file plus ".bg.crop.aac".
				audioCropUrl = YyMediaProcessor.TEMP_SILENT_FILE_PATH
						+ file.getName() + ".bg.crop.aac";
	
				YyMediaProcessor.cropAudio("00:00:00",
						formatTimeWithMilliSecond(totalDuration, true),
						soundModel.url, audioCropUrl);
				
				soundModel.url = audioCropUrl;
				mDeleteFileUrl.add(soundModel.url);
	
				ffmpegFinished();
				if(mIsCancelCombine) {
					mIsAudioCombineRunning = false;
					return;
				}	
			} else {
				multTimes = totalDuration / soundModel.duration;
				lastDuration = totalDuration - multTimes * soundModel.duration;
	
				MediaLog.log("HandleAudio", "长度不够，需要拼接， multTimes:"
						+ multTimes + " lastDuration:" + lastDuration);
				
				tempCropAudioUrl = soundModel.url + ".crop.aac";
				mDeleteFileUrl.add(tempCropAudioUrl);
				YyMediaProcessor
						.cropAudio(
								"00:00:00",
								getInstance().formatTimeWithMilliSecond(lastDuration, true),
								soundModel.url, tempCropAudioUrl);
				ffmpegFinished();
				if(mIsCancelCombine) {
					mIsAudioCombineRunning = false;
					return;
				}
				
				tempFilesUrl = new ArrayList<String>();
				for (int i = 0; i < multTimes; i++) {
					tempFilesUrl.add(soundModel.url);
				}
				tempFilesUrl.add(tempCropAudioUrl);
	
				// 裁减时最后的音频文件
				tempUrl = soundModel.url + ".bg.concat.aac";
				mDeleteFileUrl.add(tempUrl);
				YyMediaProcessor.concatMediaAudio(tempFilesUrl, tempUrl);
	
				ffmpegFinished();
				if(mIsCancelCombine) {
					mIsAudioCombineRunning = false;
					return;
				}	
	
				soundModel.url = tempUrl;
			}
		} else {
			if (soundModel.hasDelay()) {
				MediaLog.log("HandleAudio", "旁白声音 totalDuration:" + totalDuration
						+ " startPos：" + soundModel.startPos
						+ " sound:" + soundModel);
	
				// startPos is part of the file name, so the same narration placed at different
				// positions yields distinct delay files.
				tempUrl = soundModel.url + soundModel.startPos
						+ ".talk.delay.aac";
	
				YyMediaProcessor.fillSilentAudio(soundModel.url,
						soundModel.startPos, tempUrl);
				mDeleteFileUrl.add(tempUrl);
				ffmpegFinished();
				soundModel.url = tempUrl;
				
				if(mIsCancelCombine) {
					mIsAudioCombineRunning = false;
					return;
				}	
			}

		}
	}

	/**
	 * Delay-based variant. Each clip's audio is prepared with the previous clip as the "next"
	 * argument, in non-encode mode. The method then waits until every clip has an encodeDuration
	 * and pads each clip with silence equal to the sum of earlier encode durations. For example,
	 * 5000, 4000 and 3000 give delays 0, 5000 and 9000. It finally mixes the parts from last to
	 * first.
	 */
	private void handleAudioDelayPrapared() {
		Log.i("HandleAudio1", "开始makeVideoAudioGood");
		VideoCombineParam preVideoCombineParam = null;
		for (int j = 0; j < mCombineVideos.size(); j++) {
			mCombineVideos.get(j).makeVideoAudioGood(preVideoCombineParam);
			preVideoCombineParam = mCombineVideos.get(j);
		}

		Log.i("HandleAudio1", "完成 ==-- makeVideoAudioGood");
		if (mIsCancelCombine) {
			mIsAudioCombineRunning = false;
			return;
		}

		String audioCombineConcatName = null;
		int preDuration = 0;

		for (int i = 0; i < mCombineVideos.size(); i++) {
			// Polls every 50 ms until encodeDuration is filled; this wait has no cancel exit.
			while (mCombineVideos.get(i).encodeDuration == 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i("ffmpeg", " delay--- i:" + i + " preDuration:" + preDuration);
			if (preDuration > 0) {
				String tempDelayUrl = mCombineVideos.get(i).audioUrl
						+ ".delay.aac";
				String duration = formatTimeWithMilliSecond(preDuration, true);
				YyMediaProcessor.fillSilentAudio(mCombineVideos.get(i).audioUrl,
						duration, tempDelayUrl);
				ffmpegFinished();
				mDeleteFileUrl.add(tempDelayUrl);
				mCombineVideos.get(i).audioUrl = tempDelayUrl;
			}

			preDuration += mCombineVideos.get(i).encodeDuration;
		}

		List<String> tempFilesUrl = new ArrayList<String>();
		for (int i = mCombineVideos.size() - 1; i >= 0; i--) {
			if (audioCombineConcatName == null) {
				audioCombineConcatName = mCombineVideos.get(i).audioUrl;
			} else {
				tempFilesUrl.clear();
				tempFilesUrl.add(audioCombineConcatName);
				tempFilesUrl.add(mCombineVideos.get(i).audioUrl);
				audioCombineConcatName = mCombineVideos.get(i).audioUrl
						+ ".mix.aac";
				YyMediaProcessor.mixAudio(tempFilesUrl, audioCombineConcatName);
				ffmpegFinished();
				mDeleteFileUrl.add(audioCombineConcatName);
			}
		}

		Log.i("ffmpeg", "得到合并的 concat 的 lastCombineUrl:"
				+ audioCombineConcatName + " duration:"
				+ org.wysaid.view.MediaInfo.getInstance().getDuration(audioCombineConcatName));
		mFinalOutputAudioUrl = audioCombineConcatName;
	}

	/**
	 * Concatenation variant. It prepares each clip's audio, applies beOk's head crop to clips
	 * after a transition, then appends clips one by one. Each step waits for encodeDuration, with
	 * a cancel check. After each append, a result longer than encodeDuration +
	 * VIDEO_DURATION_MAX_DELAY is cropped to encodeDuration before the next clip is added.
	 */
	private void handleAudio1() {
		Log.i("HandleAudio1", "开始makeVideoAudioGood");
		VideoCombineParam preVideoCombineParam = null;
		for (int j = 0; j < mCombineVideos.size(); j++) {
			mCombineVideos.get(j).makeVideoAudioGood(preVideoCombineParam);
			preVideoCombineParam = mCombineVideos.get(j);
		}

		Log.i("HandleAudio1", "完成 ==-- makeVideoAudioGood");
		if (mIsCancelCombine) {
			mIsAudioCombineRunning = false;
			return;
		}

		Log.i("HandleAudio1", "开始 beOk");

		for (int j = 0; j < mCombineVideos.size(); j++) {
			mCombineVideos.get(j).beOk();
		}
		Log.i("HandleAudio1", "结束 beOk");
		List<String> tempFilesUrl = new ArrayList<String>();
		Log.i("HandleAudio1", "开始concat ");
		String audioCombineConcatName = null;
		for (int i = 0; i < mCombineVideos.size(); i++) {
			if (mIsCancelCombine) {
				mIsAudioCombineRunning = false;
				return;
			}
			while (mCombineVideos.get(i).encodeDuration == 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mIsCancelCombine) {
					mIsAudioCombineRunning = false;
					return;
				}
			}
			Log.i("HandleAudio1", " concat encode:"
					+ mCombineVideos.get(i).encodeDuration
					+ " lastCombineUrl:" + audioCombineConcatName);
			int encodeDuration = mCombineVideos.get(i).encodeDuration;
			if (audioCombineConcatName != null) {

				tempFilesUrl.clear();
				tempFilesUrl.add(audioCombineConcatName);
				tempFilesUrl.add(mCombineVideos.get(i).audioUrl);
				audioCombineConcatName = mCombineVideos.get(i).audioUrl
						+ ".concat.aac";

				YyMediaProcessor.concatCopyAudio(tempFilesUrl, audioCombineConcatName);
				mDeleteFileUrl.add(audioCombineConcatName);
				ffmpegFinished();

				// The duration is read from the written file, so the length check runs only after
				// ffmpegFinished has returned.
				int tempConcatDuration = org.wysaid.view.MediaInfo.getInstance().getDuration(audioCombineConcatName);

				int tempCurDuration = encodeDuration
						+ VIDEO_DURATION_MAX_DELAY;

				Log.i("HandleAudio1", " concat concat<><><> duration:"
						+ tempConcatDuration
						+ " encodeDurations："
						+ encodeDuration
						+ " cmpDuration:"
						+ (tempCurDuration));
				if (tempConcatDuration > tempCurDuration) {
					String audioCutCombineName = audioCombineConcatName
							+ ".cut.aac";
					String cutDuration = formatTimeWithMilliSecond(
							encodeDuration, true);
					Log.i("HandleAudio1", " concat====cut duration:"
							+ cutDuration);

					YyMediaProcessor.cropAudio("00:00:00", formatTimeWithMilliSecond(encodeDuration, true),
							audioCombineConcatName, audioCutCombineName);

					mDeleteFileUrl.add(audioCutCombineName);
					ffmpegFinished();

					audioCombineConcatName = audioCutCombineName;
				}
			} else {
				audioCombineConcatName = mCombineVideos.get(i).audioUrl;
			}
		}

		Log.i("HandleAudio1", "结束 concat----  lastCombineUrl:"
				+ audioCombineConcatName);

		Log.i("ffmpeg", "得到合并的 concat 的 lastCombineUrl:"
				+ audioCombineConcatName + " duration:"
				+ org.wysaid.view.MediaInfo.getInstance().getDuration(audioCombineConcatName));
		mFinalOutputAudioUrl = audioCombineConcatName;
	}
	
}
