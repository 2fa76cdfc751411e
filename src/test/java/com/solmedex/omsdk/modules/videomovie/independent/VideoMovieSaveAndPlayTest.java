/*
 * Drives a movie from saving to editing to playback. The info screen saves a film draft under a
 * random id and a typed name. The test then checks that the movie row, its icon file and the
 * draft's name were stored. The SDK's editMovie and playMovie are then called for that id. Each is
 * checked by the activity intent it starts, and the player is run until it reports playing.
 */
package com.solmedex.omsdk.modules.videomovie.independent;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.videomovie.VideoTestSupport;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.views.player.YyPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The info screen stores a cut movie, editMovie reopens it, playMovie plays it. */
public class VideoMovieSaveAndPlayTest extends VideoTestSupport {

    @Test
    public void infoScreenStoresTheMovieThatEditAndPlayOpenAgain() throws Exception {
        // A fresh id keeps this movie's row and files apart from any others in the database and
        // storage.
        String id = UUID.randomUUID().toString();
        FilmVideoBiz biz = film(id, 1.5);
        String clip = biz.getMetadataDraftModel().didianList.get(0).videos.get(0).videoUrl;

        Intent intent = new Intent(app, VideoInfoActivity.class).putExtra("filmVideoBiz", biz);
        // setup().visible() takes the activity to resumed with a window attached, so the click on
        // the done button is handled.
        final VideoInfoActivity info = Robolectric.buildActivity(VideoInfoActivity.class, intent).setup().visible().get();
        ((EditText) info.findViewById(R.id.et_movie_name)).setText("春游");
        info.findViewById(R.id.tv_done).performClick();
        // Saving is finished once the info screen finishes, so the database is read only after
        // that.
        idleUntil(info::isFinishing);

        MovieModel row = LocalDataManager.getInstance().getMovieDao().query(id);
        assertEquals("春游", row.getMovieName());
        assertEquals("mp4", row.getType());
        assertTrue(new File(FilePathManager.getMoviIconPath(id)).length() > 0);
        // The name goes both into the database row and into the draft stored on disk.
        assertEquals("春游", new FilmVideoBiz(id).getMetadataDraftModel().movieName);

        // editMovie returns true and starts the clip hub. Robolectric's getNextStartedActivity
        // removes that intent from the queue, so the later call sees the player intent rather than
        // this one.
        assertTrue(OneMoviSDK.newInstance().movi.editMovie(id));
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoClipActivity.class.getName(), edit.getComponent().getClassName());
        // The hub gets the same draft place, so its first video still points at the original clip
        // path.
        assertEquals(clip, ((DidianDraftModel) edit.getSerializableExtra("draftData")).videos.get(0).videoUrl);

        OneMoviSDK.newInstance().movi.playMovie(id);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().visible().get();
        // Runs 800 ms of main-looper time so the player's posted start steps run before isPlaying
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(((YyPlayer) player.findViewById(R.id.yy_player)).isPlaying());
    }
}
