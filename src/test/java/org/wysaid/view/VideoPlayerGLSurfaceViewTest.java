/*
 * A Robolectric test plays two generated clips in sequence through the video player view. It
 * checks the callbacks the view fires: prepared, per-clip finish, seek, complete and failed. Each
 * clip's measured length is registered with ShadowMediaPlayer so the shadowed player reports it.
 * Playback time passes only by advancing the main looper's clock, and every callback appends to
 * one events list whose order the assertions read.
 */
package org.wysaid.view;

import android.media.MediaPlayer;
import android.os.Looper;

import com.jallefen.TestMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerGLSurfaceViewTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    /** Makes a clip with ffmpeg and lets the device's player know its real length. */
    private String clip(String name, double seconds) throws Exception {
        String path = TestMedia.clip(dir.getRoot(), name, 64, 48, seconds, 0);
        // Uses the clip's measured length in whole milliseconds rather than the requested seconds,
        // registered below with a 10 ms preparation delay.
        int ms = (int) Math.round(TestMedia.seconds(path) * 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 10));
        return path;
    }

    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsClipListWithPrepareProgressSeekAndCompletion() throws Exception {
        String first = clip("a.mp4", 1.0);
        String second = clip("b.mp4", 1.6);
        VideoPlayerGLSurfaceView view = new VideoPlayerGLSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.initVideoCallback(new VideoPlayerGLSurfaceView.PlayPreparedCallback() {
            @Override
            public void playPrepared(MediaPlayer player) {
                events.add("prepared");
            }
        }, new VideoPlayerGLSurfaceView.PlayCompletionCallback() {
            @Override
            public void playStart(MediaPlayer player) {
                events.add("start");
            }

            @Override
            public void playComplete(MediaPlayer player) {
                events.add("complete");
            }

            @Override
            public boolean playFailed(MediaPlayer player, int what, int extra) {
                events.add("failed");
                return false;
            }
        }, new VideoPlayerGLSurfaceView.SeekCompleteCallback() {
            @Override
            public void seekComplete(MediaPlayer player) {
                events.add("seek");
            }
        });
        view.setOnCurVideoPlayFinishCallback(new VideoPlayerGLSurfaceView.OnPlayFinishCallback() {
            @Override
            public void onPlayFinished() {
                events.add("clip done");
            }
        });
        view.addVideo(first, -1, "", false, 0, 1f);
        view.addVideo(second, -1, "", false, 0, 1f);
        view.finishAddVideo();
        play(50);
        // Within 50 ms, the list must show 'prepared' exactly once and nothing else.
        assertEquals("[prepared]", events.toString());
        int duration = view.getDuration();
        // The expected total is the two measured lengths, about 1000 + 1600 = 2600 ms, within a
        // tolerance of 100.
        assertEquals(2600, duration, 100);

        view.start(0);
        // 1300 ms is past the first clip's 1000 ms. 'clip done' must therefore have fired, while
        // playback is still running in the second clip at 1300 ± 150.
        play(1300);
        assertTrue(view.isGloablPlaying());
        assertEquals(1300, view.getCurrentProgress(), 150);
        assertTrue(events.contains("clip done"));

        view.pause();
        // Seeking while paused must, within 50 ms, report progress at 400 ± 60 and fire the seek
        // callback.
        view.seekTo(400);
        play(50);
        assertEquals(400, view.getCurrentProgress(), 60);
        assertTrue(events.contains("seek"));

        view.start(view.getCurrentProgress());
        // Playback restarts at about 400 ms and runs for the whole duration, more than the roughly
        // 2200 ms left. Play must have stopped, 'complete' must be the last event, and 'failed'
        // must appear nowhere.
        play(duration);
        assertFalse(view.isGloablPlaying());
        assertEquals("complete", events.get(events.size() - 1));
        assertFalse(events.contains("failed"));
    }
}
