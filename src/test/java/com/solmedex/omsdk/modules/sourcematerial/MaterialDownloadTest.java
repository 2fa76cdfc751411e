package com.solmedex.omsdk.modules.sourcematerial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MusicScModel;
import com.solmedex.omsdk.models.draft.MusicDraftModel;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.albummovie.activity.AlbumClipActivity;
import com.solmedex.omsdk.modules.music.MusicActivity;
import com.solmedex.omsdk.modules.sourcematerial.music.MusicDownLandscapeActivity;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.views.MyRangeSeekBar;
import com.solmedex.omsdk.views.VerticalSeekBar;
import com.solmedex.rrcc.activity.MailFormsTest;
import com.solmedex.standin.StandinServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import static com.solmedex.omsdk.SdkTestSupport.layout;
import static com.solmedex.omsdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background music fetched from the music picker that the album editor's music button opens:
 * the online tab lists the stand-in's music, a download lands in the material folder and the music
 * table, the picker then offers it among its built-in music, and its chosen range and volume go
 * back to the editor as a cropped copy.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadTest {

    @Before
    public void setUp() throws Exception {
        MailFormsTest.onWifi();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        StandinServer.ensureStarted();
        SdkTestSupport.initSdk(20000);
    }

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    @Test
    public void musicIsDownloadedThenUsed() throws Exception {
        String movieId = FileNameUtil.generateId();
        FilePathManager.creatOneMoviFile(movieId);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        Photo photo = new Photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.jpg").getPath());
        PictureUtil.saveBitmap(photo.getPath(), bitmap);
        photo.setPathInProject(photo.getPath());
        FilmVideoBiz.createAlbumMovie(movieId, Collections.singletonList(photo));
        AlbumClipActivity editor = Robolectric.buildActivity(AlbumClipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumClipActivity.class).putExtra("movie_id", movieId)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.tv_album_music).performClick();
        ShadowActivity.IntentForResult openMusic = shadowOf(editor).getNextStartedActivityForResult();
        // not attached to a window: its range bar asks for a new layout from each layout pass
        ActivityController<MusicActivity> musicScreen = Robolectric.buildActivity(MusicActivity.class, openMusic.intent)
                .create().start().postCreate(null).resume();
        final MusicActivity music = musicScreen.get();
        music.findViewById(R.id.rbtn_sc_landscape).performClick();
        musicScreen.pause().stop();
        ShadowActivity.IntentForResult openOnline = shadowOf(music).getNextStartedActivityForResult();
        assertEquals(MusicDownLandscapeActivity.class.getName(), openOnline.intent.getComponent().getClassName());

        final MusicDownLandscapeActivity screen = Robolectric.buildActivity(MusicDownLandscapeActivity.class, openOnline.intent).setup().get();
        final TabLayout tabs = screen.findViewById(R.id.tly_type);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getTabCount() == 2;
            }
        });
        final ViewPager pager = screen.findViewById(R.id.vp_data);
        layout(pager);
        final RecyclerView list = pager.getChildAt(0).findViewById(R.id.rlv_scene);
        await(new Callable<Boolean>() {
            public Boolean call() {
                layout(list);
                return list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.ibtn_down).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return LocalDataManager.getInstance().getMusicDao().querById("m1") != null;
            }
        });
        MusicScModel downloaded = LocalDataManager.getInstance().getMusicDao().querById("m1");
        assertTrue(new File(FilePathManager.sMaterialPath + downloaded.getDownloadPath()).length() > 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_use).getVisibility());

        row.findViewById(R.id.tv_use).performClick();
        assertEquals("m1", shadowOf(screen).getResultIntent().getStringExtra("id"));
        musicScreen.restart();
        shadowOf(music).receiveResult(openOnline.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        musicScreen.resume();
        assertEquals("Quiet lake", ((TextView) music.findViewById(R.id.tv_music_title)).getText().toString());
        final RecyclerView builtIn = music.findViewById(R.id.rcv_cloud_music);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // the "none" row, the two shipped songs and the download
                return builtIn.getAdapter().getItemCount() == 4;
            }
        });

        ((MyRangeSeekBar) music.findViewById(R.id.mrsb_crop)).setCusor(500, 3500);
        // the volume slider stands upright, full at its top: a touch 60 px down a 100 px slider
        VerticalSeekBar volume = music.findViewById(R.id.volume_seekbar);
        volume.layout(0, 0, 40, 100);
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 60, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 60, 0));
        music.findViewById(R.id.tv_bgsound_ok).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return music.isFinishing();
            }
        });
        MusicDraftModel chosen = (MusicDraftModel) shadowOf(music).getResultIntent().getSerializableExtra("data");
        assertEquals(0.4f, chosen.volume, 0.001f);
        assertEquals(3.0, TestMedia.seconds(chosen.projectPath), 0.1);
        shadowOf(editor).receiveResult(openMusic.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        // the editor hands its music to the picker when it is opened again
        editor.findViewById(R.id.tv_album_music).performClick();
        MusicDraftModel kept = (MusicDraftModel) shadowOf(editor).getNextStartedActivityForResult().intent.getSerializableExtra("data");
        assertEquals("Quiet lake", kept.name);
        assertEquals(chosen.projectPath, kept.projectPath);
    }
}
