package com.jallefen.combine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallefen.JallefenManager;
import com.jallefen.TestMedia;
import com.jallefen.media.YyMediaProcessor;
import com.jallefen.utils.DeviceUtil;
import com.solmedex.common.constant.EVideoTransitions;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoCombineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<int[]> progress = new ArrayList<>();
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        // What the SDK start leaves: the stock silent track beside the engine's temp files.
        new File(YyMediaProcessor.SILENT_SILENT_PATH).mkdirs();
        TestMedia.run("ffmpeg", "-y", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "0.6", "-c:a", "aac",
                YyMediaProcessor.getSilent600Url());
        DeviceUtil.getInstance().init(RuntimeEnvironment.getApplication());
        JallefenManager.getsInstance().init(RuntimeEnvironment.getApplication());
        JallefenManager.getsInstance().setmOnVideoCombineCallback(new JallefenManager.OnVideoCombineCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int total, int process) {
                synchronized (progress) {
                    progress.add(new int[]{total, process});
                }
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    private boolean finished() {
        synchronized (progress) {
            return !progress.isEmpty() && progress.get(progress.size() - 1)[0] == progress.get(progress.size() - 1)[1];
        }
    }

    @Test
    public void clipsAndMusicBecomeOneMp4WithSound() throws Exception {
        assertFalse(DeviceUtil.canHardCodec());
        String a = TestMedia.clip(dir, "a.mp4", 320, 240, 2, 440);
        String b = TestMedia.clip(dir, "b.mp4", 240, 320, 1.5, 0);
        String music = TestMedia.tone(dir, "music.aac", 880, 6);
        JallefenManager jm = JallefenManager.getsInstance();
        jm.resetMultiCombineVideoParams();
        jm.clearCombineSoundModels();
        CombineSoundModel bg = new CombineSoundModel();
        bg.url = music;
        bg.soundRate = 0.5f;
        bg.duration = 6000;
        bg.isBgSound = true;
        jm.addCombineSoundModel(bg);
        int none = EVideoTransitions.style0.ordinal();
        jm.addMultiCombineVideoparams(a, "", 0, 2000, 3.0f, null, new ArrayList<>(), false, none);
        jm.addMultiCombineVideoparams(b, "@adjust saturation 0", 0, 1500, 0.5f, null, new ArrayList<>(), false, none);

        String out = new File(dir, "out/movie.mp4").getPath();
        jm.multiVideoStartCombine(out);
        TestMedia.await(this::finished, 120000);

        assertTrue(new File(out).exists());
        assertEquals("video\naudio\n", TestMedia.streams(out).replace(",", ""));
        assertEquals(3.5, TestMedia.seconds(out), 0.3);
        synchronized (progress) {
            for (int i = 0; i < progress.size() - 1; i++) {
                assertTrue(progress.get(i)[1] < progress.get(i)[0]);
            }
        }
    }

    @Test
    public void cancelStopsTheCombineAndLeavesNoOutput() throws Exception {
        String a = TestMedia.clip(dir, "long.mp4", 1280, 720, 20, 440);
        JallefenManager jm = JallefenManager.getsInstance();
        jm.resetMultiCombineVideoParams();
        jm.clearCombineSoundModels();
        jm.addMultiCombineVideoparams(a, "", 0, 20000, 1.0f, null, new ArrayList<>(), false, EVideoTransitions.style0.ordinal());
        boolean[] canceled = new boolean[1];
        jm.setOnCancelVideoCombineCallback(() -> canceled[0] = true);
        String out = new File(dir, "out/cancelled.mp4").getPath();
        jm.multiVideoStartCombine(out);
        TestMedia.await(() -> {
            synchronized (progress) {
                return !progress.isEmpty() && progress.get(progress.size() - 1)[1] > 0;
            }
        }, 60000);
        jm.cancelCombineVideo();
        TestMedia.await(() -> canceled[0], 60000);
        assertTrue(VideoCombineManager.getInstance().getIsCancelCombineSuccess());
        assertFalse(new File(out).exists());
    }
}
