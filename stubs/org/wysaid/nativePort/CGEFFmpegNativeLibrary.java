package org.wysaid.nativePort;

import android.graphics.Bitmap;

import com.jallefen.media.FfmpegProcess;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for libCGE's video export: the colour steps of the filter config, the rotation and,
 * with the plugin on, the green-screen keying over the backdrop set by
 * CGENativeLibrary.setGreenTexture go to the machine's ffmpeg, with progress reported to
 * JallefenManager.nativeOnCombineProgress, looked up by name as the native export does. The blend
 * image (stickers) and beauty are drawn by the GL renderer and are dropped here.
 */
public class CGEFFmpegNativeLibrary {

    private static final FfmpegProcess sFfmpeg = new FfmpegProcess();

    /**
     * filterIntensity is never read here, so the output does not vary with it; libCGE applies the
     * filter at this intensity.
     */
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
        Bitmap backdrop = CGENativeLibrary.sGreenTexture;
        String graph = String.join(",", filters);
        if (usePlugin && backdrop != null) {
            File raw;
            int[] pixels = new int[backdrop.getWidth() * backdrop.getHeight()];
            backdrop.getPixels(pixels, 0, backdrop.getWidth(), 0, 0, backdrop.getWidth(), backdrop.getHeight());
            try {
                raw = File.createTempFile("backdrop", ".argb");
                raw.deleteOnExit();
                try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(raw)))) {
                    for (int pixel : pixels) {
                        out.writeInt(pixel);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            cmd.addAll(Arrays.asList("-f", "rawvideo", "-pix_fmt", "argb", "-s", backdrop.getWidth() + "x" + backdrop.getHeight(),
                    "-i", raw.getPath()));
            graph = "[0:v]" + graph + ",chromakey=0x00ff00:0.355:0.1[fg];[1:v]loop=loop=-1:size=1[bd];"
                    + "[bd][fg]scale2ref[bg][key];[bg][key]overlay=shortest=1";
        }
        cmd.addAll(Arrays.asList("-filter_complex", graph, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p"));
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
                    CGEFFmpegNativeLibrary.onProgress(total, (int) (percent * total));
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
