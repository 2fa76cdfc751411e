/*
 * Turns a list of album images, or one sound-reading record, into a 24 fps video on a single
 * background thread. combine and combineSoundReading wrap their input in a CombineUnit, queue it
 * and submit a runnable that polls one unit and renders it, so units are handled one at a time in
 * the order they were submitted. Where DeviceUtil reports hardware coding, AlbumOutputSurface
 * draws each frame onto the AVC encoder's input surface, and encoderStep drains the encoder into a
 * MediaMuxer; otherwise softCombine draws Canvas frames to JPEG files and hands them to ffmpeg.
 * Progress, finish and error callbacks go to SoundReadingCombineManager when the current unit has
 * a sound parameter, else to AlbumCombineManager. The single instance keeps encoder, progress and
 * cancel state in fields that each run resets before drawing.
 */
package com.jallefen.combine;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.solmedex.common.constant.VideoCodecs;
import com.jallefen.album.AlbumImageParam;
import com.jallefen.album.AlbumTheme;
import com.jallefen.filter.StickerManager;
import com.jallefen.media.YyMediaProcessor;
import com.jallefen.soundReading.SoundReadingParam;
import com.jallefen.utils.DeviceUtil;
import com.jallefen.utils.ImageUtil;
import com.solmedex.common.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import junit.framework.Assert;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ImageHardCombine {
    private final static String TAG = "ImageHardCombine";
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully constructed object.
     */
    private static volatile ImageHardCombine sInstance;
    private static Object sConstractSyncObj = new Object();
    /**
     * duration of one frame in ms at 24 frames per second
     */
    private static final float mSTEP = 1000 / 24.0f;
    /**
     * One worker thread, so two queued units never render at the same time or share the encoder
     * fields concurrently.
     */
    private ExecutorService mSingleThreadPool = Executors.newSingleThreadExecutor();
    private Runnable mCombineRunnable = new Runnable() {
        @Override
        public void run() {
            // Each submission of this runnable polls exactly one unit, matching the one add per
            // combine call; a null poll is skipped and only the elapsed time is logged.
            CombineUnit combineUnit = mCombineUnits.poll();
            long start = System.currentTimeMillis();
            if (combineUnit != null)
                combine(combineUnit);
            Log.d(TAG, TAG + " spend:" + (System.currentTimeMillis() - start));
        }
    };
    /**
     * Concurrent FIFO queue because units are added on the caller's thread and polled on the
     * worker thread.
     */
    private Queue<CombineUnit> mCombineUnits;
    /**
     * Written by cancelCombine from another thread and read once per frame, so a cancel stops the
     * loop after the current frame; volatile makes the write visible to the worker.
     */
    private volatile boolean mCancelCombine = false;
    private boolean mVideoEncoderDone = false;
    /**
     * Position on the album timeline in milliseconds; it selects the image with canShow and drives
     * effects and stickers.
     */
    private int mProgress = 0;
    /**
     * Chooses the bitrate and key-frame interval in the hard path and supplies stickers in the
     * soft path; null counts as a plain theme.
     */
    private AlbumTheme mAlbumTheme;

    /**
     * video encode field
     */
    private MediaCodec.BufferInfo videoEncoderOutputBufferInfo;

    /**
     * Encoder and muxer state shared by encoderStep and startMuxer; combine resets all of it
     * before each hard-path run.
     */
    private MediaFormat encoderOutputVideoFormat = null;
    private long muxTimeInUs = 0;
    private int outputVideoTrack = -1;
    private boolean videoEncoderDone = false;
    private int videoEncodedFrameCount = 0;
    private boolean muxing = false;
    private boolean isNeedForceTransOutput = false;

    /**
     * Set only after a run has released its encoder, muxer and surfaces, or deleted its frame
     * files, so a poller sees true only once those are released.
     */
    private volatile boolean hasFinish = false;
    /**
     * Millisecond times at which a new image starts or a transition frame is drawn, collected only
     * when isNeedForceTransOutput is set and matched by isIFrameTime.
     */
    List<Long> iFrameUs = new ArrayList<>();
    /**
     * The unit being rendered; the notify methods read it to pick the callback manager, so it must
     * be set before any notify call.
     */
    private CombineUnit mCurCombineUint;

    private ImageHardCombine() {
        mCombineUnits = new ConcurrentLinkedQueue<>();
    }

    public static ImageHardCombine getInstance() {
        if (sInstance == null) {
            synchronized (sConstractSyncObj) {
                if (sInstance == null) {
                    sInstance = new ImageHardCombine();
                }
            }
        }
        return sInstance;
    }

    /**
     * Length of the current unit in microseconds (its millisecond duration times 1000), the same
     * unit as the muxed presentation times.
     */
    int totalDuration;
    int lastNotifyProgress = 0;

    /**
     * 发送处理进度
     *
     * @param curProgress
     */
    private void notifyProgress(int curProgress) {
        Log.i(TAG, "notifyProgress curProgress:" + curProgress + " totalDuration:" + totalDuration);
        if (curProgress < lastNotifyProgress) {
            curProgress = lastNotifyProgress + 1000;
        }
        // The raised value is stored before the cap, so later calls compare against it rather than
        // against the capped figure.
        lastNotifyProgress = curProgress;
        if (curProgress > totalDuration) {
            curProgress = (int) (totalDuration * 0.99f);
        }
        if (mCurCombineUint.soundParam != null)
            SoundReadingCombineManager.getInstance().onProgressUpdate(curProgress, totalDuration, -1);
        else
            AlbumCombineManager.getInstance().onProgressUpdate(curProgress, totalDuration, -1);
    }

    /**
     * Reports the unit's duration as both current and total, which the managers receive as
     * completion.
     */
    private void notifyFinish() {
        Log.i(TAG, "notifyFinish...");
        if (mCurCombineUint.soundParam != null)
            SoundReadingCombineManager.getInstance().onProgressUpdate(mCurCombineUint.duration, mCurCombineUint.duration, -1);
        else
            AlbumCombineManager.getInstance().onProgressUpdate(mCurCombineUint.duration, mCurCombineUint.duration, -1);
    }

    private void notifyError() {
        Log.e(TAG, "notifyError...");
        if (mCurCombineUint.soundParam != null)
            SoundReadingCombineManager.getInstance().notifyCombineError(-1);
        else
            AlbumCombineManager.getInstance().notifyCombineError(-1);
    }


    public void setAlbumTheme(AlbumTheme albumTheme) {
        mAlbumTheme = albumTheme;
    }

    public void cancelCombine() {
        mCancelCombine = true;
    }

    /**
     * Null or empty input returns without queueing anything and without any callback. The unit is
     * rendered later on the worker thread, so this returns at once.
     */
    public void combine(List<AlbumImageParam> imageParamList, String outUrl, int width, int height) {
        if (imageParamList == null || imageParamList.isEmpty()) {
            return;
        }
        CombineUnit combineUnit = new CombineUnit();
        int outW = width;
        int outH = height;
        combineUnit.outputVideoWidth = outW;
        combineUnit.outputVideoHeight = outH;
        combineUnit.outputUrl = outUrl;
        combineUnit.inputParams = imageParamList;
        mCombineUnits.add(combineUnit);
        mSingleThreadPool.execute(mCombineRunnable);
    }

    /**
     * Queues one sound-reading unit: the turning record over the reading's length, at the default
     * output size.
     */
    public void combineSoundReading(SoundReadingParam soundParam, String outUrl) {
        CombineUnit combineUnit = new CombineUnit();
        combineUnit.outputUrl = outUrl;
        combineUnit.soundParam = soundParam;
        combineUnit.inputParams = new ArrayList<>();
        mCombineUnits.add(combineUnit);
        mSingleThreadPool.execute(mCombineRunnable);
    }

    /**
     * Runs on the worker thread. mCurCombineUint is assigned first so that both the hard and the
     * soft path report through the right manager.
     */
    private void combine(CombineUnit combineUnit) {
        this.mCurCombineUint = combineUnit;
        if (!DeviceUtil.canHardCodec()) {
            softCombine(combineUnit);
            return;
        }
        MediaCodecInfo videoCodecInfo = VideoCodecs.findEncoderForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        // With no AVC encoder the method returns before any drawing and sends no finish or error
        // callback.
        if (videoCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MediaFormat.MIMETYPE_VIDEO_AVC);
            return;
        }
        Log.d(TAG, "video found codec: " + videoCodecInfo.getName() + " outputUrl:" + combineUnit.outputUrl);
        MediaFormat videoOutputFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, combineUnit.outputVideoWidth, combineUnit.outputVideoHeight);
        videoOutputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoOutputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
        videoOutputFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);

        //当没有转场 和 单个 特效的时候才采用低码率
        if (mAlbumTheme == null || (mAlbumTheme.noSingleEffect() && mAlbumTheme.noTransTypes()))
        {
            videoOutputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1000000);
            videoOutputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            isNeedForceTransOutput = false;
        }
        else
        {
            videoOutputFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) (300 * 100000 * 2.4f));
            videoOutputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
            isNeedForceTransOutput = true;
        }
        Log.i("LoadBitmap","setBitRate:" + videoOutputFormat.getInteger(MediaFormat.KEY_BIT_RATE));
        Log.i(TAG, "isNeedForceTransOutput:" + isNeedForceTransOutput + " video format: " + videoOutputFormat + " output url:" + combineUnit.outputUrl);
        AtomicReference<Surface> inputSurfaceReference = new AtomicReference<Surface>();
        MediaCodec videoEncoder = VideoCodecs.createEncoder(videoCodecInfo, videoOutputFormat, inputSurfaceReference);
        // The encoder's input surface is made current before AlbumOutputSurface is created, so
        // that surface's GL drawing lands in frames the encoder receives.
        InputSurface inputSurface = new InputSurface(inputSurfaceReference.get());

        MediaMuxer muxer = null;
        AlbumOutputSurface albumOutputSurface = null;
        boolean failed = false;
        try {
            muxer = VideoCodecs.createMuxer(combineUnit.outputUrl);
            inputSurface.makeCurrent();
            int totalFrame = 0;
            // duration() sums the image durations or takes the reading's length in ms; e.g. 5000
            // ms gives totalDuration 5,000,000 and totalFrame 5000 * 24 / 1000 = 120.
            int duration = combineUnit.duration();
            totalDuration = duration * 1000;
            totalFrame = duration * 24 / 1000;
            Log.i(TAG, "AlbumCombine totalFrame:" + totalFrame + " duration:" + duration + " step:" + mSTEP);
            albumOutputSurface = new AlbumOutputSurface(combineUnit.outputVideoWidth, combineUnit.outputVideoHeight);
            // The encoder fields are reset here because the instance is reused, and a stale muxing
            // or videoEncoderDone from an earlier unit would skip starting the muxer or end the
            // drain loop early.
            videoEncoderOutputBufferInfo = new MediaCodec.BufferInfo();
            encoderOutputVideoFormat = null;
            muxTimeInUs = 0;
            outputVideoTrack = -1;
            videoEncoderDone = false;
            videoEncodedFrameCount = 0;
            muxing = false;
            lastNotifyProgress = 0;
            // Sound-reading units set up their GL parameters and draw without blur; they have no
            // images, since inputParams is empty.
            if (combineUnit.soundParam != null) {
                combineUnit.soundParam.initGLParam();
                albumOutputSurface.openBlur(false);
            }

            Log.i(TAG, "-------------->>>>>>start");
            for (int i = 0; i < combineUnit.inputParams.size(); i++) {
                Log.i(TAG, "image param i:" + i + " image param:" + combineUnit.inputParams.get(i));
            }
            Log.i(TAG, "-------------->>>>>>finish");

            mProgress = 0;
            hasFinish = false;
            mCancelCombine = false;
            long lastHandleTimeInMs = 0;
            AlbumImageParam curParam = null, pastParam = null, nextParam = null;
            int curParamI = 0;
            boolean lastIsTransition = false;
            float transDuration = 0;
            float transCurDuration = 0;
            int i = 0;
            // One pass per output frame: choose and draw the picture, stamp it with frame i's
            // time, submit it and drain at most one encoder output.
            while (i < totalFrame && !mVideoEncoderDone) {
                long handleTimeInus = VideoCodecs.frameToTimestampNs(i);
                long handleTimeInMs = (handleTimeInus) / 1000;
                Log.e(TAG, " handle i:" + i + " encodeFrame:" + videoEncodedFrameCount + " muxing:" + muxing + " handleTimeInus:" + handleTimeInus);
                boolean isTransition = false;
                if (combineUnit.soundParam != null) {
                    //读书环节不存在转场
                    albumOutputSurface.drawSoundReading(combineUnit.soundParam);
                } else {
                    // A new current image is searched for only when none is set or the current one
                    // can no longer show at mProgress. The search starts at curParamI, so images
                    // before the last one given a texture are not revisited.
                    if (curParam == null || !curParam.canShow(mProgress)) {
                        curParam = null;
                        for (int j = curParamI; j < combineUnit.inputParams.size(); j++) {
                            if (combineUnit.inputParams.get(j).canShow(mProgress)) {
                                curParam = combineUnit.inputParams.get(j);
                                if (curParam != pastParam) {
                                    // When a different image takes over after time zero, its start
                                    // time is recorded as a wanted key frame in high-bitrate mode.
                                    if (isNeedForceTransOutput && handleTimeInMs != 0) {
                                        iFrameUs.add(handleTimeInMs);
                                    }
                                }
                                //当前处理的Param作为预处理显示
                                String url = curParam.getUrl();
                                // A texture is built only once per image, from its held bitmap or,
                                // if none is held or it was recycled, from its file scaled within
                                // 3840x2160; the bitmap is recycled once uploaded.
                                if (curParam.getCombineImageTexID() == -1) {
                                    Bitmap bitmap = combineUnit.inputParams.get(j).bitmap;
                                    if (bitmap == null || bitmap.isRecycled())
                                        bitmap = ImageUtil.loadBigPictureFromPath(url, 3840, 2160);
                                    Log.i("LoadBitmap","bitmap width:" + bitmap.getWidth() + " height:" + bitmap.getHeight() + " url:" + url);
                                    curParam.setWidthHeight(bitmap.getWidth(), bitmap.getHeight(), combineUnit.outputVideoWidth, combineUnit.outputVideoHeight, curParam.getCurRatio());
                                    curParam.setCombineImageTexID(org.wysaid.common.TextureUtil.genTexture(bitmap));
                                    bitmap.recycle();
                                    Log.i(TAG, "==>current handle image param is:" + curParam + " handleTimeInMs:" + handleTimeInMs);
                                    curParamI = j;
                                }
                                // The following image's texture is also loaded now, sized with the
                                // current image's ratio, so a transition can draw both without
                                // loading mid-transition; the last image has no next.
                                if (j < combineUnit.inputParams.size() - 1) {
                                    nextParam = combineUnit.inputParams.get(j + 1);
                                    if (nextParam.getCombineImageTexID() == -1) {
                                        String nextUrl = nextParam.getUrl();
                                        Bitmap bitmap = ImageUtil.loadBigPictureFromPath(nextUrl, 3840, 2160);
                                        Log.i("LoadBitmap","after -->bitmap width:" + bitmap.getWidth() + " height:" + bitmap.getHeight() + " url:" + nextUrl);
                                        nextParam.setWidthHeight(bitmap.getWidth(), bitmap.getHeight(), combineUnit.outputVideoWidth, combineUnit.outputVideoHeight, curParam.getCurRatio());
                                        nextParam.setCombineImageTexID(org.wysaid.common.TextureUtil.genTexture(bitmap));
                                        bitmap.recycle();
                                    }
                                } else {
                                    nextParam = null;
                                }
                                // The theme is bound for the current image at index j and, flagged
                                // true, for the next at j + 1.
                                albumOutputSurface.setAlbumTheme(mAlbumTheme, curParam, j, false);
                                albumOutputSurface.setAlbumTheme(mAlbumTheme, nextParam, j + 1, true);
                                pastParam = curParam;
                                lastIsTransition = false;
                                break;
                            }
                        }
                    }
                    // No image can show at mProgress, so the loop stops early and the encoder is
                    // then ended with the frames drawn so far.
                    if (curParam != null) {
                        albumOutputSurface.openBlur(curParam.isOpenBlur());
                        curParam.onProgressChanged(mProgress);
                        // On the first transition frame, transDuration is fixed to the time left
                        // in the current image and transCurDuration starts at one step. E.g. 500
                        // ms left gives 41.67 / 500 = 0.083, reaching 1.0 after 12 frames.
                        if (nextParam != null && curParam.canTransition(mProgress)) {
                            if (!lastIsTransition) {
                                transCurDuration = mSTEP;
                                transDuration = curParam.getDurationInList() - mProgress;
                            }
                            // This local shadows the field: it is the transition fraction, clamped
                            // to 1, while this.mProgress still passes the timeline time.
                            float mProgress = transCurDuration / transDuration;
                            if (mProgress > 1.0) {
                                mProgress = 1.0f;
                            }
                            albumOutputSurface.transDrawImage(curParam, nextParam, mProgress, this.mProgress);
                            lastIsTransition = true;
                            if (isNeedForceTransOutput)
                                iFrameUs.add(handleTimeInMs);
                            isTransition = true;
                        } else {
                            albumOutputSurface.drawImage(curParam, mProgress);
                        }
                    } else {
                        Log.e(TAG, "combine for cycle can't find curImageParam totalFrames:" + totalFrame + " curFrame:" + i);
                        break;
                    }
                }
                Log.d(TAG, "IFRAMENOTIFY handleTimeInus:" + handleTimeInus + " muxTimeInUs:" + muxTimeInUs + " isTransition:" + isTransition + " lastHandleTimeInMs:" + lastHandleTimeInMs);
                // The frame gets frame i's timestamp before swapBuffers submits it, so the
                // encoder's output carries that time into the muxer.
                inputSurface.setPresentationTime(handleTimeInus);
                inputSurface.swapBuffers();
                encoderStep(videoEncoder, muxer);
                // Because mProgress is an int, the compound add truncates and each frame adds
                // exactly 41; after 24 frames it is 984, not 1000. The float transCurDuration
                // keeps the full 41.67.
                mProgress += mSTEP;
                transCurDuration += mSTEP;
                if (mCancelCombine)
                    break;
                i++;
                lastHandleTimeInMs = handleTimeInMs;
            }
            // After the frames, end of input is signalled and the encoder is drained until it
            // reports EOS, unless a cancel arrives; a cancel skips the signal and the drain.
            if (!mCancelCombine) {
                videoEncoder.signalEndOfInputStream();
                while (!videoEncoderDone && !mCancelCombine) {
                    encoderStep(videoEncoder, muxer);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            // The muxer is stopped only if startMuxer started it; one never started is only
            // released.
            if (muxing) {
                muxer.stop();
                muxer.release();
            } else if (muxer != null) {
                muxer.release();
            }
            if (videoEncoder != null) {
                videoEncoder.flush();
                videoEncoder.stop();
                videoEncoder.release();
            }
            if (albumOutputSurface != null) {
                albumOutputSurface.release();
            }
            inputSurface.release();
        }
        // Set even after a cancel or an IOException; an IOException is reported by notifyError.
        hasFinish = true;
        // A cancelled run sends neither callback; otherwise an IOException sends the error and any
        // other ending sends finish.
        if (!mCancelCombine && failed) {
            notifyError();
        } else if (!mCancelCombine) {
            notifyFinish();
        }
    }

    /**
     * The soft path, where the device has no hardware encoder: the frames, 24 a second, are drawn
     * on a Canvas (each image fitted into the frame with the theme's texts and stickers over it, or
     * the sound-reading record turning 0.5 degrees a frame under its pointer), saved as JPEGs
     * beside the output and encoded by the media processor's ffmpeg. Effects, transitions, filters
     * and blur need the GL renderer and are left out.
     */
    private void softCombine(CombineUnit combineUnit) {
        // Width and height are rounded down to even numbers, e.g. 721 becomes 720, since the
        // ffmpeg command outputs yuv420p.
        int width = combineUnit.outputVideoWidth / 2 * 2;
        int height = combineUnit.outputVideoHeight / 2 * 2;
        totalDuration = combineUnit.duration() * 1000;
        int totalFrame = combineUnit.duration() * 24 / 1000;
        // Frames go to a directory named after the output plus ".frames", which is deleted at the
        // end of the method whatever the result.
        File frameDir = new File(combineUnit.outputUrl + ".frames");
        frameDir.mkdirs();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Matrix matrix = new Matrix();
        Rect frameRect = new Rect(0, 0, width, height);
        // The record fills a square centred in the frame, as the hard path's viewport.
        RectF recordRect = new RectF((width - height) / 2f, 0, (width + height) / 2f, height);
        mProgress = 0;
        hasFinish = false;
        mCancelCombine = false;
        lastNotifyProgress = 0;
        AlbumImageParam curParam = null;
        Bitmap image = null;
        float rotateValue = 0;
        int i = 0;
        boolean failed = false;
        for (; i < totalFrame && !mCancelCombine; i++) {
            canvas.drawColor(Color.BLACK);
            if (combineUnit.soundParam != null) {
                // The record is stretched onto the square, then turned about its centre by
                // rotateValue, which grows 0.5 degrees a frame, 12 degrees a second; the pointer
                // is drawn unrotated on top.
                Bitmap record = combineUnit.soundParam.getCombineBitmap();
                matrix.setRectToRect(new RectF(0, 0, record.getWidth(), record.getHeight()), recordRect, Matrix.ScaleToFit.FILL);
                matrix.postRotate(rotateValue, recordRect.centerX(), recordRect.centerY());
                canvas.drawBitmap(record, matrix, paint);
                canvas.drawBitmap(combineUnit.soundParam.getPointerBitmap(), null, recordRect, paint);
                rotateValue += 0.5f;
            } else {
                // The whole list is scanned from the start for the first image that can show at
                // mProgress; none found ends the frames.
                if (curParam == null || !curParam.canShow(mProgress)) {
                    curParam = null;
                    for (AlbumImageParam param : combineUnit.inputParams) {
                        if (param.canShow(mProgress)) {
                            curParam = param;
                            break;
                        }
                    }
                    if (curParam == null) {
                        break;
                    }
                    // The previous image is released before the new one is taken, so at most one
                    // decoded picture is held; a missing bitmap is loaded at up to twice the frame
                    // size.
                    ImageUtil.releaseBitmap(image);
                    image = curParam.bitmap;
                    if (image == null || image.isRecycled()) {
                        image = ImageUtil.loadBigPictureFromPath(curParam.getUrl(), width * 2, height * 2);
                    }
                }
                // The image is fitted inside the frame and centred: 4000x3000 into 1280x720 scales
                // by min(0.32, 0.24) = 0.24, giving 960x720 at x offset 160.
                float scale = Math.min(width / (float) image.getWidth(), height / (float) image.getHeight());
                matrix.setScale(scale, scale);
                matrix.postTranslate((width - image.getWidth() * scale) / 2, (height - image.getHeight() * scale) / 2);
                canvas.drawBitmap(image, matrix, paint);
                // The sticker bitmap is stretched over the whole frame whenever the theme has a
                // sticker at the current time.
                if (mAlbumTheme != null && mAlbumTheme.getStickerID(mProgress) != -1) {
                    canvas.drawBitmap(StickerManager.getInstance().getStickerBitmap(), null, frameRect, paint);
                }
            }
            // Files are named by frame index with five zero-padded digits, matching the %05d
            // pattern given to ffmpeg; a write failure stops the loop and later sends the error.
            try (FileOutputStream out = new FileOutputStream(new File(frameDir, String.format(Locale.US, "%05d.jpg", i)))) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                Log.e(TAG, "softCombine frame " + i + ": " + e.getMessage());
                failed = true;
                break;
            }
            // Frame i lies at i / 24 seconds, passed in microseconds: i = 48 gives 2,000,000.
            notifyProgress((int) (i * 1000000L / 24));
            mProgress += mSTEP;
        }
        ImageUtil.releaseBitmap(image);
        frame.recycle();
        // ffmpeg runs only if not cancelled, no frame write failed and at least one frame was
        // written; the thread then polls every 100 ms until the processor has no commands left or
        // a cancel arrives.
        if (!mCancelCombine && !failed && i > 0) {
            YyMediaProcessor.exectCmd(new String[]{"ffmpeg", "-y", "-framerate", "24", "-i", frameDir.getPath() + "/%05d.jpg",
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", combineUnit.outputUrl});
            while (YyMediaProcessor.hasExecCmds() && !mCancelCombine) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        FileUtils.deleteFile(frameDir);
        hasFinish = true;
        if (!mCancelCombine && failed) {
            notifyError();
        } else if (!mCancelCombine) {
            notifyFinish();
        }
    }

    public boolean hasFinish() {
        return hasFinish;
    }

    /**
     * Drains one output buffer of the encoder into the muxer, starting the muxer once the output format is known.
     */
    void encoderStep(MediaCodec videoEncoder, MediaMuxer muxer) {
        int encoderOutputBufferIndex = videoEncoder.dequeueOutputBuffer(videoEncoderOutputBufferInfo, 10000);
        if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            Log.i(TAG, "no video encoder output buffer");
            return;
        }
        if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Log.i(TAG, "video encoder: output buffers changed");
            return;
        }
        if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            Log.i(TAG, "video encoder: output format changed");
            encoderOutputVideoFormat = videoEncoder.getOutputFormat();
            startMuxer(muxer);
            return;
        }
        // Real output before the format change would fail this check, since there would be no
        // track yet to write to.
        Assert.assertTrue("should have added track before processing output", muxing);
        Log.i(TAG, "video encoder: returned output buffer: " + encoderOutputBufferIndex);
        Log.i(TAG, "video encoder: returned buffer of size " + videoEncoderOutputBufferInfo.size);
        ByteBuffer encoderOutputBuffer = videoEncoder.getOutputBuffer(encoderOutputBufferIndex);
        if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            Log.i(TAG, "video encoder: codec config buffer");
            videoEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
            return;
        }
        Log.i(TAG, "video encoder: returned buffer for time " + videoEncoderOutputBufferInfo.presentationTimeUs);
        if (videoEncoderOutputBufferInfo.size != 0) {
            muxTimeInUs = videoEncoderOutputBufferInfo.presentationTimeUs;
            Log.i(TAG, "--->mux time :" + videoEncoderOutputBufferInfo.presentationTimeUs);
            muxer.writeSampleData(outputVideoTrack, encoderOutputBuffer, videoEncoderOutputBufferInfo);
            notifyProgress((int) muxTimeInUs);
        }
        if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            Log.i(TAG, "video encoder: EOS");
            videoEncoderDone = true;
        }
        videoEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
        // Counts every buffer released here, including an empty EOS buffer, but not config buffers
        // or the early returns.
        videoEncodedFrameCount++;
    }

    /**
     * Adds the single video track and starts the muxer at most once per run, and only once the
     * encoder's output format is known.
     */
    void startMuxer(MediaMuxer muxer) {
        if (!muxing && encoderOutputVideoFormat != null) {
            outputVideoTrack = muxer.addTrack(encoderOutputVideoFormat);
            Log.i(TAG, "muxer: starting");
            muxer.start();
            muxing = true;
            Log.i(TAG, "start muxer");
        }
    }

    /**
     * Whether the given time lies within 100 of a recorded key frame time; optionally removes the matched entry.
     */
    boolean isIFrameTime(long time, boolean remove) {
        for (int i = 0; i < iFrameUs.size(); i++) {
            if (time >= iFrameUs.get(i) - 100 && time <= iFrameUs.get(i) + 100) {
                if (remove) {
                    iFrameUs.remove(i);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * One queued job: output size, defaulting to VideoCodecs' current size, the output path, and
     * either a list of images or a sound-reading parameter.
     */
    class CombineUnit {
        int outputVideoWidth = VideoCodecs.currentWidth;
        int outputVideoHeight = VideoCodecs.currentHeight;
        int duration = 0;
        String outputUrl; //输出路径
        List<AlbumImageParam> inputParams;
        SoundReadingParam soundParam;

        /**
         * Computed on first call and cached in duration. A sum of 0 is not cached and is
         * recomputed on the next call. Sound units take the reading's length and ignore
         * inputParams.
         */
        int duration() {
            if (duration == 0) {
                if (soundParam == null) {
                    for (AlbumImageParam albumImageParam :
                            inputParams) {
                        duration += albumImageParam.getDuration();
                    }
                } else {
                    duration = soundParam.getDuration();
                }

            }
            return duration;
        }

    }
}
