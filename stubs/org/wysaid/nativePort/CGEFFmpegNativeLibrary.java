package org.wysaid.nativePort;

import android.graphics.Bitmap;

import com.jallefen.media.FfmpegProcess;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for libCGE's video export: the colour steps of the filter config and the rotation go
 * to the machine's ffmpeg, with progress reported to JallefenManager.nativeOnCombineProgress, looked
 * up by name as the native export does. The blend image (stickers), green-screen keying and beauty are drawn by
 * the GL renderer and are dropped here.
 */
public class CGEFFmpegNativeLibrary {

    private static final FfmpegProcess sFfmpeg = new FfmpegProcess();

    public static boolean generateVideoWithFilter(String outputFilename, String inputFilename, String filterConfig,
                                                  float filterIntensity, Bitmap blendImage,
                                                  CGENativeLibrary.TextureBlendMode blendMode, float blendIntensity,
                                                  boolean mute, int angle, boolean usePlugin, boolean useBeauty) {
        List<String> cmd = new ArrayList<String>(Arrays.asList("ffmpeg", "-y", "-i", inputFilename));
        List<String> filters = new ArrayList<String>();
        FilterRule rule = FilterRule.parse(filterConfig);
        if (!rule.isIdentity()) {
            filters.add(rule.toFfmpegFilter());
        }
        int quarter = ((angle % 360) + 360) % 360 / 90;
        if (quarter == 1) {
            filters.add("transpose=1");
        } else if (quarter == 2) {
            filters.add("hflip,vflip");
        } else if (quarter == 3) {
            filters.add("transpose=2");
        }
        filters.add("scale=trunc(iw/2)*2:trunc(ih/2)*2");
        cmd.addAll(Arrays.asList("-vf", String.join(",", filters), "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p"));
        if (mute) {
            cmd.add("-an");
        }
        cmd.add(outputFilename);
        final int total = (int) Math.max(1, new FfmpegProcess().probeDuration(inputFilename));
        onProgress(total, 0);
        int code = sFfmpeg.run(cmd, new FfmpegProcess.Progress() {
            @Override
            public void onProgress(long positionMs, float percent) {
                if (percent < 1) {
                    onProgress(total, (int) (percent * total));
                }
            }
        });
        if (code == 0) {
            onProgress(total, total);
        }
        return code == 0;
    }

    private static void onProgress(int total, int current) {
        try {
            Method callback = Class.forName("com.jallefen.JallefenManager").getMethod("nativeOnCombineProgress", int.class, int.class);
            callback.invoke(null, total, current);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void cancelGenerateVideo() {
        sFfmpeg.quit();
    }

    public static boolean isSupportVideo(String filename) {
        FfmpegProcess probe = new FfmpegProcess();
        probe.probeDuration(filename);
        return probe.output().contains("Video:");
    }
}
