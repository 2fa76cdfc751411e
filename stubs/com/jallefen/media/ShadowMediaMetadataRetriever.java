package com.jallefen.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the device's media retriever (a Robolectric shadow of MediaMetadataRetriever, in
 * place of Robolectric's own, which knows only what a test registers): the metadata and the
 * frames of a local file come from the machine's ffprobe and ffmpeg.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetriever {

    private String mPath;
    private Map<Integer, String> mMetadata;

    @Implementation
    protected void setDataSource(String path) {
        if (path == null || !new File(path).isFile()) {
            throw new IllegalArgumentException("not a file: " + path);
        }
        mPath = path;
        mMetadata = null;
    }

    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) {
        // The headers are ignored and the path is read as a local file, whereas
        // MediaMetadataRetriever uses this overload for network URIs.
        setDataSource(path);
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (mPath == null) {
            throw new IllegalStateException("no data source");
        }
        if (mMetadata == null) {
            mMetadata = probe(mPath);
        }
        return mMetadata.get(keyCode);
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // The option is ignored and the frame at exactly timeUs is taken, whereas
        // MediaMetadataRetriever with OPTION_CLOSEST_SYNC, for example, returns a nearby sync
        // frame.
        return frame(timeUs, null);
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        return frame(0, null);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        // The frame is stretched to exactly dstWidth by dstHeight, whereas MediaMetadataRetriever
        // keeps the aspect ratio and fits the frame within that size.
        return frame(timeUs, "scale=" + dstWidth + ":" + dstHeight);
    }

    @Implementation
    protected void release() {
        mPath = null;
    }

    private Bitmap frame(long timeUs, String filter) {
        if (mPath == null) {
            return null;
        }
        List<String> cmd = new java.util.ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error",
                "-ss", String.format(Locale.US, "%.3f", Math.max(0, timeUs) / 1e6), "-i", mPath, "-frames:v", "1"));
        if (filter != null) {
            cmd.addAll(Arrays.asList("-vf", filter));
        }
        cmd.addAll(Arrays.asList("-f", "image2pipe", "-c:v", "png", "-"));
        byte[] png = exec(cmd);
        return png == null || png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static Map<Integer, String> probe(String path) {
        Map<Integer, String> md = new HashMap<Integer, String>();
        byte[] out = exec(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "format=duration,format_name:stream=codec_type,width,height:stream_tags=rotate:stream_side_data=rotation",
                "-of", "default=nw=1", path));
        if (out == null) {
            return md;
        }
        double seconds = 0;
        int rotation = 0;
        String format = "";
        for (String line : new String(out).split("\n")) {
            String[] kv = line.trim().split("=", 2);
            if (kv.length < 2 || kv[1].equals("N/A")) {
                continue;
            }
            switch (kv[0]) {
                case "codec_type":
                    md.put(kv[1].equals("video") ? MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO
                            : MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                    break;
                case "width": md.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, kv[1]); break;
                case "height": md.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, kv[1]); break;
                case "TAG:rotate": rotation = Integer.parseInt(kv[1]); break;
                case "rotation": rotation = -Integer.parseInt(kv[1]); break;
                case "duration": seconds = Double.parseDouble(kv[1]); break;
                case "format_name": format = kv[1]; break;
                default: break;
            }
        }
        if (format.equals("aac")) {
            // An ADTS stream has no length in its headers: count it by decoding.
            FfmpegProcess decode = new FfmpegProcess();
            decode.run(Arrays.asList("ffmpeg", "-i", path, "-f", "null", "-"), null);
            String log = decode.output();
            int at = log.lastIndexOf("time=");
            if (at >= 0) {
                String[] hms = log.substring(at + 5).split("\\s")[0].split(":");
                seconds = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Double.parseDouble(hms[2]);
            }
        }
        // Only duration, has-video, has-audio, video width, height and rotation can be set, so
        // keys such as METADATA_KEY_MIMETYPE or METADATA_KEY_BITRATE give null.
        md.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(seconds * 1000)));
        if (md.containsKey(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)) {
            md.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(((rotation % 360) + 360) % 360));
        }
        return md;
    }

    private static byte[] exec(List<String> cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            return p.waitFor() == 0 ? bytes.toByteArray() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
