/*
 * Builds one horizontal thumbnail strip per video, each on its own worker thread, and keeps the
 * finished strip in memory and on disk. addVideo derives a key from the path, stores an optional
 * listener and queues a task unless one already exists or a live strip is cached. extract then
 * starts every task that is idle and unfinished. Each worker samples evenly spaced square frames,
 * draws them side by side into one bitmap, reports progress and completion to the listener stored
 * under that key, writes the strip with FileUtils.saveBitmapPng using the key, and caches it.
 * reset and release interrupt tasks, drop listeners and recycle bitmaps.
 */
package com.jallefen.mediameta;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.common.utils.ScreenUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class MultiVideoFrameManager {

	public final static String TAG = "multi_video_frame";
	public static MultiVideoFrameManager instance;
	/**
	 * Although these maps are static, the private constructor creates them, so they exist only
	 * after getInstance has run once.
	 */
	private static WeakHashMap<String, Bitmap> mCacheBitmap;

	private static WeakHashMap<String, Bitmap> mCacheStepBitmap;
	private int mExtractWidth = ScreenUtils.dpToPx(25);
	private int mExtractHeight = ScreenUtils.dpToPx(25);
	private static Map<String, OnExtractListener> mListener;
	private boolean mIsRunning = false;
	/**
	 * Tasks by key. Finished tasks stay here until reset, which stops addVideo from queuing the
	 * same video twice.
	 */
	private Map<String, MultiVideoExtractParam> mTask = new HashMap<String, MultiVideoExtractParam>();

	private MultiVideoFrameManager() {
		mListener = new HashMap<String, OnExtractListener>();
		mCacheBitmap = new WeakHashMap<String, Bitmap>();
		mCacheStepBitmap = new WeakHashMap<String, Bitmap>();
	}

	public void setExtractSize(int width, int height) {
		mExtractWidth = width;
		mExtractHeight = height;
	}

	public void setListener(String key, OnExtractListener listener) {
		mListener.put(key, listener);
	}

	public void resetListener() {
		synchronized (mListener) {
			mListener.clear();
		}
	}

	/**
	 * The key is also the PNG path: the worker passes it to FileUtils.saveBitmapPng, and
	 * getCacheBitmap reads a file at that path, e.g. /a/b.mp4 becomes /a/b.mp4_single.png.
	 */
	public static String getKey(String path) {
		return path + "_single.png";
	}

	public boolean containsKey(String key) {
		return mTask.containsKey(key);
	}

	public String addVideo(String videoPath) {
		return addVideo(videoPath, null);
	}

	/**
	 * Returns the key even when no task is created. A task is made only if none exists for the key
	 * and no unrecycled strip is cached in memory; a strip that exists only on disk does not stop
	 * a new task.
	 */
	public String addVideo(String videoPath, OnExtractListener listener) {
		String key = getKey(videoPath);
		MultiVideoExtractParam param = mTask.get(key);
		if (listener != null) {
			mListener.put(key, listener);
		}
		Bitmap bitmap;
		synchronized (mCacheBitmap) {
			bitmap = mCacheBitmap.get(key);
		}
		if (param == null && (bitmap == null || bitmap.isRecycled())) {
			param = new MultiVideoExtractParam(videoPath);
			param.setExtractSize(mExtractWidth, mExtractHeight);
			mTask.put(key, param);
		}
		return key;
	}

	public void extract(int frames) {
		LogUtil.i(TAG, "multi_video_frame extract:task.size:" + mTask.size());
		for (String key : mTask.keySet()) {
			MultiVideoExtractParam param = mTask.get(key);
			LogUtil.i(TAG, "multi_video_frame extract:key:" + param.key);
			if (!param.isRunning && !param.isDone) {
				LogUtil.i(TAG, "multi_video_frame extract:run:key:" + param.key);
				param.extract(frames);
			}
		}
	}

	
	/**
	 * Calls reset first so no worker is still drawing, then recycles every cached strip. The
	 * entries stay in the map, so getCacheBitmap treats them as recycled and reloads them from
	 * disk.
	 */
	public void release(){
		reset();
		Bitmap mLocalBitmap;
		synchronized (mCacheBitmap) {
			for(String key:mCacheBitmap.keySet()){
				mLocalBitmap=mCacheBitmap.get(key);
				if(mLocalBitmap!=null&&!mLocalBitmap.isRecycled()){
					mLocalBitmap.recycle();
				}
			}
		}
	}
	
	public boolean isRunning() {
		return mIsRunning;
	}

	
	public Bitmap getStepCacheBitmap(String key){
		synchronized (mCacheStepBitmap) {
			return mCacheStepBitmap.get(key);
		}
	}
	
	/**
	 * Checks memory first, then the file at the key path. A missing or recycled entry is decoded
	 * from disk and cached again; returns null when neither exists or decoding fails.
	 */
	public Bitmap getCacheBitmap(String key) {
		synchronized (mCacheBitmap) {
			Bitmap bitmap = mCacheBitmap.get(key);
			if (bitmap == null || bitmap.isRecycled()) {
				bitmap = null;
				File file = new File(key);
				if (file.exists()) {
					bitmap = BitmapFactory.decodeFile(key);
					if (bitmap != null) {
						mCacheBitmap.put(key, bitmap);
					}
				}
			}
			return bitmap;
		}
	}

	public void reset() {
		synchronized (mTask) {
			for (String key : mTask.keySet()) {
				MultiVideoExtractParam param = mTask.get(key);
				if (param != null) {
					param.release();
				}
			}
			mTask.clear();
		}
		synchronized (mListener) {
			mListener.clear();
		}
	}

	public interface OnExtractListener {
		public void onExtracted(String key, Bitmap bitmap);

		public void onError(int key);
		
		public void onExtractStep(Bitmap bitmap, String key);
	}

	public class MultiVideoExtractParam {

		int extractWidth;
		int extractHeight;
		int extractFrames;
		boolean hasExtract = false;
		boolean isRunning = false;
		boolean isDone = false;
		int duration;
		String key;
		Bitmap framesBitmap;
		String videoPath;
		MediaDecoder mediaDecoder;
		Thread extractThread;
		ExtractRunnable extractRunnable;

		public MultiVideoExtractParam(String videoPath) {
			this.videoPath = videoPath;
			key = getKey(videoPath);
			try {
				mediaDecoder = new MediaDecoder(videoPath);
				duration = Integer.parseInt(mediaDecoder.getFileLength());
			} catch (Exception e1) {
				LogUtil.i(TAG, "multi_video_frame init MultiVideoExtractParam error:" + e1.getMessage());
			}
		}

		/**
		 * The interrupt makes the worker stop before its next draw and skip the final callback,
		 * save and caching. If the task never started, extractThread is null and the exception is
		 * caught and logged. Recycling runs under the same lock the worker draws under, so the
		 * strip is never recycled partway through a draw.
		 */
		public void release() {
			try {
				if (!extractThread.isInterrupted() && extractThread.isAlive()) {
					extractThread.interrupt();
				}
			} catch (Exception e) {
				LogUtil.i(TAG, "MultiVideoExtractParam relese exception:" + e.getMessage());
			}
			synchronized (this) {
				if (framesBitmap != null && !framesBitmap.isRecycled()) {
					framesBitmap.recycle();
				}
				framesBitmap = null;
			}
		}

		public void setExtractSize(int width, int height) {
			this.extractWidth = width;
			this.extractHeight = height;
		}

		public void extract(int frames) {
			if (!isRunning) {
				isRunning = true;
				extractFrames = frames;
				extractRunnable = new ExtractRunnable();
				extractThread = new Thread(extractRunnable);
				extractThread.start();
			}

		}

		private class ExtractRunnable implements Runnable {

			@Override
			public void run() {
				isRunning = true;
				LogUtil.i(TAG, "multi_video_frame start thread ....key:" + key);
				LogUtil.startTimer();
				if (framesBitmap != null && !framesBitmap.isRecycled()) {
					framesBitmap.recycle();
				}
				int frameBitmapWidth = extractWidth * extractFrames;
				LogUtil.i(TAG, "frameBitmapWidth:" + frameBitmapWidth + " ");
				framesBitmap = Bitmap.createBitmap(frameBitmapWidth, extractHeight, Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(framesBitmap);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

				// Stopping half a step before the end keeps the sample count at extractFrames when
				// the duration is not a multiple. Duration 1009 and 10 frames give step 100 and
				// tempDuration 959, so samples fall at 0, 100, ..., 900; a limit of 1009 would add
				// an eleventh sample at 1000.
				int extractStep = duration / extractFrames;
				int x = 0;
				int y = 0;

				if (!hasExtract) {
					int tempDuration = duration - extractStep / 2;
					int extractTime = 0;
					Rect srcRect = null;
					Rect dstRect = null;
					int frameWidth = 0;
					int frameHeight = 0;
					int left = -1;
					int top = -1;

					LogUtil.i(TAG, "extract extractStep:" + extractStep + " x:" + x + " y:" + y + " tempDuration:" + tempDuration);
					while (extractTime < tempDuration) {
						Bitmap extractBitmap = mediaDecoder.getSqureFrame(extractTime);
						LogUtil.i(TAG, "extract extractTime:" + extractTime + " duration:" + duration + " frameBitmapWidth:" + frameBitmapWidth + " ");
						// When no frame decodes at extractTime, up to ten retries step back by a
						// tenth of the step: step 100 at time 900 tries 890, 880, ..., 800. If all
						// fail, sampling ends and the strip keeps only the cells drawn so far. The
						// next sample time still advances from the original time.
						if (extractBitmap == null) {
							int reduceExtractStep = 10;
							int reduceStep = extractStep / 10;
							int reduceExtractTime = extractTime;
							while (reduceExtractStep > 0) {
								// 从上一个位置重新抽帧
								reduceExtractTime = reduceExtractTime - reduceStep;
								--reduceExtractStep;
								extractBitmap = mediaDecoder.getSqureFrame(reduceExtractTime);
								LogUtil.i(TAG, "reduce extract reduceExtractStep:" + reduceExtractStep + " reduceExtractTime:" + reduceExtractTime + " extractBitmap:" + extractBitmap);

								if (extractBitmap != null) {
									break;
								}
							}
							if (extractBitmap == null) {
								break;
							}
						}
						extractTime += extractStep;
						// The crop is computed from the first frame only and reused for every
						// later frame. A 160 x 90 frame gives left 35, top 0 and a 90 px square. A
						// 90 x 160 frame gives top 35, left 0 and frameHeight cut to 90. A square
						// frame leaves left at -1, so it is not cropped.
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

						LogUtil.i(TAG, "extract cropX:" + left + " cropY:" + top + " width:" + frameWidth + " height:" + frameHeight);
						if (left != -1) {
							Bitmap realBitmap = Bitmap.createBitmap(extractBitmap, left, top, frameHeight, frameHeight);
							extractBitmap.recycle();
							extractBitmap = realBitmap;
						}
						// Here dstRect holds the source square of the frame and srcRect holds the
						// destination cell at x. Both are updated in place instead of being
						// allocated again for each sample.
						if (dstRect == null) {
							dstRect = new Rect(0, 0, frameHeight, frameHeight);
							srcRect = new Rect(x, y, x + extractWidth, y + extractHeight);
						} else {
							srcRect.left = x;
							srcRect.top = y;
							srcRect.right = x + extractWidth;
							srcRect.bottom = y + extractHeight;
						}

						LogUtil.i(TAG, "extract ---===--- extractTime srcRect:" + dstRect + " dstRect:" + srcRect);
						// The interrupt check and the draw run under the same lock as release, so
						// release cannot recycle framesBitmap between them.
						synchronized (MultiVideoExtractParam.this) {
							if (Thread.currentThread().isInterrupted()) {
								break;
							}
							canvas.drawBitmap(extractBitmap, dstRect, srcRect, paint);
							x += extractWidth;
						
							synchronized (mCacheStepBitmap) {
								mCacheStepBitmap.put(key, framesBitmap);
							}
							OnExtractListener listener=mListener.get(key);
							if(listener!=null){
								listener.onExtractStep(framesBitmap, key);
							}
						}
					}
					hasExtract = true;
				} else {
					LogUtil.i(TAG, "extract extract");
				}
				// A task samples once, so its decoder is freed here.
				if (mediaDecoder != null) {
					mediaDecoder.release();
				}
				LogUtil.logElapsedTime();
				// Skipped once interrupted, so a released task neither reports completion nor
				// saves or caches a recycled strip.
				synchronized (MultiVideoExtractParam.this) {
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					OnExtractListener listener = mListener.get(key);
					if (listener != null) {
						listener.onExtracted(key, framesBitmap);
					}
					FileUtils.saveBitmapPng(framesBitmap, key, false);
					synchronized (mCacheBitmap) {
						mCacheBitmap.put(key, framesBitmap);
					}
				}
				isDone = true;
				isRunning = false;

			}
		}
	}

	public static MultiVideoFrameManager getInstance() {
		if (instance == null) {
			instance = new MultiVideoFrameManager();
		}
		return instance;
	}
}
