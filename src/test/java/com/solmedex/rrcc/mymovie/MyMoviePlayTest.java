/*
 * Builds a saved video movie without tapping through the editor. A generated clip is registered
 * with ShadowMediaPlayer, added to a FilmVideoBiz draft and stored, and then VideoInfoActivity
 * gives it a name and finishes. MyMovieActivity opened on page 0 shows the movie at position 1.
 * Tapping its picture must start VideoPlayerActivity with the same movie id, and that player's
 * YyPlayer must report playing after 800 ms of main-looper time.
 */
package com.solmedex.rrcc.mymovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jallefen.TestMedia;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.videomovie.independent.VideoInfoActivity;
import com.solmedex.omsdk.modules.videomovie.independent.VideoPlayerActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.views.player.YyPlayer;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.MyMovieActivity;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A saved video movie, tapped in my movies' video tab, opens in the video player. */
@RunWith(RobolectricTestRunner.class)
public class MyMoviePlayTest {

    @Test
    public void tappingASavedVideoMoviePlaysIt() throws Exception {
        SdkTestSupport.grantPermissions();
        SdkTestSupport.initSdk(20000);
        // A random id gives each run its own movie folder and draft.
        String id = UUID.randomUUID().toString();
        FilePathManager.creatOneMoviFile(id);
        // The clip's returned path is used both as the media player's data source and as the
        // draft's video file.
        String clip = TestMedia.clip(new File(FilePathManager.sDraftVideoPath), "a.mp4", 64, 48, 1.5, 440);
        // ShadowMediaPlayer prepares only the data sources it has info for. This registers a
        // duration of 1500 ms and a preparation delay of 10 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1500, 10));
        FilmVideoBiz biz = new FilmVideoBiz(id);
        biz.getMetadataDraftModel().addNewVideo(FileNameUtil.generateName(), clip);
        biz.storeDraftDataToSdCard();
        VideoInfoActivity info = Robolectric.buildActivity(VideoInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoInfoActivity.class).putExtra("filmVideoBiz", new FilmVideoBiz(id))).setup().visible().get();
        ((EditText) info.findViewById(com.solmedex.omsdk.R.id.et_movie_name)).setText("春游");
        info.findViewById(com.solmedex.omsdk.R.id.tv_done).performClick();
        // Waits until the done tap has finished the activity before the list is opened.
        SdkTestSupport.await(info::isFinishing);

        MyMovieActivity activity = Robolectric.buildActivity(MyMovieActivity.class, new Intent().putExtra("type", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.view_pager_movie);
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        RecyclerView list = tab.getView().findViewById(R.id.rv_movie);
        // The shared layout helper lays out the list so that row holders exist.
        SdkTestSupport.layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_photo).performClick();

        // The start is read from the application's shadow rather than from the activity's.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(id, play.getStringExtra("movieid"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().visible().get();
        // 800 ms of simulated main-looper time is well past the 10 ms preparation delay registered
        // above, so playback can have begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(((YyPlayer) player.findViewById(com.solmedex.omsdk.R.id.yy_player)).isPlaying());
    }
}
