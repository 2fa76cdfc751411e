/*
 * Samples frames from several videos into one shared horizontal strip on a single background
 * thread. addVideo queues each path that exists and was not added before, and adds its duration to
 * a running total. extract sizes the cells, allocates the strip and submits the runnable. The
 * runnable splits the total duration into equal steps and lets each video draw its samples from a
 * shared x cursor. The listener gets a call after each cell and, at the end, receives all params,
 * every frame and the strip. reset frees everything unless extraction is running. A separate
 * url-keyed list caches bitmaps apart from extraction.
 */
package com.jallefen.mediameta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.media.log.MediaLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoFrameManager {

	public interface OnExtractListener {
		public void onExtracted(List<VideoExtractParam> paramList, List<Bitmap> frames, Bitmap framesBitmap);

		public void onError(int key);
		
		public void onExtractStep(Bitmap bitmap, String key);
	}

	public final static int FRAME_MASK_COLOR = Color.parseColor("#88000000");

	private static final String TAG = "VideoFrameManager";
	/**
	 * Counts calls to VideoExtractParam.extract across all params, including calls that skip
	 * sampling.
	 */
	static int saveCount = 0;
	private int extractWidth = ScreenUtils.dpToPx(25);
	private int extractHeight = ScreenUtils.dpToPx(25);
	private List<SavedBitmap> savedBitmaps = new ArrayList<SavedBitmap>();
	private int mTotalDuration = 0;
	private ExecutorService mSingleThreadPool;
	private ExtractRunnable mExtractRunnable;
	/**
	 * The runnable sets and clears this flag. While it is true, extract reports onError(-1) and
	 * reset does nothing.
	 */
	private boolean isExtracting = false;
	private List<VideoExtractParam> mVideoExtractParams;
	private OnExtractListener mOnExtractListener;
	/**
	 * Strip that every param draws into. The next extract or reset recycles it unless
	 * setCombineNullAndNotRecycle has dropped the reference first.
	 */
	private Bitmap mFramesBitmap;
	private int extractFrames;

	/**
	 * Lets a caller keep the current strip. The reference is dropped without recycling, so the
	 * next extract or reset leaves that bitmap alone.
	 */
	public void setCombineNullAndNotRecycle() {
		mFramesBitmap = null;
	}

	private static VideoFrameManager sInstance;
	private static final Object mCreateSyncObject = new Object();

	public static VideoFrameManager getInstance() {
		if (sInstance == null) {
			synchronized (mCreateSyncObject) {
				if (sInstance == null) {
					sInstance = new VideoFrameManager();
				}
			}
		}
		return sInstance;
	}

	private VideoFrameManager() {
		mSingleThreadPool = Executors.newSingleThreadExecutor();
		mExtractRunnable = new ExtractRunnable();
		mVideoExtractParams = new ArrayList<VideoFrameManager.VideoExtractParam>();
	}

	public void setExtractSize(int width, int height) {
		this.extractWidth = width;
		this.extractHeight = height;
	}

	/**
	 * The first bitmap stored for a url wins, and later calls with the same url are ignored. An
	 * empty url or a null bitmap is not stored.
	 */
	public void cacheBitmap(String url, Bitmap bitmap) {
		if (TextUtils.isEmpty(url) || bitmap == null) {
			return;
		}
		for (SavedBitmap sb : savedBitmaps) {
			if (sb.key.equals(url)) {
				return;
			}
		}
		savedBitmaps.add(new SavedBitmap(url, bitmap));
	}

	public Bitmap getCacheBitmap(String url) {
		for (SavedBitmap sb : savedBitmaps) {
			if (sb.key.equals(url)) {
				return sb.bitmap;
			}
		}
		return null;
	}

	public void clearBitmaps() {
		LogUtil.i("VideoFrame", "clearBitmaps");
		for (SavedBitmap sb : savedBitmaps) {
			if (sb.bitmap != null && !sb.bitmap.isRecycled()) {
				sb.bitmap.recycle();
			}
		}
		savedBitmaps.clear();
	}

	/**
	 * Does nothing while the runnable is using the params and the strip. Otherwise it releases
	 * every param, so the next extract starts with an empty list and a total of zero.
	 */
	public void reset() {
		if (isExtracting) {
			MediaLog.log("VideoFrame", "reset while extracting", true);
			return;
		}
		for (VideoExtractParam param : mVideoExtractParams) {
			param.release();
		}
		mVideoExtractParams.clear();
		mTotalDuration = 0;
		MediaLog.logInfo("VideoFrame", "--------------------reset mFramesBitmap:" + mFramesBitmap);
		if (mFramesBitmap != null) {
			if (!mFramesBitmap.isRecycled()) {
				mFramesBitmap.recycle();
				mFramesBitmap = null;
			}
		}
	}

	/**
	 * Ignores empty, missing or already-added paths. The param opens its decoder here, so its
	 * duration is known when it is added to the total that sets the step size.
	 */
	public void addVideo(String url) {
		if (TextUtils.isEmpty(url)) {
			LogUtil.e("VideoFrameManager", "addVideo null");
			return;
		}
		File file = new File(url);
		if (!file.exists()) {
			LogUtil.e("VideoFrameManager", "addVideo url:" + url + " doesn't exist");
			return;
		}
		boolean isExist = false;
		for (VideoExtractParam param : mVideoExtractParams) {
			if (url.equals(param.videoPath)) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			VideoExtractParam param = new VideoExtractParam(url);
			param.setExtractSize(extractWidth, extractHeight);
			mVideoExtractParams.add(param);
			mTotalDuration += param.duration;
		}

	}

	public void setOnExtractListener(OnExtractListener l) {
		mOnExtractListener = l;
	}

	/**
	 * Negative counts return with no callback, and while busy the new listener gets onError(-1).
	 * Otherwise the old strip is recycled, the cell size is applied to every param, and the
	 * runnable is queued on the single-thread executor.
	 */
	public void extract(int frames, OnExtractListener l) {

		if (frames < 0) {
			LogUtil.i("VideoFrameManager", "extract extractFrames < 0");
			return;
		}
		this.mOnExtractListener = l;
		extractFrames = frames;
		if (isExtracting) {
			mOnExtractListener.onError(-1);
			return;
		}

		if (mFramesBitmap != null) {
			if (!mFramesBitmap.isRecycled()) {
				mFramesBitmap.recycle();
			}
		}

		int frameWidth = extractWidth;
		int frameHeight = extractHeight;
		int frameBitmapWidth = frameWidth * extractFrames;
		LogUtil.i("VideoFrameManager", "frameBitmapWidth:" + frameBitmapWidth);
		// halve the frame size until the combined bitmap is at most 4000 px wide
		while (frameBitmapWidth > 4000) {
			frameHeight /= 2;
			frameWidth /= 2;
			frameBitmapWidth /= 2;
		}
		for (VideoExtractParam param : mVideoExtractParams) {
			param.setExtractSize(frameWidth, frameHeight);
		}
		mFramesBitmap = Bitmap.createBitmap(frameBitmapWidth, frameHeight, Bitmap.Config.ARGB_8888);
		mSingleThreadPool.execute(mExtractRunnable);
	}

	private class ExtractRunnable implements Runnable {

		@Override
		public void run() {
			Log.i("VideoFrame", "---------run extract thread");
			isExtracting = true;
			LogUtil.startTimer();
			Canvas canvas = new Canvas(mFramesBitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			// All videos share one step, so each contributes frames in proportion to its length.
			// Durations 600 and 400 with 10 frames give step 100: six samples come from the first
			// video and four from the second, drawn side by side because x carries over between
			// videos.
			int extractStep = mTotalDuration / extractFrames;
			int y = 0;
			int x = 0;
			List<Bitmap> CombineBitmaps = new ArrayList<Bitmap>();

			for (VideoExtractParam param : mVideoExtractParams) {
				Log.i("VideoFrame", "===========start to extract url:" + param.videoPath);
				x = param.extract(extractStep, x, y, canvas, paint, mOnExtractListener, mFramesBitmap, param.videoPath + "_single.png");
				CombineBitmaps.addAll(param.getFrames());
			}
			MediaLog.logInfo("VideoFrame", " in runnable onExtracted:" + mFramesBitmap + " isRecycle:" + mFramesBitmap.isRecycled());
			if (mOnExtractListener != null) {
				MediaLog.logInfo("VideoFrame", " in runnable onExtracted before call onextracted:" + mFramesBitmap + " isRecycle:" + mFramesBitmap.isRecycled());
				// This runs on the executor thread. The manager still owns the strip and the
				// params still own the frames, so a later reset recycles them.
				mOnExtractListener.onExtracted(mVideoExtractParams, CombineBitmaps, mFramesBitmap);
			}
			LogUtil.logElapsedTime();
			isExtracting = false;
		}
	}

	public Bitmap getmFramesBitmap() {
		return mFramesBitmap;
	}

	private static class SavedBitmap {
		String key;
		Bitmap bitmap;

		SavedBitmap(String key, Bitmap bitmap) {
			this.key = key;
			this.bitmap = bitmap;
		}
	}

	public static class VideoExtractParam {

		int extractWidth;
		int extractHeight;
		int frameCount;
		boolean hasExtract = false;
		int duration;
		String videoPath;
		MediaDecoder mediaDecoder;

		List<Bitmap> frames;

		/**
		 * Only FileNotFoundException is caught, which leaves duration at 0. Any other failure,
		 * such as a non-numeric length, propagates to the caller of addVideo.
		 */
		public VideoExtractParam(String videoPath) {
			this.videoPath = videoPath;
			frames = new ArrayList<Bitmap>();
			try {
				mediaDecoder = new MediaDecoder(videoPath);
				duration = Integer.parseInt(mediaDecoder.getFileLength());
			} catch (FileNotFoundException e1) {
				LogUtil.e("VideoFrameManager", "extract FileNotFoundException");
			}
		}

		public void setExtractSize(int width, int height) {
			this.extractWidth = width;
			this.extractHeight = height;
		}

		public void setFrames(int frames) {
			this.frameCount = frames;
			LogUtil.i("VideoFrameManager", "VideoExtractParam setFrames:" + frames);
		}

		public List<Bitmap> getFrames() {
			return frames;
		}

		/**
		 * Frames are recycled and the decoder is released, so the param cannot sample again;
		 * reset() drops it.
		 */
		public void release() {
			for (Bitmap frame : frames) {
				if (frame != null && !frame.isRecycled()) {
					frame.recycle();
				}
			}
			frames.clear();
			hasExtract = false;
			if (mediaDecoder != null) {
				mediaDecoder.release();
			}
		}

		/**
		 * Draws this video's samples into the shared canvas starting at x and returns the x after
		 * the last cell; the runnable passes that x to the next video. Once hasExtract is set,
		 * later calls draw nothing and return x unchanged.
		 */
		public int extract(int extractStep, int x, int y, Canvas canvas, Paint paint,
				OnExtractListener l, Bitmap combineBitmap, String key) {
			if (!hasExtract) {
				int tempDuration = duration - extractStep / 2;
				int extractTime = 0;
				Rect srcRect = null;
				Rect dstRect = null;
				int frameWidth = 0;
				int frameHeight = 0;
				int left = -1;
				int top = -1;

				LogUtil.i("VideoFrameManager", "extract extractStep:" + extractStep + " x:" + x + " y:" + y + " tempDuration:" + tempDuration);
				while (extractTime < tempDuration) {
					Bitmap extractBitmap = mediaDecoder.getSqureFrame(extractTime);
					LogUtil.i("VideoFrameManager", "extract extractTime:" + extractTime
							+ " duration:" + duration + " extractBitmap:" + extractBitmap);
					// Retries step back from the failed time by a tenth of the step, up to ten
					// times. If none decodes, this video stops sampling and the next video
					// continues from the returned x.
					if (extractBitmap == null) {
						int reduceExtractStep = 10;
						int reduceStep = extractStep / 10;
						int reduceExtractTime = extractTime;
						while (reduceExtractStep > 0) {
							// 从上一个位置重新抽帧
							reduceExtractTime = reduceExtractTime - reduceStep;
							--reduceExtractStep;
							extractBitmap = mediaDecoder.getSqureFrame(reduceExtractTime);
							LogUtil.i("VideoFrameManager", "reduce extract reduceExtractStep:" + reduceExtractStep + " reduceExtractTime:" + reduceExtractTime + " extractBitmap:" + extractBitmap);

							if (extractBitmap != null) {
								break;
							}
						}
						if (extractBitmap == null) {
							break;
						}
					}
					extractTime += extractStep;
					// The crop is set from the first frame. 160 x 90 gives left 35 and a 90 px
					// square; 90 x 160 gives top 35 and frameHeight 90. A square frame keeps left
					// at -1 and is drawn whole.
					if (frameWidth == 0) {
						frameWidth = extractBitmap.getWidth();
						frameHeight = extractBitmap.getHeight();
						if (frameWidth != frameHeight) {
							// 把宽度和高度都当作较小的那个，从中间部分进行裁剪
							if (frameWidth > frameHeight) {
								left = (frameWidth - frameHeight) / 2;
								top = 0;
							} else {
									top = (frameHeight - frameWidth) / 2;
									frameHeight = frameWidth;
									left = 0;
							}
						}
					}

					if (left != -1) {
						Bitmap realBitmap = Bitmap.createBitmap(extractBitmap, left, top, frameHeight, frameHeight);
						extractBitmap.recycle();
						extractBitmap = realBitmap;
					}
					if (srcRect == null) {
						srcRect = new Rect(0, 0, frameHeight, frameHeight);
						dstRect = new Rect(x, y, x + extractWidth, y + extractHeight);
					} else {
						dstRect.left = x;
						dstRect.top = y;
						dstRect.right = x + extractWidth;
						dstRect.bottom = y + extractHeight;
					}
					// Each cropped frame is kept in frames rather than recycled after drawing;
					// release recycles them.
					frames.add(extractBitmap);
					LogUtil.i("VideoFrameManager", "extract ---===--- extractTime srcRect:" + srcRect + " dstRect:" + dstRect + " extract width:" + extractBitmap.getWidth()
							+ " height:" + extractBitmap.getHeight());
					canvas.drawBitmap(extractBitmap, srcRect, dstRect, paint);
					x += extractWidth;

					LogUtil.i("VideoFrameManager", "extract ---===--- finish");
					if(l!=null){
						// Passes the whole shared strip after every cell, not only this frame.
						l.onExtractStep(combineBitmap, key);
					}
				}
				hasExtract = true;
			} else {
				LogUtil.i("VideoFrameManager", "extract extract");

			}
			++VideoFrameManager.saveCount;
			return x;
		}

	}

}
