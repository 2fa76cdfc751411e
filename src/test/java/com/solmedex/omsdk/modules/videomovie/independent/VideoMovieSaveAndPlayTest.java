package com.solmedex.omsdk.modules.videomovie.independent;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.views.player.YyPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: the info screen stores a cut movie, editMovie reopens it, playMovie plays it. */
@RunWith(RobolectricTestRunner.class)
public class VideoMovieSaveAndPlayTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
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

    /** A film as the picker leaves it: its folder and a draft holding one real clip. */
    private FilmVideoBiz film(String id) throws Exception {
        FilePathManager.creatOneMoviFile(id);
        String clip = TestMedia.clip(new File(FilePathManager.sDraftVideoPath), "a.mp4", 64, 48, 1.5, 440);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1500, 10));
        FilmVideoBiz biz = new FilmVideoBiz(id);
        biz.getMetadataDraftModel().addNewVideo(FileNameUtil.generateName(), clip);
        biz.storeDraftDataToSdCard();
        return new FilmVideoBiz(id);
    }

    @Test
    public void infoScreenStoresTheMovieThatEditAndPlayOpenAgain() throws Exception {
        String id = UUID.randomUUID().toString();
        FilmVideoBiz biz = film(id);
        String clip = biz.getMetadataDraftModel().didianList.get(0).videos.get(0).videoUrl;

        Intent intent = new Intent(app, VideoInfoActivity.class).putExtra("filmVideoBiz", biz);
        final VideoInfoActivity info = Robolectric.buildActivity(VideoInfoActivity.class, intent).setup().visible().get();
        ((EditText) info.findViewById(R.id.et_movie_name)).setText("春游");
        info.findViewById(R.id.tv_done).performClick();
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return info.isFinishing();
        }, 20000);

        MovieModel row = LocalDataManager.getInstance().getMovieDao().query(id);
        assertEquals("春游", row.getMovieName());
        assertEquals("mp4", row.getType());
        assertTrue(new File(FilePathManager.getMoviIconPath(id)).length() > 0);
        assertEquals("春游", new FilmVideoBiz(id).getMetadataDraftModel().movieName);

        assertTrue(OneMoviSDK.newInstance().movi.editMovie(id));
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoClipActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(clip, ((DidianDraftModel) edit.getSerializableExtra("draftData")).videos.get(0).videoUrl);

        OneMoviSDK.newInstance().movi.playMovie(id);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(((YyPlayer) player.findViewById(R.id.yy_player)).isPlaying());
    }
}
