/*
 * Runs the static audio helpers of YyMediaProcessor on generated tones, then measures output
 * lengths and loudness with ffmpeg. A helper returns true when its command is accepted, and the
 * commands then run in the background. For that reason each batch is followed by finish(), which
 * waits until hasExecCmds turns false. The second test checks that a missing input is refused and
 * that the cancel flag drops new commands.
 */
package com.jallefen.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallefen.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class YyMediaProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void finish() throws InterruptedException {
        // Polls for up to 30 seconds until hasExecCmds reports nothing left to run.
        TestMedia.await(() -> !YyMediaProcessor.hasExecCmds(), 30000);
    }

    @Test
    public void audioStepsLeaveFilesOfTheExpectedLength() throws Exception {
        File dir = tmp.getRoot();
        String a = TestMedia.tone(dir, "a.aac", 440, 3);
        // b is a WAV while a is AAC, so uniformAudio has a real conversion to make. Its AAC
        // result, not b, is what the later steps use.
        String b = TestMedia.tone(dir, "b.wav", 660, 2);
        String uniform = dir + "/b.uniform.aac", crop = dir + "/crop.aac", concat = dir + "/concat.aac",
                mix = dir + "/mix.aac", quiet = dir + "/quiet.aac", delayed = dir + "/delayed.aac";

        // Queued while the first one runs, then run one after another.
        assertTrue(YyMediaProcessor.uniformAudio(b, uniform));
        // From a 3 s input this crop is expected to give 1 s, matching the 1.0 checked below.
        assertTrue(YyMediaProcessor.cropAudio("1", "1", a, crop));
        // The second batch reads the uniform file, so the first batch has to finish before the
        // second is queued.
        finish();
        assertTrue(YyMediaProcessor.concatMediaAudio(Arrays.asList(a, uniform), concat));
        assertTrue(YyMediaProcessor.mixAudio(new String[]{a, uniform}, mix));
        assertTrue(YyMediaProcessor.adjustAudioSound(a, 0.5f, quiet));
        assertTrue(YyMediaProcessor.fillSilentAudio(uniform, "00:00:01.500", delayed));
        finish();

        // The expected lengths are: concat 3 + 2 = 5 s; mix keeps the longer input at 3 s; a
        // volume change keeps 3 s; 1.5 s of silence before the 2 s file gives 3.5 s.
        assertEquals(2.0, TestMedia.seconds(uniform), 0.1);
        assertEquals(1.0, TestMedia.seconds(crop), 0.1);
        assertEquals(5.0, TestMedia.seconds(concat), 0.15);
        assertEquals(3.0, TestMedia.seconds(mix), 0.1);
        assertEquals(3.0, TestMedia.seconds(quiet), 0.1);
        assertEquals(3.5, TestMedia.seconds(delayed), 0.15);
        String loud = TestMedia.run("ffmpeg", "-i", a, "-af", "volumedetect", "-f", "null", "-");
        String soft = TestMedia.run("ffmpeg", "-i", quiet, "-af", "volumedetect", "-f", "null", "-");
        // Scaling by 0.5 lowers the level by about 6 dB (20·log10 0.5 ≈ -6.02), so the quiet file
        // must be more than 5 dB below the original.
        assertTrue(meanVolume(soft) < meanVolume(loud) - 5);
    }

    @Test
    public void missingInputIsRefusedAndCancelDropsCommands() throws Exception {
        // The input does not exist, so the call returns false and queues nothing.
        assertFalse(YyMediaProcessor.cropAudio("0", "1", tmp.getRoot() + "/none.aac", tmp.getRoot() + "/out.aac"));
        assertFalse(YyMediaProcessor.hasExecCmds());

        String a = TestMedia.tone(tmp.getRoot(), "a.aac", 440, 1);
        // With cancel set, uniformAudio neither queues a command nor writes its output. The
        // finally block clears the static flag so that later tests are not affected.
        YyMediaProcessor.setCancel(true);
        try {
            YyMediaProcessor.uniformAudio(a, tmp.getRoot() + "/u.aac");
            assertFalse(YyMediaProcessor.hasExecCmds());
            assertFalse(new File(tmp.getRoot(), "u.aac").exists());
        } finally {
            YyMediaProcessor.setCancel(false);
        }
    }

    private static double meanVolume(String volumedetect) {
        // Takes the text after "mean_volume:" (12 characters) up to "dB". For example, " -20.3 "
        // is trimmed and parsed to -20.3.
        String s = volumedetect.substring(volumedetect.indexOf("mean_volume:") + 12);
        return Double.parseDouble(s.substring(0, s.indexOf("dB")).trim());
    }
}
