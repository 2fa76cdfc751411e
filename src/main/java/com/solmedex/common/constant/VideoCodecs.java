/*
 * Collects helpers for hardware video encoding with MediaCodec: fixed size, bitrate and frame-rate
 * profiles, mime-type checks on MediaFormat, encoder lookup, MPEG-4 muxer creation, and conversion
 * from frame index to timestamp. findEncoderForType yields the MediaCodecInfo that createEncoder
 * expects, and createEncoder configures the codec, hands back its input surface and starts it. The
 * current* constants and frameToTimestampNs depend on the profile that currentProfile holds when
 * the class is initialized.
 */
package com.solmedex.common.constant;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.support.annotation.IntRange;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 硬编码api。
 */
@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoCodecs {

    /**
     * Groups one output size with its bitrate and frame rate. level stays 3 unless the
     * five-argument constructor sets it.
     */
    public static class VideoProfile {
        /**
         * 级别，取值 1 到 3
         */
        public int       level   = 3;
        public final int bitrate;
        public final int frameRate;
        public final int width;
        public final int height;

        public VideoProfile(int width, int height, int bitrate, int frameRate) {
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.frameRate = frameRate;
        }
        /**
         * The annotation limits level to 1 to 3 only for lint checks; the constructor stores
         * whatever value it is given.
         */
        public VideoProfile(int width, int height, int bitrate, int frameRate,@IntRange(from = 1, to = 3) int level) {
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.frameRate = frameRate;
            this.level=level;
        }
    }

    public static final VideoProfile PROFILE_FULL_HD = new VideoProfile(1920, 1080, 7500000, 30);
    public static final VideoProfile PROFILE_HD = new VideoProfile(1280, 720, 2540000, 25);
    public static final VideoProfile PROFILE_SMALL = new VideoProfile(640, 368,  542000, 25,2);
    public static final VideoProfile PROFILE_MEDIUM = new VideoProfile(960, 540,  542000, 25,2);
    /**
     * currentProfile and defaultProfile can be reassigned. The current* constants below copy
     * currentProfile once, at class initialization, so a later reassignment does not change them.
     */
    public static VideoProfile currentProfile = PROFILE_HD;
    public static VideoProfile defaultProfile = PROFILE_MEDIUM;

    /**
     * With PROFILE_HD these resolve to 25 fps, 1280 by 720, and 2540000.
     */
    public static final int currentFrameRate = currentProfile.frameRate;
    public static final int currentWidth     = currentProfile.width;
    public static final int currentHeight    = currentProfile.height;
    public static final int currentBitrate   = currentProfile.bitrate;

    /** The album export size, and the side of the square that courseware is exported at. */
    public static final int albumWidth = PROFILE_HD.width;
    public static final int albumHeight = PROFILE_HD.height;

    public static class Preset {
        /**
         * Equal to the HD height, which is 720.
         */
        public static final int value = PROFILE_HD.height;
    }

    /**
     * Returns true if the given MediaFormat has a mime type starting with "video/".
     */
    public static boolean isVideoFormat(MediaFormat format) {
        return getMimeType(format).startsWith("video/");
    }

    /**
     * Returns true if the given MediaFormat has a mime type starting with "audio/".
     */
    public static boolean isAudioFormat(MediaFormat format) {
        return getMimeType(format).startsWith("audio/");
    }

    /**
     * Returns the mime type for the given MediaFormat.
     */
    public static String getMimeType(MediaFormat format) {
        return format.getString(MediaFormat.KEY_MIME);
    }

    /**
     * Returns a MediaCodecInfo for the given mimeType which is valid for encoding, or null if none is
     * available.
     */
    public static MediaCodecInfo findEncoderForType(final String mimeType) {
        // Walks MediaCodecList in index order, skips decoders, and returns the first encoder whose
        // supported types include the mime type, compared ignoring case. Returns null when none
        // match.
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }

        return null;
    }

    /**
     * Create an MPEG-4 MediaMuxer writing to the given output path.
     */
    public static MediaMuxer createMuxer(String path) throws IOException {
        return new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public static MediaCodec createEncoder(final MediaCodecInfo codecInfo, final MediaFormat format,
                                           final AtomicReference<Surface> surface) {
        MediaCodec encoder = null;
        try {
            // A creation failure is rethrown unchecked, so callers get an IllegalStateException
            // naming the codec instead of an IOException.
            encoder = MediaCodec.createByCodecName(codecInfo.getName());
        } catch (IOException e) {
            throw new IllegalStateException("Unable to create encoder " + codecInfo.getName(), e);
        }
        // MediaCodec requires configure to come before createInputSurface, and both to come before
        // start.
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // The input surface is passed back through the AtomicReference, so the caller renders
        // frames into it instead of queuing input buffers.
        surface.set(encoder.createInputSurface());
        encoder.start();

        return encoder;
    }

    public static long frameToTimestampNs(int frameIndex) {
        // Casting to long before multiplying keeps large frame indexes from overflowing int. At 25
        // fps, frame 50 gives 50 * 1000000000 / 25 = 2000000000 ns, which is two seconds.
        return (long) frameIndex * 1000000000L / currentFrameRate;
    }
}
