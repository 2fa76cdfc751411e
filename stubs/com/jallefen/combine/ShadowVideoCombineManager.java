package com.jallefen.combine;

import com.jallefen.media.FfmpegProcess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native soft combine of the "jallefen_ffmcmd" library (a Robolectric shadow of
 * VideoCombineManager's native methods): the added clips, turned by their rotation, are scaled to
 * the first clip's size and joined by the machine's ffmpeg into the silent MP4 the Java side then
 * muxes its audio onto, with progress below the total reported to jniInfoUpdate (looked up by
 * name, as the native side does). Filters,
 * beauty, blur, transitions and stickers need the GL renderer and are dropped here.
 */
@Implements(className = "com.jallefen.combine.VideoCombineManager")
public class ShadowVideoCombineManager {

    private static final Pattern SIZE = Pattern.compile("Video: .*?(\\d{2,5})x(\\d{2,5})");

    private final List<String> mUrls = new ArrayList<String>();
    private final List<Integer> mRotations = new ArrayList<Integer>();
    private int mTotalDuration;
    private final FfmpegProcess mFfmpeg = new FfmpegProcess();

    @Implementation
    protected long nativeCreateManager() {
        return 1;
    }

    @Implementation
    protected void nativeReset(long address) {
        mUrls.clear();
        mRotations.clear();
        mTotalDuration = 0;
    }

    @Implementation
    protected void nativeAddVideoParam(long address, String url, String filterConfig, int rotation, boolean openBeauty,
                                       int transitionType, int duration, boolean openBlur, boolean hasSticker) {
        mUrls.add(url);
        mRotations.add(rotation);
        mTotalDuration += duration;
    }

    @Implementation
    protected void nativeCombine(long address, String output) {
        if (mUrls.isEmpty()) {
            return;
        }
        FfmpegProcess probe = new FfmpegProcess();
        probe.probeDuration(mUrls.get(0));
        Matcher m = SIZE.matcher(probe.output());
        int w = 640, h = 360;
        if (m.find()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
            if (mRotations.get(0) % 180 != 0) {
                int t = w;
                w = h;
                h = t;
            }
        }
        w = w / 2 * 2;
        h = h / 2 * 2;
        List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-y"));
        StringBuilder graph = new StringBuilder();
        for (int i = 0; i < mUrls.size(); i++) {
            cmd.add("-i");
            cmd.add(mUrls.get(i));
            int quarter = ((mRotations.get(i) % 360) + 360) % 360 / 90;
            String turn = quarter == 1 ? "transpose=1," : quarter == 2 ? "hflip,vflip," : quarter == 3 ? "transpose=2," : "";
            graph.append(String.format(Locale.US, "[%d:v]%sscale=%d:%d:force_original_aspect_ratio=decrease,pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=30[v%d];",
                    i, turn, w, h, w, h, i));
        }
        for (int i = 0; i < mUrls.size(); i++) {
            graph.append("[v").append(i).append(']');
        }
        graph.append("concat=n=").append(mUrls.size()).append(":v=1:a=0[out]");
        cmd.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[out]", "-an",
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", output));
        final int total = mTotalDuration;
        final Method update, stickerTexID;
        try {
            Class<?> manager = Class.forName("com.jallefen.combine.VideoCombineManager");
            update = manager.getMethod("jniInfoUpdate", int.class, int.class, int.class, int.class);
            stickerTexID = manager.getMethod("getStickerTexID");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        mFfmpeg.run(cmd, new FfmpegProcess.Progress() {
            @Override
            public void onProgress(long positionMs, float percent) {
                int progress = (int) (percent * total);
                if (progress < total) {
                    try {
                        update.invoke(null, 0, progress, total, stickerTexID.invoke(null));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
    }

    @Implementation
    protected void nativeCancelCombine(long address) {
        mFfmpeg.quit();
    }

    @Implementation
    protected void nativeRelease(long address) {
        nativeReset(address);
    }
}
