/*
 * Robolectric tests drive the album and sound-reading preview views with PNG photos written into a
 * temporary folder and a generated tone. Playback time passes only by advancing the main looper's
 * clock. Each view reports to a recorder listener that fills one events list: 'prepared' is added
 * on every call, while 'progress' and 'finished' are added only the first time. The list therefore
 * reads as the order in which those stages were first reached.
 */
package org.wysaid.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.jallefen.TestMedia;
import com.jallefen.album.AlbumImageParam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumSoundReadingPreviewTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * JUnit builds a fresh test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Writes a 64x48 PNG filled with one colour into the temporary folder and returns its path.
     * PNG is lossless, so Android ignores the quality of 100.
     */
    private String photo(String name, int color) throws Exception {
        File file = new File(dir.getRoot(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private AlbumImageParam param(String url, int ms) {
        AlbumImageParam param = new AlbumImageParam();
        param.setUrl(url);
        param.setDuration(ms);
        return param;
    }

    /**
     * onProgress can fire many times, so 'progress' and 'finished' are added at most once each;
     * the exact-string assertions then do not depend on how many ticks happened.
     */
    private AlbumGLSurfaceView.PlaybackListener recorder() {
        return new AlbumGLSurfaceView.PlaybackListener() {
            @Override
            public void onPrepared() {
                events.add("prepared");
            }

            @Override
            public void onProgress(int progressMs) {
                if (!events.contains("progress")) {
                    events.add("progress");
                }
            }

            @Override
            public void onFinished() {
                if (!events.contains("finished")) {
                    events.add("finished");
                }
            }
        };
    }

    /**
     * Advances the paused main looper's clock by ms and runs each task that falls due by then, so
     * timers on the main thread move without real waiting.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void albumPlaysItsPhotosOverTheirDurations() throws Exception {
        AlbumGLSurfaceView view = new AlbumGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.setOnPreparedListener(recorder());
        view.addImageParam(param(photo("a.png", Color.RED), 600));
        view.addImageParam(param(photo("b.png", Color.BLUE), 900));
        // No file exists at this path. The expected total of 1500 is 600 + 900, so this third
        // photo's 900 ms is left out of the duration.
        view.addImageParam(param(new File(dir.getRoot(), "missing.png").getPath(), 900));
        view.recalculateDuration();
        assertEquals(1500, view.getDuration());

        // Robolectric makes no GL surface: hand the view its size as the GL thread would.
        view.onSurfaceChanged(null, 320, 240);
        TestMedia.await(() -> events.contains("prepared"), 5000);

        view.seekTo(0);
        play(700);
        // After seeking to 0 and running 700 ms of looper time, progress must fall within 726 ±
        // 40, that is from 686 to 766.
        assertEquals(726, view.getProgress(), 40);
        view.pausePlayback();
        // While paused, the test seeks to 1400, 100 ms before the 1500 ms end. The next 300 ms of
        // looper time must still bring onFinished.
        view.seekTo(1400);
        play(300);
        assertTrue(events.contains("finished"));
    }

    @Test
    public void soundReadingPlaysItsRecordingToTheEnd() throws Exception {
        String sound = TestMedia.tone(dir.getRoot(), "reading.m4a", 440, 1.0);
        // Uses the file's measured length, rounded to whole milliseconds, rather than the
        // requested 1.0 s.
        int ms = (int) Math.round(TestMedia.seconds(sound) * 1000);
        // Registers the path with ShadowMediaPlayer, so a shadowed MediaPlayer given it reports
        // this length and prepares after a 10 ms delay on the looper clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(ms, 10));
        SoundReadingGLSurfaceView view = new SoundReadingGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.setOnPreparedListener(recorder());
        // The audio player above the view (YyFmPlayer) is its progress source.
        view.setPlayerProgressListener(new SoundReadingGLSurfaceView.PlayerProgressListener() {
            @Override
            public int getDuration3() {
                return ms;
            }

            @Override
            public int getProgress3() {
                // Progress from this source stays at 0 throughout, while isPlaying always answers
                // true.
                return 0;
            }

            @Override
            public boolean isPlaying() {
                return true;
            }
        });
        view.setSoundReadingParam(photo("cover.png", Color.GREEN), sound);
        play(50);
        // After 50 ms, 'prepared' must have arrived exactly once, and no progress may arrive
        // before startAt.
        assertEquals("[prepared]", events.toString());

        view.startAt(0);
        // Runs 100 ms past the recording's measured length so its end is surely reached; each
        // stage must then appear once and in order.
        play(ms + 100);
        assertEquals("[prepared, progress, finished]", events.toString());
    }
}
