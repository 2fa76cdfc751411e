package com.jallefen.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device's media extractor (a Robolectric shadow of MediaExtractor, in place of
 * Robolectric's own, which knows only what a test registers): the tracks of a local file, with
 * their format and duration and the times of the video key frames, come from the machine's
 * ffprobe. It hands out no samples.
 */
@Implements(MediaExtractor.class)
public class ShadowMediaExtractor {

    private final List<MediaFormat> mTracks = new ArrayList<MediaFormat>();
    private final List<Long> mKeyFramesUs = new ArrayList<Long>();
    private int mSelected = -1;
    private long mSampleTimeUs = -1;

    @Implementation
    protected void setDataSource(String path) throws IOException {
        // MediaExtractor also accepts http URLs here; this takes only an existing local file and
        // throws IOException for anything else.
        if (path == null || !new File(path).isFile()) {
            throw new IOException("not a file: " + path);
        }
        String out = probe(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,codec_name,width,height,sample_rate,channels,duration:format=duration",
                "-of", "default=nw=1", path));
        double formatSeconds = 0;
        List<String[]> streams = new ArrayList<String[]>();
        String[] cur = null;
        for (String line : out.split("\n")) {
            String[] kv = line.trim().split("=", 2);
            if (kv.length < 2) {
                continue;
            }
            if (kv[0].equals("codec_name")) {
                cur = new String[7];
                streams.add(cur);
            }
            int at = Arrays.asList("codec_name", "codec_type", "width", "height", "sample_rate", "channels", "duration").indexOf(kv[0]);
            if (cur != null && at >= 0 && !kv[1].equals("N/A")) {
                cur[at] = kv[1];
            }
            if (kv[0].equals("duration") && !kv[1].equals("N/A")) {
                formatSeconds = Double.parseDouble(kv[1]);
            }
        }
        for (String[] s : streams) {
            MediaFormat format;
            if ("video".equals(s[1])) {
                format = MediaFormat.createVideoFormat(mime(s[0], "video/"), Integer.parseInt(s[2]), Integer.parseInt(s[3]));
            } else if ("audio".equals(s[1])) {
                format = MediaFormat.createAudioFormat(mime(s[0], "audio/"), Integer.parseInt(s[4]), Integer.parseInt(s[5]));
            } else {
                continue;
            }
            double seconds = s[6] != null ? Double.parseDouble(s[6]) : formatSeconds;
            // The format holds only the mime type, size or sample rate and channels, and duration;
            // codec-specific data such as csd-0, which MediaExtractor gives for many tracks, is
            // absent.
            format.setLong(MediaFormat.KEY_DURATION, (long) (seconds * 1e6));
            mTracks.add(format);
        }
        for (String t : probe(Arrays.asList("ffprobe", "-v", "error", "-select_streams", "v:0", "-skip_frame", "nokey",
                "-show_entries", "frame=pts_time", "-of", "csv=p=0", path)).split("\n")) {
            if (!t.trim().isEmpty() && !t.trim().equals("N/A")) {
                mKeyFramesUs.add((long) (Double.parseDouble(t.trim()) * 1e6));
            }
        }
        mSampleTimeUs = 0;
    }

    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) throws IOException {
        // The headers are ignored and the path is read as a local file.
        setDataSource(path);
    }

    @Implementation
    protected int getTrackCount() {
        return mTracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return mTracks.get(index);
    }

    @Implementation
    protected void selectTrack(int index) {
        // MediaExtractor lets several tracks be selected at once; here a new selection replaces
        // the old one.
        mSelected = index;
    }

    @Implementation
    protected void unselectTrack(int index) {
        if (mSelected == index) {
            mSelected = -1;
        }
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return mSelected;
    }

    /** Moves to the key frame the mode names (a file without video frames keeps the time). */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // The key frames are always the first video stream's, whichever track is selected, whereas
        // MediaExtractor seeks by the selected tracks' sync samples.
        mSampleTimeUs = timeUs;
        long before = -1, after = -1;
        for (long k : mKeyFramesUs) {
            if (k <= timeUs) {
                before = k;
            } else if (after < 0) {
                after = k;
            }
        }
        if (mode == MediaExtractor.SEEK_TO_NEXT_SYNC && after >= 0) {
            mSampleTimeUs = before == timeUs ? before : after;
        } else if (mode == MediaExtractor.SEEK_TO_PREVIOUS_SYNC && before >= 0) {
            mSampleTimeUs = before;
        } else if (mode == MediaExtractor.SEEK_TO_CLOSEST_SYNC && (before >= 0 || after >= 0)) {
            mSampleTimeUs = before < 0 || (after >= 0 && after - timeUs < timeUs - before) ? after : before;
        }
    }

    @Implementation
    protected long getSampleTime() {
        // MediaExtractor returns -1 once no sample is left; here, with no samples at all, this
        // keeps giving the last seek position.
        return mSampleTimeUs;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        return -1;
    }

    @Implementation
    protected boolean advance() {
        return false;
    }

    @Implementation
    protected void release() {
        mTracks.clear();
        mKeyFramesUs.clear();
    }

    private static String mime(String codec, String kind) {
        switch (codec) {
            case "h264": return MediaFormat.MIMETYPE_VIDEO_AVC;
            case "hevc": return MediaFormat.MIMETYPE_VIDEO_HEVC;
            case "mpeg4": return MediaFormat.MIMETYPE_VIDEO_MPEG4;
            case "aac": return MediaFormat.MIMETYPE_AUDIO_AAC;
            case "mp3": return MediaFormat.MIMETYPE_AUDIO_MPEG;
            default: return codec.startsWith("pcm") ? MediaFormat.MIMETYPE_AUDIO_RAW : kind + codec;
        }
    }

    private static String probe(List<String> cmd) throws IOException {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toString();
    }
}
