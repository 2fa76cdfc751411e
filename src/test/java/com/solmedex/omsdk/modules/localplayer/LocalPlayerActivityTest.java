/*
 * Checks that playMovie opens a movie that has a play.json in the local player, and that the
 * player loads its bundled HTML page with the movie folder as movieroot. It also checks that the
 * page's bridge reads play.json and that, once a video starts, the page stays hidden until the
 * video's end callback is sent back. VideoTestSupport supplies app, film and idleUntil.
 */
package com.solmedex.omsdk.modules.localplayer;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.modules.videomovie.VideoTestSupport;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.JsHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** playMovie opens a play.json movie in the local player, whose page hands its video to the draft player. */
public class LocalPlayerActivityTest extends VideoTestSupport {

    @Test
    public void playJsonMovieHandsItsVideoToThePlayer() throws Exception {
        String id = "legacy";
        film(id, 1);
        String root = FilePathManager.sProductionPath + File.separator;
        // One video entity with id d1, which the bridge call below starts.
        FileUtils.writeBytesToFile(root + "play.json", "{\"entities\":[{\"type\":\"video\",\"id\":\"d1\"}]}".getBytes());
        MovieModel movie = new MovieModel();
        movie.setMovieId(id);
        movie.setMovieName("旧作品");
        // The type is neither FM nor courseware; playMovie must still route this row to
        // LocalPlayerActivity.
        movie.setType("design");
        LocalDataManager.getInstance().getMovieDao().insert(movie);

        OneMoviSDK.newInstance().movi.playMovie(id);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalPlayerActivity.class.getName(), open.getComponent().getClassName());
        // visible() attaches the window so the WebView's visibility changes can be checked.
        LocalPlayerActivity player = Robolectric.buildActivity(LocalPlayerActivity.class, open).setup().visible().get();
        WebView page = (WebView) player.findViewById(R.id.wv_play);
        String url = shadowOf(page).getLastLoadedUrl();
        // movieroot is the production folder with its trailing separator.
        assertEquals("file:///android_asset/h5player/mLocalization.html?movieroot=" + root, url);
        assertTrue(app.getAssets().open("h5player/mLocalization.html").available() > 0);

        // What the page's script does: read play.json through the bridge and start its video.
        JsHandler bridge = ReflectionHelpers.getField(player, "jsHandler");
        assertTrue(bridge.readJsonFile(root + "play.json").contains("\"d1\""));
        bridge.playVideoStartCallBack("d1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second after the start callback the page is hidden; it is shown again when the
        // video ends, and an empty id is passed to the finish callback.
        assertEquals(View.INVISIBLE, page.getVisibility());
        idleUntil(() -> page.getVisibility() == View.VISIBLE);
        assertEquals("javascript:playVideoFinishedCallBack('')", shadowOf(page).getLastLoadedUrl());
    }
}
