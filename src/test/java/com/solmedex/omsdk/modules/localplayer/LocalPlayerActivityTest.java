package com.solmedex.omsdk.modules.localplayer;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.jallefen.TestMedia;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.JsHandler;
import com.solmedex.omsdk.utils.VideoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: playMovie opens a play.json movie in the local player, whose page hands its video to the draft player. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayerActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                VideoUtils.getVideoDuration(ReflectionHelpers.<String>getField(source, "dataSource")), 10));
        OneMoviSDK.newInstance().initialize(app, Environment.getExternalStorageDirectory().getPath() + "/rrcc", true);
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return LocalDataManager.getInstance().hasFinishInitData();
        }, 20000);
    }

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    @Test
    public void playJsonMovieHandsItsVideoToThePlayer() throws Exception {
        String id = "legacy";
        FilePathManager.creatOneMoviFile(id);
        FilmVideoBiz film = new FilmVideoBiz(id);
        film.getMetadataDraftModel().addNewVideo("d1", TestMedia.clip(new File(FilePathManager.sDraftVideoPath), "a.mp4", 64, 48, 1, 440));
        film.storeDraftDataToSdCard();
        String root = FilePathManager.sProductionPath + File.separator;
        FileUtils.writeBytesToFile(root + "play.json", "{\"entities\":[{\"type\":\"video\",\"id\":\"d1\"}]}".getBytes());
        MovieModel movie = new MovieModel();
        movie.setMovieId(id);
        movie.setMovieName("旧作品");
        movie.setType("design");
        LocalDataManager.getInstance().getMovieDao().insert(movie);

        OneMoviSDK.newInstance().movi.playMovie(id);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalPlayerActivity.class.getName(), open.getComponent().getClassName());
        LocalPlayerActivity player = Robolectric.buildActivity(LocalPlayerActivity.class, open).setup().visible().get();
        WebView page = (WebView) player.findViewById(R.id.wv_play);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/h5player/mLocalization.html?movieroot=" + root, url);
        assertTrue(app.getAssets().open("h5player/mLocalization.html").available() > 0);

        // What the page's script does: read play.json through the bridge and start its video.
        JsHandler bridge = ReflectionHelpers.getField(player, "jsHandler");
        assertTrue(bridge.readJsonFile(root + "play.json").contains("\"d1\""));
        bridge.playVideoStartCallBack("d1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, page.getVisibility());
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return page.getVisibility() == View.VISIBLE;
        }, 20000);
        assertEquals("javascript:playVideoFinishedCallBack('')", shadowOf(page).getLastLoadedUrl());
    }
}
