/*
 * Joins a list of input videos into one AVC file on a single background thread, using hardware
 * codecs and an EGL surface path. Each queued job walks its inputs in order. For every segment it
 * builds a fresh encoder and input surface, and a MediaExtractor feeds a decoder that renders to a
 * surface. Each decoded frame is drawn onto the encoder's input surface, with a sticker texture
 * or, near the end of a segment with a transition, mixed with the first frames of the next input.
 * The encoder output goes to one shared MediaMuxer track, and segment timestamps are shifted by a
 * running offset so the muxed timeline keeps rising. Progress and completion go out through
 * VideoCombineManager.jniInfoUpdate, while instance fields such as muxing, lastMuxTimeInUs,
 * iFrameUs and isOpenEncoderFlush carry state between segments and are reset when a job ends.
 */
package com.jallefen.combine;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.solmedex.common.constant.VideoCodecs;
import com.jallefen.filter.StickerManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import junit.framework.Assert;

/**
 * 视频硬编解码合成
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VideoHardCombine {


    private static final String TAG = VideoHardCombine.class.getSimpleName();
    private static final String time_tag = "SurfacePresentTime";
    
    /**
     * Lazily created shared instance; getInstance builds it under sConstractSyncObj with a second
     * null check so concurrent first callers end up with one object.
     */
    private static VideoHardCombine sInstance;
    private static Object sConstractSyncObj = new Object();
    private int mWidth = VideoCodecs.currentWidth;
    private int mHeight = VideoCodecs.currentHeight;
    private int mStickerTexID = 0;
    /**
     * One worker thread, so queued jobs run one after another and the per-job instance fields are
     * used by one combine at a time.
     */
    private ExecutorService mSingleThreadPool;
    /**
     * Each public combine call adds one unit and submits this task once, so each run polls one
     * unit in queue order; a null poll only logs the timing.
     */
    private Runnable mCombineRunnable = new Runnable() {
        @Override
        public void run() {
            CombineUnit cu = mCombineUnits.poll();
            long nStartTime = System.currentTimeMillis();
            Log.i("SpendTime", "combine start!!!");
            if (cu != null) {
                combine(cu);
            }
            Log.i("SpendTime", "spend:" + (System.currentTimeMillis() - nStartTime));
        }
    };
    
    /**
     * Mux times in microseconds at which the encoder is flushed once its output reaches them.
     * decodeStep fills this from key frames and transition frames, encoderStep matches and
     * consumes entries with a 100 µs tolerance, and the list is cleared when a job ends.
     */
    List<Long> iFrameUs = new ArrayList<>();

    /**
     * Last value passed through notifyProgress, used to keep reported progress from going
     * backwards; reset to 0 when a job ends.
     */
    int lastNotifyProgress = 0;
    /**
     * Volatile because cancelCombine is called from another thread while the worker reads the flag
     * in the encode loop.
     */
    volatile boolean mIsCancelCombine = false;
    /**
     * Reference value for progress: notifyProgress caps reports below it and notifyFinish reports
     * it as both done and total.
     */
    private int totalDuration = 0;//毫秒
    /**
     * Index of the segment being encoded, sent with each progress and finish report.
     */
    private int handleVideoIndex = 0;
    /**
     * Switched on by extractStep when an input's sample times go backwards. While it is on,
     * decodeStep pauses at recorded key frame times and skips frames already covered by a
     * transition, and encoderStep flushes the encoder at those times. It is cleared after each
     * segment and at job end.
     */
    private boolean isOpenEncoderFlush = false;


    private VideoHardCombine() {
        mSingleThreadPool = Executors.newSingleThreadExecutor();
    }

    public static VideoHardCombine getInstance() {
        if (sInstance == null) {
            synchronized (sConstractSyncObj) {
                if (sInstance == null) {
                    sInstance = new VideoHardCombine();
                }
            }
        }
        return sInstance;
    }

    public void setStickerTexID(int texID) {
        mStickerTexID = texID;
    }

    /**
     * Queues a job and returns at once; nothing is queued for a null or empty list. The list order
     * is the order segments appear in the output, and destUrl is handed to
     * VideoCodecs.createMuxer.
     */
    public void combine(List<VideoCombineManager.VideoCombineParam> sourceParams, String destUrl){
        if(sourceParams == null || sourceParams.isEmpty()){
            return ;
        }
        CombineUnit cu = new CombineUnit();
        cu.outputUrl = destUrl;

        for(VideoCombineManager.VideoCombineParam param : sourceParams) {
            cu.addVideo(param);
        }
        mCombineUnits.add(cu);
        mSingleThreadPool.execute(mCombineRunnable);
    }

    /**
     * True when the decoder marked this buffer as a key frame through BUFFER_FLAG_KEY_FRAME.
     */
    boolean isIFrame(MediaCodec.BufferInfo info) {
        return (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
    }

    /**
     * Scans iFrameUs for the first entry within 100 µs either side of timeInUs; for example
     * 2,000,050 matches an entry of 2,000,000. With remove set, that entry is taken out so it
     * cannot match again.
     */
    boolean isIFrameTime(long timeInUs, boolean remove) {
        long gap = 100;//小于100微秒
        for (int i = 0; i < iFrameUs.size(); i++) {
            long iFrame = iFrameUs.get(i);
            if (timeInUs >= iFrame - gap && timeInUs <= iFrame + gap) {
                if (remove) {
                    iFrameUs.remove(i);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a mux time in ms into a progress report. A value below the last report becomes last +
     * 50, so 3000 after 4000 is sent as 4050, and that raised value is remembered. Anything at or
     * past totalDuration is held at 99 percent, so 10200 against 10000 is sent as 9900 and only
     * notifyFinish reports the full length. If 99 percent still equals the total, as with a total
     * of 0, 100 is subtracted.
     */
    private void notifyProgress(int curProgress) {
        Log.i(TAG, "notifyProgress handleVideoIndex:" + handleVideoIndex + " curProgress:" + curProgress + " totalDuration:" + totalDuration + " stickerId:" + mStickerTexID);
        if (curProgress < lastNotifyProgress) {
            curProgress = lastNotifyProgress + 50;
        }
        lastNotifyProgress = curProgress;
        if (curProgress >= totalDuration) {
            curProgress = (int) (totalDuration * 0.99f);
            Log.i("99Percent", "===Notify Progress 99 percent curProgressInMs:" + curProgress + "  totalDuration:" + totalDuration);
            if (curProgress == totalDuration) {
                curProgress = curProgress - 100;
            }
        }

        Log.i("99Percent", "===Notify Progress curProgressInMs:" + curProgress + "  totalDuration:" + totalDuration);
        VideoCombineManager.jniInfoUpdate(handleVideoIndex, curProgress, totalDuration, mStickerTexID);
    }

    /**
     * Reports progress equal to totalDuration; called only after a job ends without an IOException
     * and without a cancel.
     */
    private void notifyFinish() {
        VideoCombineManager.jniInfoUpdate(handleVideoIndex, totalDuration, totalDuration, mStickerTexID);
    }

    /**
     * Only sets the flag. The encode loop checks it on each pass, and the job then reports
     * progress 0, releases everything and skips notifyFinish. The private combine resets the flag
     * when it starts, so a cancel made before a queued job begins does not stop that job.
     */
    public void cancelCombine() {
        mIsCancelCombine = true;
    }

    /**
     * Read on every progress report, so it should be set before a job runs.
     */
    public void setTotalDuration(int duration) {
        totalDuration = duration;
    }

    //=========================私有方法========================================
    private Queue<CombineUnit> mCombineUnits = new ConcurrentLinkedQueue<CombineUnit>();

    /**
     * Runs one job on the worker thread. The encoder format is built once and reused, while each
     * segment gets its own encoder and EGL input surface but writes into the same muxer. When a
     * next input exists, the current segment stops encoding at encodeToDurationInUs; if it has a
     * transition, the next input's decoder is opened early so its frames can be mixed in. After
     * each segment, the next one is given a time offset so its frames follow on the muxed
     * timeline.
     */
    private void combine(CombineUnit cu) {
        // Clears any cancel left over from an earlier job so this job starts running.
        mIsCancelCombine = false;

        MediaCodecInfo avcCodecInfo = VideoCodecs.findEncoderForType("video/avc");
        if (avcCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + "video/avc");
            return;
        }
        Log.i(TAG, "video found codec: " + avcCodecInfo.getName());

        MediaFormat outputVideoFormat = MediaFormat.createVideoFormat("video/avc", mWidth, mHeight);
        outputVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outputVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, VideoCodecs.currentBitrate);
        outputVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, VideoCodecs.currentFrameRate);

        outputVideoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        outputVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        CombineParam inputParam = null;
        CombineParam nextInputParam = null;
        MediaMuxer muxer = null;
        InputSurface inputSurface = null;
        MediaCodec encoder = null;
        int inputVideoIndex;
        try {
            muxer = VideoCodecs.createMuxer(cu.outputUrl);
            // Reset per job, not per segment, so frame times keep rising across all segments of
            // this job.
            lastMuxTimeInUs = 0;
            inputParam = null;
            nextInputParam = null;
            // the index is advanced inside the loop body
            for (inputVideoIndex = 0; inputVideoIndex < cu.inputParams.size(); ) {
                handleVideoIndex = inputVideoIndex;
                Log.i(TAG, "video format: " + outputVideoFormat + " output url:" + cu.outputUrl);
                AtomicReference<Surface> outputSurface = new AtomicReference<Surface>();
                // A new encoder per segment; createEncoder returns its input Surface through the
                // AtomicReference, and the EGL InputSurface then wraps it.
                encoder = VideoCodecs.createEncoder(avcCodecInfo, outputVideoFormat, outputSurface);
                inputSurface = new InputSurface(outputSurface.get());
                Log.i(TAG, "index:" + inputVideoIndex + " createVideoEncoder and inputSurface");
                // Made current before the sticker texture is fetched and the decoder's output
                // surface is built, so they are created while this segment's context is current.
                inputSurface.makeCurrent();

                // The sticker texture is fetched again for each new context. A value of -1 means
                // no sticker, and decodeStep then skips updateStickerTexture.
                if (StickerManager.getInstance().hasStickers() || VideoCombineUtils.getInstance().hasEffects()) {
                    StickerManager.getInstance().releaseStickerTexID();
                    mStickerTexID = StickerManager.getInstance().getStickerTexID();
                } else {
                    mStickerTexID = -1;
                }
                // initCombineParam reads mStickerTexID for the output surface, so the sticker
                // choice above must come first.
                inputParam = cu.inputParams.get(inputVideoIndex);
                initCombineParam(inputParam);

                // From here the index points at the following input, if any.
                inputVideoIndex++;

                if (inputVideoIndex < cu.inputParams.size()) {
                    nextInputParam = cu.inputParams.get(inputVideoIndex);
                    // Sets where this segment hands over: its full duration, shortened by the
                    // transition length when it has a transition.
                    inputParam.init(nextInputParam);
                    if( inputParam.videoParam.hasTranslation()) {
                        Log.i(TAG,"trans111 has transition");
                        // Made current again before the next input's decoder and output surface
                        // are opened early, so its frames are ready to mix during the transition.
                        inputSurface.makeCurrent();
                        initCombineParam(nextInputParam);
                    }
                } else {
                    nextInputParam = null;
                }
                // Blocks until this segment's encoder reports end of stream or a cancel is seen.
                doExtractDecodeEditEncodeMux(inputParam, nextInputParam, encoder, muxer, inputSurface);

                // On cancel, the encoder and surfaces are left for the finally block to release.
                if (mIsCancelCombine) {
                    notifyProgress(0);
                    Log.i("VideoCombine", "cancel combine");
                    break;
                }

                encoder.flush();
                encoder.stop();
                encoder.release();
                encoder = null;
                inputParam.release();
                if (nextInputParam != null) {
                    Log.i("SurfacePresentTime", "nextCombineparam encode to us:" + inputParam.encodeToDurationInUs + " next extract to timeInUs:" + nextInputParam.videoTransEncodeToTimeInUs);
                    // Offset for the next input's timestamps: where this segment stopped, plus its
                    // own offset, plus 100 µs. With two 5 s inputs and a 500 ms transition crop,
                    // the first ends at 4,500,000 µs, so the second starts at 4,500,100 µs; a
                    // third would add the second's end to 4,500,100.
                    nextInputParam.additionalMuxInUs = (inputParam.encodeToDurationInUs + 100 + inputParam.additionalMuxInUs);
                    if(muxing) {// the next segment keeps writing into the track already added to the muxer
                        nextInputParam.outputVideoTrack = inputParam.outputVideoTrack ;
                    }
                    // Closes the next input's early-opened decoder and extractor; initCombineParam
                    // reopens them from the start of its file on the next pass.
                    nextInputParam.release();
                }
                inputSurface.releaseEGLContext();
                inputSurface.release();
                inputSurface = null;
                Log.i(TAG, "isOpenEncoderFlush:" + isOpenEncoderFlush);
                // Flush mode is decided afresh for each segment.
                isOpenEncoderFlush = false;
            }
            Log.i(TAG, "==== finish   ---------=========");
        } catch (IOException ioe) {
            ioe.printStackTrace();
            VideoCombineManager.getInstance().notifyCombineError(-1);
            return;
        } finally {
            // Runs on normal end, on cancel and after an IOException. Each release is guarded, so
            // objects already freed inside the loop are not freed again.
            iFrameUs.clear();
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            Log.i(TAG, "==== finish  muxer stop muxer:" + muxer + " muxing:" + muxing);
            if (muxer != null) {
                // MediaMuxer.stop fails unless start was called, so it runs only once the track
                // was added and muxing began; errors from stop are only logged.
                if (muxing) {
                    try {
                        muxer.stop();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                muxer.release();
            }
            if (inputParam != null) {
                inputParam.release();
            }
            if (nextInputParam != null) {
                nextInputParam.release();
            }
            // Resets shared state so the next queued job starts with no track, no known format and
            // no progress history.
            muxing = false;
            encoderOutputVideoFormat = null;
            isOpenEncoderFlush = false;
            lastNotifyProgress = 0;
        }

        // This is not reached after an IOException, which the catch above reports as an error.
        if (!mIsCancelCombine) {
            notifyFinish();
        }
    }

    /**
     * Last frame time handed to the encoder's input surface, kept across a job's segments so
     * timestamps never go backwards. It holds the value scaled by 1000 in decodeStep, not plain
     * microseconds.
     */
    private long lastMuxTimeInUs = 0;
    private boolean mCopyVideo = true;
    /**
     * Set from each encoder's format change. Once it is set, the steps in
     * doExtractDecodeEditEncodeMux pause until the muxer track is added and started.
     */
    MediaFormat encoderOutputVideoFormat = null;
    /**
     * True once the muxer has its video track and is started; later segments reuse that track
     * instead of adding another.
     */
    boolean muxing = false;

    /**
     * Per-input state: the extractor, decoder and output surface for one source, plus the counters
     * and times that steer its encode. The same object serves as the current segment and, during a
     * transition, as the following segment being read ahead.
     */
    class CombineParam {
        //参数类
        VideoCombineManager.VideoCombineParam videoParam;
        //inner dedicate for decode
        MediaExtractor videoExtractor = null;
        MediaCodec videoDecoder = null;
        OutputSurface outputSurface = null;
        boolean videoEncoderDone = false;
        boolean hasRelease = false;

        /**
         * Stops and frees the decoder, output surface and extractor once. hasRelease makes
         * repeated calls from the loop and the finally block harmless until initCombineParam opens
         * the input again.
         */
        void release() {
            if (!hasRelease) {
                if (videoDecoder != null) {
                    videoDecoder.stop();
                    videoDecoder.release();
                    videoDecoder = null;
                }
                if (outputSurface != null) {
                    outputSurface.release();
                    outputSurface = null;
                }
                if (videoExtractor != null) {
                    videoExtractor.release();
                    videoExtractor = null;
                }
                hasRelease = true;
            }
            Log.i(TAG, "CombineParam release decoder and output surface");
        }

        int videoInputTrack;
        boolean videoExtractorDone = false;
        boolean videoDecoderDone = false;
        // count of the number of frames extracted from the input
        int videoExtractedFrameCount = 0;
        int videoDecodedFrameCount = 0, videoEncodedFrameCount = 0;

        /**
         * Muxer track index used by encoderStep; -1 until the muxer adds the track, then copied
         * forward to later segments.
         */
        int outputVideoTrack = -1;

        //the destination time to be aligned with
        long videoTransEncodeToTimeInUs = 0;
        //the current decoder received frame time in us,
        long encodeReceiveTimeInUs = 0;
        /**
         * Remaining ms to the segment end at the first transition frame; fixed there and used as
         * the denominator for mMixPercent.
         */
        long mTimeToEndMs = 0;
        /**
         * Presentation time of the last sample this segment's encoder wrote to the muxer, already
         * on the muxed timeline.
         */
        long muxTimeInUs = 0;

        MediaCodec.BufferInfo videoDecoderOutputBufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo videoEncoderOutputBufferInfo = new MediaCodec.BufferInfo();
        float mMixPercent = 0.0f;//used to mix two videos
        /**
         * Microseconds added to this input's own timestamps to place it on the muxed timeline; 0
         * for the first input.
         */
        long additionalMuxInUs = 0;
        /**
         * Input time in µs at which this segment hands over to the next; past it, a segment with a
         * transition mixes in the next input.
         */
        long encodeToDurationInUs = 0;
        /**
         * Sample time of the previously extracted sample, compared with the current one to detect
         * times running backwards.
         */
        long lastExtractStepInUs = 0;

        /**
         * Called only when a next input exists, and reads that input's transition settings.
         * Without a transition the full durationInUs is kept. Otherwise 1 s is cut when the next
         * input reports its transition as too long, or else transCropDuration taken as ms; for
         * example, 5,000,000 µs with 500 ms gives 4,500,000 µs.
         */
        void init(CombineParam nextCombineParam) {
            encodeToDurationInUs = videoParam.durationInUs;
            if (videoParam.hasTranslation()) {
                if (nextCombineParam.videoParam.isTransDurationTooLong()) {
                    encodeToDurationInUs -= 1000000;
                } else {
                    encodeToDurationInUs -= (long) (nextCombineParam.videoParam.transCropDuration * 1000);
                }
            }
        }

        /**
         * True for frames past the handover point, and only when this segment has a transition.
         */
        boolean isTransition(long currentDecoderTimeInUs) {
            if (videoParam.hasTranslation() && currentDecoderTimeInUs > encodeToDurationInUs) {
                return true;
            } else {
                return false;
            }

        }

        /**
         * Feeds one sample to the decoder per call, waiting up to 10 ms for an input buffer. When
         * readSampleData returns a negative size, the extractor is finished and an empty
         * end-of-stream buffer is queued instead; the frame counter counts that buffer too.
         */
        void extractStep() {
            // Extract video from file and feed to decoder.
            int decoderInputBufferIndex = videoDecoder.dequeueInputBuffer(10000L);
            if (decoderInputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.i(TAG, "no video decoder input buffer");
                return;
            }
            Log.i(TAG, "video decoder: returned input buffer: " + decoderInputBufferIndex);

            ByteBuffer decoderInputBuffer = videoDecoder.getInputBuffer(decoderInputBufferIndex);
            int size = videoExtractor.readSampleData(decoderInputBuffer, 0);
            long presentationTime = videoExtractor.getSampleTime();
            // A sample time of -1 means no sample, so it is not treated as going backwards. This
            // check only switches flush mode on, never off.
            if (presentationTime != -1 && lastExtractStepInUs > presentationTime && isOpenEncoderFlush == false) {
                // sample time went backwards: switch on encoder flushing at key frames
                isOpenEncoderFlush = true;
                Log.i(TAG, "extractStep " + size + " presentationTime:" + presentationTime + " isOpenEncoderFlush:" + "true lastExtractStepInUs:" + lastExtractStepInUs);
            }
            lastExtractStepInUs = presentationTime;
            Log.i(TAG, "video extractor: returned buffer of size " + size + " presentationTime:" + presentationTime);
            if (size >= 0) {
                videoDecoder.queueInputBuffer(decoderInputBufferIndex, 0, size, presentationTime,
                        videoExtractor.getSampleFlags());
                videoExtractor.advance();
            } else {
                videoExtractorDone = true;
                Log.i(TAG, "video extractor: EOS");
                videoDecoder.queueInputBuffer(decoderInputBufferIndex, 0, 0, 0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            videoExtractedFrameCount++;


            // We extracted a frame, let's try something else next.
        }

        /**
         * Takes one decoded frame to the encoder. The frame time is shifted by additionalMuxInUs,
         * scaled by 1000 and kept rising before it is set on the encoder's input surface. Past the
         * handover point, the next input is decoded ahead and both frames are mixed by
         * mMixPercent; otherwise the frame is drawn alone with its edit settings. Decoder end of
         * stream is passed on with signalEndOfInputStream, which later ends the loop through
         * encoderStep.
         */
        void decodeStep(InputSurface inputsurface, MediaCodec encoder, CombineParam next) {
            //decoder to edit and encoder
            long encodeReceiveTimeUs = 0;
            long realEncodeReceiveTimeUs = encodeReceiveTimeInUs + additionalMuxInUs;
            // In flush mode, once the last frame sent sits at a recorded key frame time, decoding
            // pauses until the encoder has written that same time to the muxer.
            if (encodeReceiveTimeInUs != 0 && muxTimeInUs != realEncodeReceiveTimeUs && VideoHardCombine.this.isIFrameTime(realEncodeReceiveTimeUs, false) && VideoHardCombine.this.isOpenEncoderFlush) {
                // wait until the encoder has muxed up to this key frame
                Log.e(TAG, "filter wait for encode to IFrame-------realEncodeReceiveTimeInus:" + realEncodeReceiveTimeUs + " muxTimeInUs:" + muxTimeInUs + " encodeReceiveTimeInUs:" + encodeReceiveTimeInUs + " isOpenEncoderFlush:" + VideoHardCombine.this.isOpenEncoderFlush + " iFrameUs:" + VideoHardCombine.this.iFrameUs);
                return;
            }
            int decoderOutputBufferIndex = videoDecoder.dequeueOutputBuffer(videoDecoderOutputBufferInfo, 10000L);
            if (decoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.i(TAG, "no video decoder output buffer");
                return;
            }
            if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.i(TAG, "video decoder: output buffers changed");
                return;
            }
            if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.i(TAG, "video decoder: output format changed: " +
                        videoDecoder.getOutputFormat());
                return;
            }
            boolean isIFrame = false;
            // Mux time for the input surface: a frame at 40,000 µs with an offset of 4,500,100
            // gives 4,540,100,000. A value below the last one becomes last + 10000, so times never
            // go backwards. This runs before the skip checks below, so skipped frames also move
            // lastMuxTimeInUs.
            long muxPresentationTimeUs = (videoDecoderOutputBufferInfo.presentationTimeUs + additionalMuxInUs) * 1000;
            if (muxPresentationTimeUs < lastMuxTimeInUs) {
                muxPresentationTimeUs = lastMuxTimeInUs + 10000;
            }

            lastMuxTimeInUs = muxPresentationTimeUs;
            if (isIFrame(videoDecoderOutputBufferInfo)) {
                isIFrame = true;
                // Stored back in microseconds to match the encoder output times compared in
                // encoderStep.
                VideoHardCombine.this.iFrameUs.add(muxPresentationTimeUs / 1000);
                Log.e(TAG, "====iFrameTime:" + muxPresentationTimeUs);
            } else {
                // In flush mode, non-key frames up to 1 ms past videoTransEncodeToTimeInUs are
                // dropped without rendering, because the transition already drew frames up to that
                // time; frames at time 0 are kept.
                if (videoDecoderOutputBufferInfo.presentationTimeUs != 0 && videoDecoderOutputBufferInfo.presentationTimeUs <= videoTransEncodeToTimeInUs + 1000 && VideoHardCombine.this.isOpenEncoderFlush) {
                    // skip frames that were already encoded during the previous transition
                    videoDecoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                    Log.i(TAG, "---->wait decode to encode time video extractor: presentationTime:" + videoDecoderOutputBufferInfo.presentationTimeUs + " videoTransEncodeToTimeInUs:" + videoTransEncodeToTimeInUs);
                    return;
                }
            }

            Log.i(TAG, "video decoder: returned output buffer: " + decoderOutputBufferIndex);
            Log.i(TAG, "video decoder: returned buffer of size " + videoDecoderOutputBufferInfo.size);
            ByteBuffer outputBuffer = videoDecoder.getOutputBuffer(decoderOutputBufferIndex);
            if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.i(TAG, "video decoder: codec config buffer");
                videoDecoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                return;
            }
            Log.i(TAG, "video decoder: returned buffer for time "
                    + videoDecoderOutputBufferInfo.presentationTimeUs);
            // An empty buffer, such as the end-of-stream one, is released without rendering, so no
            // image is awaited for it.
            boolean render = videoDecoderOutputBufferInfo.size != 0;
            encodeReceiveTimeUs = videoDecoderOutputBufferInfo.presentationTimeUs;
            encodeReceiveTimeInUs = encodeReceiveTimeUs;

            // Releasing with render set pushes the frame onto the decoder's output surface before
            // it is drawn.
            videoDecoder.releaseOutputBuffer(decoderOutputBufferIndex, render);
            if (render) {

                Log.i(TAG, "output surface: await new image");
                outputSurface.awaitNewImage();
                // Edit the frame and send it to the encoder.
                if (VideoHardCombine.this.mStickerTexID != -1) {
                    // The sticker animation is driven by the last muxed time in ms, not by this
                    // frame's time.
                    VideoCombineManager.getInstance().updateStickerTexture(mStickerTexID, (int) (muxTimeInUs / 1000));
                }
                Log.e(TAG, "trans111 isTransition(encodeReceiveTimeInUs):" + isTransition(encodeReceiveTimeInUs) + " encodeReceiveTimeInUs:" + encodeReceiveTimeInUs);
                if (isTransition(encodeReceiveTimeInUs)) {
                    //push current frame to next decoder's outputsurface
                    next.extractStep();
                    while (!next.decodeStepWithoutFeedToEncoder()) {
                        next.extractStep();
                        Log.i(TAG, "trans111 --==-->wait for trans frame ready");
                    }
                    //render proecss two
                    long curTimeInMs = encodeReceiveTimeInUs / 1000;
                    // The mix weight rises from 0 to 1 over the rest of the segment. With
                    // encodeDuration 5000 ms and the first transition frame at 4533 ms,
                    // mTimeToEndMs is 467; a frame at 4800 ms then gives 1 - 200/467, about 0.57.
                    // Values are clamped to the range 0 to 1.
                    long timeToEndMs = videoParam.encodeDuration - curTimeInMs;
                    if (this.mTimeToEndMs == 0) {
                        this.mTimeToEndMs = (int)timeToEndMs;
                    }
                    this.mMixPercent = 1.f - (timeToEndMs) / (float) this.mTimeToEndMs;
                    if (this.mMixPercent < 0.0f) {
                        this.mMixPercent = 0.0f;
                    } else if (this.mMixPercent > 1.0f) {
                        this.mMixPercent = 1.0f;
                    }
                    if (isIFrame == false) {
                        // Transition frames are also recorded as flush points, in µs on the muxed
                        // timeline.
                        VideoHardCombine.this.iFrameUs.add(videoDecoderOutputBufferInfo.presentationTimeUs + additionalMuxInUs);
                    }
                    Log.i(TAG, "trans111 curTimeInMs:" + curTimeInMs + " mMixPercent:" + mMixPercent);
                    next.videoEncodedFrameCount++;
                    // Records how far the next input has already been shown, so frames up to that
                    // time can be skipped when it becomes the current segment.
                    next.videoTransEncodeToTimeInUs = next.encodeReceiveTimeInUs;
                    outputSurface.transitDrawImage(videoParam, next.videoParam, mMixPercent, next.outputSurface.getTargetTexID());

                } else {
                    Log.i(TAG, "output surface: draw image");
                    outputSurface.drawImage(videoParam);
                }
                outputSurface.render();

                Log.e(time_tag, "--->mux time presentionTIme:" + muxPresentationTimeUs);
                // Set presentation time stamp for the encoder
                inputsurface.setPresentationTime(muxPresentationTimeUs);

                Log.i(TAG, "input surface: swap buffers");
                inputsurface.swapBuffers();
                Log.i(TAG, "video encoder: notified of new frame");

            }
            if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.i(TAG, "video decoder: EOS");
                videoDecoderDone = true;
                encoder.signalEndOfInputStream();
            }
            videoDecodedFrameCount++;
        }

        /**
         * Pulls one frame from this decoder and draws it only into its own output surface, without
         * touching the encoder. Returns false for timeouts, format or buffer changes and codec
         * config buffers, and true once a real buffer was released. It updates
         * encodeReceiveTimeInUs, which the transition code then reads.
         */
        boolean decodeStepWithoutFeedToEncoder() {
            int decoderOutputBufferIndex = videoDecoder.dequeueOutputBuffer(videoDecoderOutputBufferInfo, 10000L);
            if (decoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.i(TAG, "no video decoder output buffer");
                return false;
            }
            if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                Log.i(TAG, "video decoder: output buffers changed");
                return false;
            }
            if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.i(TAG, "video decoder: output format changed: " +
                        videoDecoder.getOutputFormat());
                return false;
            }

            Log.i(TAG, "video decoder: returned output buffer: " + decoderOutputBufferIndex);
            Log.i(TAG, "video decoder: returned buffer of size " + videoDecoderOutputBufferInfo.size);
            ByteBuffer outputBuffer = videoDecoder.getOutputBuffer(decoderOutputBufferIndex);
            if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.i(TAG, "video decoder: codec config buffer");
                videoDecoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                return false;
            }

            Log.i(TAG, "video decoder: returned buffer for time "
                    + videoDecoderOutputBufferInfo.presentationTimeUs);
            boolean render = videoDecoderOutputBufferInfo.size != 0;
            encodeReceiveTimeInUs = videoDecoderOutputBufferInfo.presentationTimeUs;

            videoDecoder.releaseOutputBuffer(decoderOutputBufferIndex, render);
            if (render) {
                Log.i(TAG, "output surface: await new image");
                outputSurface.awaitNewImage();
                Log.i(TAG, "output surface: draw image");
                outputSurface.drawImage(videoParam);
                outputSurface.render();
            }
            videoDecodedFrameCount++;
            return true;
        }

        /**
         * Moves one encoded buffer to the muxer. A format change is only recorded here; the caller
         * adds the track and starts the muxer. Codec config buffers are dropped because the track
         * format added to the muxer carries that data. Each written sample updates muxTimeInUs and
         * progress, and in flush mode reaching a recorded key frame time removes it and flushes
         * the encoder. An end-of-stream flag ends the segment.
         */
        void encoderStep(MediaCodec encoder, MediaMuxer muxer, boolean muxing) {
            //encoder to muxer

            int encoderOutputBufferIndex = encoder.dequeueOutputBuffer(videoEncoderOutputBufferInfo, 10000L);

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
                encoderOutputVideoFormat = encoder.getOutputFormat();

                return;
            }

            // The muxing argument is the caller's field value, so real output arriving before the
            // track exists fails here.
            Assert.assertTrue("should have added track before processing output", muxing);

            Log.i(TAG, "video encoder: returned output buffer: " + encoderOutputBufferIndex);
            Log.i(TAG, "video encoder: returned buffer of size " + videoEncoderOutputBufferInfo.size);
            ByteBuffer encodeOutputBuffer = encoder.getOutputBuffer(encoderOutputBufferIndex);
            if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.i(TAG, "video encoder: codec config buffer");
                // Simply ignore codec config buffers.
                encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                return;
            }

            Log.i(TAG, "video encoder: returned buffer for time "
                    + videoEncoderOutputBufferInfo.presentationTimeUs);
            if (videoEncoderOutputBufferInfo.size != 0) {
                muxTimeInUs = videoEncoderOutputBufferInfo.presentationTimeUs;
                Log.i(TAG, "--->mux time :" + muxTimeInUs + " lastMuxTimeInUs:" + lastMuxTimeInUs);
                muxer.writeSampleData(
                        outputVideoTrack, encodeOutputBuffer, videoEncoderOutputBufferInfo);
                // Progress is the muxed time in ms, so it spans all segments, not just this one.
                int curProgressInMs = (int) (muxTimeInUs / 1000);
                VideoHardCombine.this.notifyProgress(curProgressInMs);
            }
            if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.i(TAG, "video encoder: EOS");
                videoEncoderDone = true;
            }
            encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
            videoEncodedFrameCount++;

            if( VideoHardCombine.this.isOpenEncoderFlush) {
                if( VideoHardCombine.this.isIFrameTime(muxTimeInUs,true)) {
                    Log.e(TAG, "mux to IFrameTime muxTimeInUs:" + muxTimeInUs + " iFrameUs:" + VideoHardCombine.this.iFrameUs);
                    encoder.flush();
                }
            }
        }
    }

    /**
     * Drives one segment until its encoder reports end of stream or a cancel is seen. Each pass
     * tries extract, decode and encode once each, then starts the muxer when the encoder format is
     * first known. The gate on each step lets work go on before the format arrives and after
     * muxing starts, but holds it in the one pass where the format is known and the track is not
     * yet added.
     */
    private void doExtractDecodeEditEncodeMux(CombineParam combineParam, CombineParam nextCombineParam, MediaCodec encoder,
                                              MediaMuxer muxer, InputSurface inputSurface) {
        while (!combineParam.videoEncoderDone && !mIsCancelCombine) {
            //loop until the video encoder is done
            Log.i(TAG, String.format("start------------loop: V(%b){extracted:%d(done:%b) decoded:%d(done:%b) encoded:%d(done:%b)} muxing:%b(V:%d)",
                    mCopyVideo,
                    combineParam.videoExtractedFrameCount,
                    combineParam.videoExtractorDone,
                    combineParam.videoDecodedFrameCount,
                    combineParam.videoDecoderDone, combineParam.videoEncodedFrameCount,
                    combineParam.videoEncoderDone,
                    muxing, combineParam.outputVideoTrack
            ));

            //Step0. Feed input to extract step

            if (mCopyVideo && !combineParam.videoExtractorDone
                    && (encoderOutputVideoFormat == null || muxing)) {
                Log.i(TAG, "1.extract step");
                combineParam.extractStep();
            }


            if (mCopyVideo && !combineParam.videoDecoderDone
                    && (encoderOutputVideoFormat == null || muxing)) {
                //decoder to edit and encoder
                Log.i(TAG, "2.decode step");
                combineParam.decodeStep(inputSurface, encoder, nextCombineParam);
            }


            // encode to Mux buffer.
            if (mCopyVideo && !combineParam.videoEncoderDone
                    && (encoderOutputVideoFormat == null || muxing)) {
                Log.i(TAG, "3.encode step");
                combineParam.encoderStep(encoder, muxer, muxing);
            }

            // mux
            Log.i(TAG, "muxer: " + "muxing:" + muxing + " mCopyVideo:" + mCopyVideo + " encoderOutputVideoFormat:" + encoderOutputVideoFormat);
            // Runs once per job: the first segment's format adds the single track and starts the
            // muxer, and later segments find muxing already true.
            if (!muxing && (!mCopyVideo
                    || encoderOutputVideoFormat != null)) {
                if (mCopyVideo) {
                    Log.i(TAG, "muxer: adding video track.");
                    combineParam.outputVideoTrack =
                            muxer.addTrack(encoderOutputVideoFormat);
                }

                Log.i(TAG, "muxer: starting");
                muxer.start();
                muxing = true;

                Log.i(TAG, "start muxer");
            }


        }


        if (mCopyVideo) {
            Log.e(TAG, "encoded and decoded video frame counts should match"
                    + " videoDecodedFrameCount:" + combineParam.videoDecodedFrameCount
                    + " videoEncodedFrameCount:" + combineParam.videoEncodedFrameCount);
        }

    }

    /**
     * Opens an input only where needed. If no extractor exists, it opens one and selects the first
     * video track. If no decoder exists, it builds an output surface with this input's render
     * settings and the current sticker texture, plus a decoder writing to it. A decoder that
     * cannot be created becomes an IOException, which ends the job as an error. Clearing
     * hasRelease lets release work again.
     */
    private void initCombineParam(CombineParam param) throws IOException {
        if (param.videoExtractor == null) {
            param.videoExtractor = createExtractor(param.videoParam.url);
            param.videoInputTrack = getAndSelectVideoTrackIndex(param.videoExtractor);
        }

        if (param.videoDecoder == null) {
            Log.i(TAG, "====initCombineParam");
            param.outputSurface = new OutputSurface();

            param.outputSurface.setRendererParam(param.videoParam);
            param.outputSurface.setStickTexID(mStickerTexID);

            param.videoDecoder =
                    createVideoDecoder(param.videoExtractor.getTrackFormat(param.videoInputTrack),
                            param.outputSurface.getSurface());
            if (param.videoDecoder == null) {
                throw new IOException("Unable to create video decoder");
            }
        }
        param.hasRelease = false;

    }

    /**
     * Selects and returns the first track that VideoCodecs treats as video, or -1 when there is
     * none.
     */
    private int getAndSelectVideoTrackIndex(MediaExtractor extractor) {
        for (int index = 0; index < extractor.getTrackCount(); ++index) {
            Log.i(TAG, "format for track " + index + " "
                    + "is " + VideoCodecs.getMimeType(extractor.getTrackFormat(index)));
            if (VideoCodecs.isVideoFormat(extractor.getTrackFormat(index))) {
                extractor.selectTrack(index);
                return index;
            }
        }
        return -1;
    }

    /**
     * Builds a decoder for the track's MIME type, configured to render into the given surface and
     * started; returns null when none can be created.
     */
    private MediaCodec createVideoDecoder(MediaFormat inputFormat, Surface surface) {
        MediaCodec decoder = null;
        try {
            decoder = MediaCodec.createDecoderByType(VideoCodecs.getMimeType(inputFormat));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        decoder.configure(inputFormat, surface, null, 0);
        decoder.start();
        return decoder;
    }

    /**
     * setDataSource failures propagate as IOException and end the job as an error.
     */
    private MediaExtractor createExtractor(String filePath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(filePath);
        return extractor;
    }

    /**
     * One queued job: the ordered inputs and the output path.
     */
    class CombineUnit {
        List<CombineParam> inputParams;
        String outputUrl;
        int duration;

        CombineUnit() {
            inputParams = new ArrayList<CombineParam>();
        }

        void addVideo(VideoCombineManager.VideoCombineParam params) {
            CombineParam combineparam = new CombineParam();
            combineparam.videoParam = params;
            inputParams.add(combineparam);
        }

        /**
         * Sums the input durations on the first call and caches the total; a total of 0 is summed
         * again on each call.
         */
        int duration() {
            if (duration == 0) {
                for (CombineParam param : inputParams) {
                    duration += param.videoParam.duration;
                }
            }
            return duration;
        }
    }
}
