/*
 * Drives real ffmpeg-made clips through the multi-clip combine of JallefenManager, then checks the
 * output's streams, lengths and sound. setUp starts the engine and installs one CombineProgress as
 * the manager's callback. Because the manager is a singleton, each combine test first clears its
 * clip params and sound models. Other tests cover an immediate second async split being refused,
 * cancelling, green-screen keying through VideoGreenScreenManager, and transcoding through
 * VideoCombineManager with the same callback.
 */
package com.jallefen.combine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallefen.JallefenManager;
import com.jallefen.TestMedia;
import com.jallefen.media.YyMediaProcessor;
import com.jallefen.utils.DeviceUtil;
import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.omsdk.utils.VideoGreenScreenManager;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoCombineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final TestMedia.CombineProgress progress = new TestMedia.CombineProgress();
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        TestMedia.startCombineEngine();
        // The transcode test reads this callback back and hands it to VideoCombineManager, so
        // progress sees that job too.
        JallefenManager.getsInstance().setmOnVideoCombineCallback(progress);
    }

    @Test
    public void clipsAndMusicBecomeOneMp4WithSound() throws Exception {
        assertFalse(DeviceUtil.canHardCodec());
        // Clip a is 2 s of 320x240 with a 440 Hz track.
        String a = TestMedia.clip(dir, "a.mp4", 320, 240, 2, 440);
        // Clip b is 1.5 s, portrait, and has no audio track because hz is 0.
        String b = TestMedia.clip(dir, "b.mp4", 240, 320, 1.5, 0);
        String music = TestMedia.tone(dir, "music.aac", 880, 6);
        JallefenManager jm = JallefenManager.getsInstance();
        jm.resetMultiCombineVideoParams();
        jm.clearCombineSoundModels();
        CombineSoundModel bg = new CombineSoundModel();
        bg.url = music;
        // The background track is 6 s long, longer than the clips together, and is mixed at rate
        // 0.5.
        bg.soundRate = 0.5f;
        bg.duration = 6000;
        bg.isBgSound = true;
        jm.addCombineSoundModel(bg);
        int none = EVideoTransitions.style0.ordinal();
        jm.addMultiCombineVideoparams(a, "", 0, 2000, 3.0f, null, new ArrayList<>(), false, none);
        // Clip b also passes a filter string that sets saturation to 0. Both clips use transition
        // style0.
        jm.addMultiCombineVideoparams(b, "@adjust saturation 0", 0, 1500, 0.5f, null, new ArrayList<>(), false, none);

        String out = new File(dir, "out/movie.mp4").getPath();
        jm.multiVideoStartCombine(out);
        TestMedia.await(progress::ended, 120000);

        assertTrue(new File(out).exists());
        assertEquals("video\naudio\n", TestMedia.streams(out).replace(",", ""));
        // 2000 ms plus 1500 ms gives 3.5 s.
        assertEquals(3.5, TestMedia.seconds(out), 0.3);
        // Each clip keeps its own length of sound (b's is the stock 0.6 s silence), not one second.
        String sound = new File(dir, "sound.aac").getPath();
        // Copies out just the audio stream, so its decoded length can be measured alone.
        TestMedia.run("ffmpeg", "-y", "-i", out, "-vn", "-c:a", "copy", sound);
        assertTrue(TestMedia.seconds(sound) > 2.5);
        List<int[]> reports = progress.reports();
        // Every report but the last must have done below total, so ended() turns true only at the
        // final report.
        for (int i = 0; i < reports.size() - 1; i++) {
            assertTrue(reports.get(i)[1] < reports.get(i)[0]);
        }
    }

    @Test
    public void sameNamedClipsInTwoFoldersKeepTheirOwnSound() throws Exception {
        // The same file name sits in two folders with different tones and lengths: 2 s at 440 Hz
        // and 1 s at 880 Hz.
        String a = TestMedia.clip(tmp.newFolder("x"), "clip.mp4", 320, 240, 2, 440);
        String b = TestMedia.clip(tmp.newFolder("y"), "clip.mp4", 320, 240, 1, 880);
        JallefenManager jm = JallefenManager.getsInstance();
        jm.resetMultiCombineVideoParams();
        jm.clearCombineSoundModels();
        int none = EVideoTransitions.style0.ordinal();
        jm.addMultiCombineVideoparams(a, "", 0, 2000, 1.0f, null, new ArrayList<>(), false, none);
        jm.addMultiCombineVideoparams(b, "", 0, 1000, 1.0f, null, new ArrayList<>(), false, none);

        String out = new File(dir, "out/twins.mp4").getPath();
        jm.multiVideoStartCombine(out);
        TestMedia.await(progress::ended, 120000);
        // a's 2 s of sound then b's 1 s, not b's sound twice.
        String sound = new File(dir, "twins.aac").getPath();
        TestMedia.run("ffmpeg", "-y", "-i", out, "-vn", "-c:a", "copy", sound);
        // 2 s plus 1 s gives 3.0 s. If b's sound were used twice, this would come out near 2.0 s.
        assertEquals(3.0, TestMedia.seconds(sound), 0.3);
    }

    @Test
    public void aSecondAsyncSplitRightAfterTheFirstIsTurnedDown() {
        VideoParamManager params = VideoParamManager.getInstance();
        // Neither file is created. The test checks only that the first call is accepted and the
        // one right after it is refused.
        assertTrue(params.departVideoAudioAsync(new File(dir, "a.mp4").getPath()));
        assertFalse(params.departVideoAudioAsync(new File(dir, "b.mp4").getPath()));
    }

    @Test
    public void cancelIsReportedAndStopsTheCombineEarly() throws Exception {
        // A 20 s 1280x720 clip keeps the combine busy long enough for the cancel to land mid-way.
        String a = TestMedia.clip(dir, "long.mp4", 1280, 720, 20, 440);
        JallefenManager jm = JallefenManager.getsInstance();
        jm.resetMultiCombineVideoParams();
        jm.clearCombineSoundModels();
        jm.addMultiCombineVideoparams(a, "", 0, 20000, 1.0f, null, new ArrayList<>(), false, EVideoTransitions.style0.ordinal());
        boolean[] canceled = new boolean[1];
        jm.setOnCancelVideoCombineCallback(() -> canceled[0] = true);
        String out = new File(dir, "out/cancelled.mp4").getPath();
        jm.multiVideoStartCombine(out);
        // The cancel comes only after a step is done, so it stops work in progress.
        TestMedia.await(progress::begun, 60000);
        jm.cancelCombineVideo();
        TestMedia.await(() -> canceled[0], 60000);
        // After a cancel, VideoCombineManager must report the cancel as having succeeded.
        assertTrue(VideoCombineManager.getInstance().getIsCancelCombineSuccess());
        // Commands queued before the cancel may still write the output; it must come out short.
        TestMedia.await(() -> !YyMediaProcessor.hasExecCmds(), 60000);
        // A full export would be about 20 s, so anything under 19 s counts as cut short.
        assertTrue(!new File(out).exists() || TestMedia.seconds(out) < 19);
    }

    @Test
    public void greenScreenKeysTheClipOverTheBackdrop() throws Exception {
        String clip = new File(dir, "green.mp4").getPath();
        // Makes a green 320x240 clip with a filled red 80x80 box at (120,80), plus a 2 s tone.
        TestMedia.run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=0x00ff00:s=320x240:d=2:r=15", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=2", "-vf", "drawbox=x=120:y=80:w=80:h=80:color=red:t=fill",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", clip);
        // A blue 64x48 backdrop to show through wherever the green is keyed out.
        Bitmap backdrop = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        backdrop.eraseColor(Color.BLUE);
        // done[0] marks that onDone came, and done[1] holds its success flag.
        boolean[] done = new boolean[2];
        VideoGreenScreenManager manager = VideoGreenScreenManager.getInstance();
        manager.setOnVideoExportListener(new VideoGreenScreenManager.OnVideoExportListener() {
            @Override
            public void handle(String percent) {
            }

            @Override
            public void onDone(boolean isSuccess) {
                done[1] = isSuccess;
                done[0] = true;
            }
        });
        String out = new File(dir, "keyed.mp4").getPath();
        manager.start(backdrop, clip, out, 0, 2, 0.1f, 0.355f);
        TestMedia.await(() -> done[0], 60000);

        assertTrue(done[1]);
        assertEquals("video\naudio\n", TestMedia.streams(out).replace(",", ""));
        assertEquals(2.0, TestMedia.seconds(out), 0.3);
        File rgb = new File(dir, "px.rgb");
        // The 2x2 crop at (160,20) lies above the red box, which spans y 80–160, so it samples
        // keyed-out green.
        TestMedia.run("ffmpeg", "-y", "-ss", "1", "-i", out, "-frames:v", "1", "-vf", "crop=2:2:160:20",
                "-f", "rawvideo", "-pix_fmt", "rgb24", rgb.getPath());
        byte[] px = Files.readAllBytes(rgb.toPath());
        // Blue above 200 and green below 60 mean the backdrop replaced the green.
        assertTrue((px[2] & 0xff) > 200 && (px[1] & 0xff) < 60);
    }

    @Test
    public void transcodeKeepsTheSoundAndReportsTheEnd() throws Exception {
        String clip = TestMedia.clip(dir, "big.mp4", 1920, 1080, 2, 440);
        VideoCombineManager manager = VideoCombineManager.getInstance();
        // Gives VideoCombineManager the progress callback installed in setUp, so progress::ended
        // tracks the transcode.
        manager.setmOnVideoCombineCallback(JallefenManager.getsInstance().getmOnVideoCombineCallback());
        String out = new File(dir, "small.mp4").getPath();
        manager.transcode(clip, out);
        TestMedia.await(progress::ended, 60000);

        assertEquals("video\naudio\n", TestMedia.streams(out).replace(",", ""));
        assertEquals(2.0, TestMedia.seconds(out), 0.3);
        // The output width must no longer be the source's 1920.
        assertFalse(TestMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=width", "-of", "csv=p=0", out).contains("1920"));
    }
}
