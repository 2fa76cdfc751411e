package com.jallefen;

import com.jallefen.media.YyMediaProcessor;
import com.jallefen.utils.DeviceUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Makes small media files with the machine's ffmpeg and measures them with ffprobe. */
public final class TestMedia {

    private TestMedia() {
    }

    /** What the SDK start leaves for the combine engine: the stock silent track, the device checked, the engine set up. */
    public static void startCombineEngine() throws Exception {
        new File(YyMediaProcessor.SILENT_SILENT_PATH).mkdirs();
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "0.6", "-c:a", "aac",
                YyMediaProcessor.getSilent600Url());
        DeviceUtil.getInstance().init(RuntimeEnvironment.getApplication());
        JallefenManager.getsInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Keeps the combine engine's progress reports ({total, done}) and error codes. */
    public static final class CombineProgress implements JallefenManager.OnVideoCombineCallback {
        private final List<int[]> reports = new ArrayList<>();
        public final List<Integer> errors = new ArrayList<>();

        @Override
        public void onStart() {
        }

        @Override
        public synchronized void onProgress(int total, int process) {
            reports.add(new int[]{total, process});
        }

        @Override
        public synchronized void onError(int errorCode) {
            errors.add(errorCode);
        }

        /** Every step is done, or an error came. */
        public synchronized boolean ended() {
            return !errors.isEmpty() || !reports.isEmpty() && last()[0] == last()[1];
        }

        /** At least one step is done. */
        public synchronized boolean begun() {
            return !reports.isEmpty() && last()[1] > 0;
        }

        public synchronized List<int[]> reports() {
            return new ArrayList<>(reports);
        }

        private int[] last() {
            return reports.get(reports.size() - 1);
        }
    }

    public static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        if (p.waitFor() != 0) {
            throw new IllegalStateException(Arrays.toString(cmd) + "\n" + out);
        }
        return out.toString();
    }

    /** A mono AAC tone of the given length in seconds. */
    public static String tone(File dir, String name, int hz, double seconds) throws Exception {
        String path = new File(dir, name).getPath();
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds,
                "-ar", "44100", "-ac", "1", "-c:a", name.endsWith(".wav") ? "pcm_s16le" : "aac", path);
        return path;
    }

    /** A small H.264 clip with a tone track, or silent when hz is 0. */
    public static String clip(File dir, String name, int w, int h, double seconds, int hz) throws Exception {
        String path = new File(dir, name).getPath();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-f", "lavfi", "-i",
                "testsrc=size=" + w + "x" + h + ":rate=15:duration=" + seconds));
        if (hz > 0) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds, "-c:a", "aac"));
        }
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", path));
        run(cmd.toArray(new String[0]));
        return path;
    }

    /** The decoded length (ADTS headers carry none that ffprobe can trust). */
    public static double seconds(String path) throws Exception {
        String log = run("ffmpeg", "-i", path, "-f", "null", "-");
        String t = log.substring(log.lastIndexOf("time=") + 5).split("\\s")[0];
        String[] hms = t.split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Double.parseDouble(hms[2]);
    }

    public static String streams(String path) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", path);
    }

    /** Polls every 50 ms (a counted wait: the sandbox's clocks stand still). */
    public static void await(java.util.function.BooleanSupplier done, long timeoutMs) throws InterruptedException {
        for (long waited = 0; !done.getAsBoolean(); waited += 50) {
            if (waited > timeoutMs) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
