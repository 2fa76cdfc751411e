/*
 * Runs TranscodeManager on generated clips and follows it through its progress listener. The first
 * test transcodes a 1920x1080 clip and expects a video-only file at the VideoCodecs current size,
 * with the same 2 s length and progress reaching 1000 per mille. The second test stops ffmpeg
 * mid-run with ffmpegQuit and expects no final progress and no output file.
 */
package com.solmedex.media.transcode;

import com.jallefen.TestMedia;
import com.jallefen.media.YyMediaProcessor;
import com.solmedex.common.constant.VideoCodecs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TranscodeManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void transcodesVideoTrackToCurrentProfileWithProgress() throws Exception {
        String input = TestMedia.clip(dir.getRoot(), "big.mp4", 1920, 1080, 2, 440);
        final String output = new File(dir.getRoot(), "upload.mp4").getPath();
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
        TranscodeManager manager = TranscodeManager.getInstance();
        manager.setProgressListener(new TranscodeProgressListener() {
            @Override
            public void onTranscodeProgress(int current, int total) {
                // Progress is scaled to per mille with integer division. For example, 50 of 200
                // gives 250, and 1000 appears only when current equals total.
                progress.add(current * 1000 / total);
            }
        });
        manager.transcode(input, output);
        // transcode returns while the work runs in the background, so the flag is already set
        // here.
        assertTrue(manager.isTranscoding());
        // Waiting for the full-scale value means the final progress call has been made.
        TestMedia.await(() -> progress.contains(1000), 60000);

        // By the time 1000 has been reported, the manager is expected to have cleared its busy
        // flag.
        assertFalse(manager.isTranscoding());
        assertEquals("video", TestMedia.streams(output).trim());
        String size = TestMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=width,height", "-of", "csv=p=0", output).trim();
        assertEquals(VideoCodecs.currentWidth + "," + VideoCodecs.currentHeight, size);
        assertEquals(2.0, TestMedia.seconds(output), 0.1);
    }

    @Test
    public void cancelledTranscodeReportsNoCompletionAndLeavesNoOutput() throws Exception {
        // A 20 s clip keeps the job running long enough to be stopped partway.
        String input = TestMedia.clip(dir.getRoot(), "long.mp4", 1280, 720, 20, 0);
        final String output = new File(dir.getRoot(), "upload.mp4").getPath();
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
        TranscodeManager manager = TranscodeManager.getInstance();
        manager.setProgressListener((current, total) -> progress.add(current * 1000 / total));
        manager.transcode(input, output);
        TestMedia.await(() -> !progress.isEmpty(), 60000);
        // The running ffmpeg command is quit through the shared processor, once progress shows the
        // job has started.
        YyMediaProcessor.ffmpegQuit();
        TestMedia.await(() -> !manager.isTranscoding(), 60000);
        // Joins the worker thread named "transcode", so anything it does after the quit is
        // finished before the file check.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("transcode".equals(t.getName())) {
                t.join();
            }
        }

        assertFalse(progress.contains(1000));
        assertFalse(new File(output).exists());
    }
}
