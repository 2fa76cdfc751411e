package com.solmedex.omsdk.modules.videomovie.clip;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.modules.music.MusicActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.MyRangeSeekBar;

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
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a song from the music picker, cut to a range and with its volume, becomes the film's background music. */
@RunWith(RobolectricTestRunner.class)
public class VideoBgMusicTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                VideoUtils.getVideoDuration(ReflectionHelpers.<String>getField(source, "dataSource")), 10));
        OneMoviSDK.newInstance().initialize(app, Environment.getExternalStorageDirectory().getPath() + "/rrcc", true);
        idleUntil(() -> LocalDataManager.getInstance().hasFinishInitData());
    }

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 30000);
    }

    @Test
    public void pickedSongWithRangeAndVolumeBecomesTheBackgroundMusic() throws Exception {
        String id = "music";
        FilePathManager.creatOneMoviFile(id);
        FilmVideoBiz film = new FilmVideoBiz(id);
        film.getMetadataDraftModel().addNewVideo("d1", TestMedia.clip(new File(FilePathManager.sDraftVideoPath), "a.mp4", 64, 48, 3, 440));
        film.storeDraftDataToSdCard();
        // The bundled songs last about a second, below the range bar's 3 s minimum selection.
        for (String song : new String[]{"m001", "m002"}) {
            TestMedia.run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=330:duration=10", "-c:a", "libmp3lame",
                    FilePathManager.sMaterialPath + "/asset/sc/music/" + song + ".mp3");
        }
        Intent open = new Intent(app, VideoClipActivity.class).putExtra("movie_id", id)
                .putExtra("draftData", new FilmVideoBiz(id).getMetadataDraftModel().didianList.get(0));
        VideoClipActivity hub = Robolectric.buildActivity(VideoClipActivity.class, open).setup().visible().get();

        hub.findViewById(R.id.btn_music).performClick();
        Intent toMusic = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(MusicActivity.class.getName(), toMusic.getComponent().getClassName());
        final Activity music = Robolectric.buildActivity(MusicActivity.class, toMusic).setup().visible().get();
        final RecyclerView songs = (RecyclerView) music.findViewById(R.id.rcv_cloud_music);
        idleUntil(() -> songs.findViewHolderForAdapterPosition(1) != null);
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((MyRangeSeekBar) music.findViewById(R.id.mrsb_crop)).setCusor(2000, 9000);
        ((SeekBar) music.findViewById(R.id.volume_seekbar)).setProgress(40);
        music.findViewById(R.id.tv_bgsound_ok).performClick();
        idleUntil(music::isFinishing);
        shadowOf(hub).receiveResult(toMusic, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());

        hub.findViewById(R.id.tv_done).performClick();
        Intent info = shadowOf(hub).getNextStartedActivityForResult().intent;
        DidianDraftModel draft = ((FilmVideoBiz) info.getSerializableExtra("filmVideoBiz")).getMetadataDraftModel().didianList.get(0);
        MusicDraftModel bg = draft.bgMusic.toMusicDraftModel();
        assertEquals(0.4f, bg.volume, 0.01f);
        assertEquals(2000, bg.cropStart);
        assertEquals(9000, bg.cropEnd);
        assertEquals(7.0, TestMedia.seconds(bg.projectPath), 0.3);
    }
}
