/*
 * Plays generated clips in the video player views under Robolectric. ShadowMediaPlayer needs each
 * data source registered with its duration, and time moves only when the main looper is idled. The
 * first test moves a playing player into window fullscreen, pauses it there, returns and lets
 * playback finish. The second test joins two clips in the multi-player and checks the combined
 * duration, the position across the join and completion.
 */
package com.solmedex.media.video;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.jallefen.TestMedia;
import com.solmedex.media.R;
import com.solmedex.media.video.base.YYBaseVideoPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFullscreenTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String clip(String name, double seconds) throws Exception {
        String path = TestMedia.clip(dir.getRoot(), name, 64, 48, seconds, 0);
        // The shadow player is given the measured length in ms (1.0 s becomes 1000) and a 10 ms
        // preparation delay. It uses that length to decide when playback completes.
        int ms = (int) Math.round(TestMedia.seconds(path) * 1000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 10));
        return path;
    }

    private static void play(long ms) {
        // Advances the main looper's clock, which drives the shadow player's preparation, position
        // and completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A FrameLayout becomes the content child. Players are added into it, and the fullscreen
        // view is later looked up from the content view.
        activity.setContentView(new FrameLayout(activity));
        return activity;
    }

    @Test
    public void playsVideoAndTogglesWindowFullscreen() throws Exception {
        String path = clip("a.mp4", 1.0);
        Activity activity = activity();
        ViewGroup content = activity.findViewById(Window.ID_ANDROID_CONTENT);
        RRCCVideoPlayer player = new RRCCVideoPlayer(activity);
        ((ViewGroup) content.getChildAt(0)).addView(player);
        player.setUp(path, true, "");
        player.startPlayLogic();
        // 50 ms covers the 10 ms preparation delay, so playback has started.
        play(50);
        assertEquals(YYBaseVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());

        // The fullscreen copy must be attached under FULLSCREEN_ID in the content view and must
        // show its back button.
        YYBaseVideoPlayer full = player.startWindowFullscreen(activity, false, false);
        assertSame(full, content.findViewById(YYVideoManager.FULLSCREEN_ID));
        assertEquals(View.VISIBLE, full.getBackButton().getVisibility());
        // A pause made in fullscreen must carry over to the original player after
        // backFromWindowFull.
        full.findViewById(R.id.start).performClick();
        assertEquals(YYBaseVideoPlayer.CURRENT_STATE_PAUSE, full.getCurrentState());

        assertTrue(YYVideoManager.backFromWindowFull(activity));
        assertNull(content.findViewById(YYVideoManager.FULLSCREEN_ID));
        assertEquals(YYBaseVideoPlayer.CURRENT_STATE_PAUSE, player.getCurrentState());
        player.findViewById(R.id.start).performClick();
        // 1100 ms runs past the 1000 ms clip, so the resumed player reaches auto-complete.
        play(1100);
        assertEquals(YYBaseVideoPlayer.CURRENT_STATE_AUTO_COMPLETE, player.getCurrentState());
    }

    @Test
    public void multiPlayerJoinsClipsIntoOneTimeline() throws Exception {
        String first = clip("a.mp4", 2.0);
        String second = clip("b.mp4", 1.6);
        StandardYYMultiVideoPlayer player = new StandardYYMultiVideoPlayer(activity());
        player.addVideo(first, null);
        player.addVideo(second, null);
        player.finishAddVideo("two");
        player.startPlayLogic();
        play(50);
        YYMultiVideoManager manager = YYMultiVideoManager.getYYMultiVideoManager(player.getKey());
        assertEquals(YYBaseVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
        // Clips of 2.0 s and 1.6 s give 3600 ms combined.
        assertEquals(3600, manager.getDuration(), 100);

        // After 50 + 2250 = 2300 ms, the position is past the 2000 ms first clip. It must be
        // counted on the joined timeline, not restarted inside the second clip.
        play(2250);
        assertEquals(2300, manager.getCurrentPosition(), 150);
        // Another 1500 ms brings the total to 3800 ms, past 3600, so the whole list completes.
        play(1500);
        assertEquals(YYBaseVideoPlayer.CURRENT_STATE_AUTO_COMPLETE, player.getCurrentState());
    }
}
