/*
 * Runs whole exports through the album, scroll-text and sound-reading managers, then inspects each
 * output with ffmpeg and ffprobe for its streams, decoded length and centre colour. setUp starts
 * the engine and requires the soft path. Each test hands the shared CombineProgress to its manager
 * and waits until every step is reported or an error comes, then demands no errors. The last test
 * cancels a long album export once its first step is done, and expects the cancel callback and no
 * output file.
 */
package com.jallefen.combine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallefen.JallefenManager;
import com.jallefen.TestMedia;
import com.jallefen.album.AlbumImageParam;
import com.jallefen.album.AlbumTheme;
import com.jallefen.utils.DeviceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** Album, scroll-text and sound-reading export on the soft path (Robolectric reports no AVC encoder). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumCombineTest {

    /**
     * Each test writes its photos, tones and outputs under its own temporary root, which JUnit
     * deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new test instance per method, so the reports and errors never carry over
     * between tests.
     */
    private final TestMedia.CombineProgress callback = new TestMedia.CombineProgress();
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        TestMedia.startCombineEngine();
        // The asserted lengths and colours are for the soft path, so a reported hardware encoder
        // fails here before any export starts.
        assertFalse(DeviceUtil.canHardCodec());
    }

    private String photo(String name, String colour) throws Exception {
        String path = new File(dir, name).getPath();
        // The colour source with one frame writes a single 400x300 still, and ffmpeg picks the
        // image format from the file extension.
        TestMedia.run("ffmpeg", "-y", "-f", "lavfi", "-i", "color=c=" + colour + ":s=400x300", "-frames:v", "1", path);
        return path;
    }

    /** The red, green and blue of the frame's centre at the given second. */
    private int[] centre(String video, double second) throws Exception {
        File rgb = new File(dir, "centre.rgb");
        // Crops 8x8 around the centre and scales it to 1x1, so the rgb24 file holds three bytes:
        // the averaged colour.
        TestMedia.run("ffmpeg", "-y", "-ss", String.valueOf(second), "-i", video, "-frames:v", "1",
                "-vf", "crop=8:8:iw/2-4:ih/2-4,scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", rgb.getPath());
        byte[] b = Files.readAllBytes(rgb.toPath());
        // Java bytes are signed, so without the mask a full channel of 255 would read as -1.
        return new int[]{b[0] & 0xff, b[1] & 0xff, b[2] & 0xff};
    }

    private void awaitFinish() throws InterruptedException {
        // A limit of 120000 ms, counted in 50 ms polls by TestMedia.await rather than by the
        // clock.
        TestMedia.await(callback::ended, 120000);
        // Passes the error codes as the message, so a failure shows which codes came.
        assertTrue(callback.errors.toString(), callback.errors.isEmpty());
    }

    @Test
    public void photosThemeAndMusicBecomeOneMp4() throws Exception {
        AlbumCombineManager manager = AlbumCombineManager.getInstance();
        // The manager is a singleton, so photos and music added by an earlier test must be cleared
        // first.
        manager.reset();
        manager.setmOnVideoCombineCallback(callback);
        String[] photos = {photo("red.jpg", "red"), photo("blue.jpg", "blue")};
        for (String url : photos) {
            AlbumImageParam param = new AlbumImageParam();
            param.setUrl(url);
            param.setDuration(1500);
            manager.addAlbumImageParam(param);
        }
        // Item 1 is the theme with ZoomIn and ZoomOut effects, checked in AlbumThemeTest.
        manager.setAlbumTheme(AlbumTheme.parseAlbumJson(AlbumTheme.getAlbumThemeListItems().get(1), RuntimeEnvironment.getApplication()));
        CombineSoundModel music = new CombineSoundModel();
        music.url = TestMedia.tone(dir, "music.aac", 660, 6);
        music.isBgSound = true;
        manager.addAudioModel(music);

        String out = new File(dir, "out/album.mp4").getPath();
        manager.combine(out, RuntimeEnvironment.getApplication(), 640, 360);
        awaitFinish();

        // Stripping commas from ffprobe's csv rows leaves one codec type per line.
        assertEquals("video\naudio\n", TestMedia.streams(out).replace(",", ""));
        assertEquals(3.0, TestMedia.seconds(out), 0.3);
        // 0.5 s falls within the red photo (0–1.5 s) and 2.2 s within the blue one (1.5–3.0 s).
        int[] first = centre(out, 0.5), second = centre(out, 2.2);
        assertTrue(first[0] > 200 && first[2] < 60);
        assertTrue(second[2] > 200 && second[0] < 60);
        // The frames folder named after the output must be gone once the export ends.
        assertFalse(new File(out + ".temp.mp4.frames").exists());
    }

    @Test
    public void scrollTextBecomesAVideoOfItsLength() throws Exception {
        ScrollTextCombineManager manager = ScrollTextCombineManager.getInstance();
        manager.setmOnVideoCombineCallback(callback);
        // The 2000 ms given here is the 2.0 s the length check expects.
        manager.setParam("片尾 The End", 2000);
        String out = new File(dir, "out/trailer.mp4").getPath();
        manager.combine(out);
        awaitFinish();

        // A silent track only when no earlier album export left its audio runnable behind.
        assertTrue(TestMedia.streams(out).startsWith("video"));
        assertEquals(2.0, TestMedia.seconds(out), 0.3);
    }

    @Test
    public void soundReadingTurnsTheRecordOverTheVoice() throws Exception {
        SoundReadingCombineManager manager = SoundReadingCombineManager.getInstance();
        manager.setmOnVideoCombineCallback(callback);
        String voice = TestMedia.tone(dir, "voice.aac", 440, 2.5);
        String out = new File(dir, "out/reading.mp4").getPath();
        // The cover is a green still and the voice a 2.5 s tone. The output length follows the
        // voice.
        manager.combine(photo("cover.jpg", "green"), voice, RuntimeEnvironment.getApplication(), out);
        awaitFinish();

        assertEquals("video\naudio\n", TestMedia.streams(out).replace(",", ""));
        assertEquals(2.5, TestMedia.seconds(out), 0.3);
        int[] label = centre(out, 1.0);
        // Checks for a mostly green centre: green above 100, red and blue below 60.
        assertTrue(label[1] > 100 && label[0] < 60 && label[2] < 60);
        assertTrue(manager.hasFinish());
    }

    @Test
    public void cancelEndsTheAlbumExport() throws Exception {
        AlbumCombineManager manager = AlbumCombineManager.getInstance();
        manager.reset();
        manager.setmOnVideoCombineCallback(callback);
        AlbumImageParam param = new AlbumImageParam();
        param.setUrl(photo("long.jpg", "yellow"));
        // A 20 s photo and a 21 s track keep the export running long enough to cancel it part way.
        param.setDuration(20000);
        manager.addAlbumImageParam(param);
        CombineSoundModel music = new CombineSoundModel();
        music.url = TestMedia.tone(dir, "long.aac", 550, 21);
        music.isBgSound = true;
        manager.addAudioModel(music);
        // A one-element array lets the lambda set a flag that the test can read.
        boolean[] canceled = new boolean[1];
        JallefenManager.getsInstance().setOnCancelVideoCombineCallback(() -> canceled[0] = true);
        String out = new File(dir, "out/cancelled.mp4").getPath();
        manager.combine(out, RuntimeEnvironment.getApplication(), 640, 360);
        // Waiting until a step is done makes the cancel hit a running export rather than one that
        // has not started.
        TestMedia.await(callback::begun, 60000);
        JallefenManager.getsInstance().cancelCombineAlbum();
        TestMedia.await(() -> canceled[0], 60000);
        assertFalse(new File(out).exists());
    }
}
