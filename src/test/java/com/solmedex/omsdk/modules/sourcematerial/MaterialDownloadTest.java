package com.solmedex.omsdk.modules.sourcematerial;

import android.app.Activity;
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
import com.solmedex.omsdk.modules.music.MusicPortraitActivityTest;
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
 * The music picker that the album editor's music button opens: the online tab lists the stand-in's
 * music, a download lands in the material folder and the music table and the picker then offers it
 * among its built-in music; the local tab lists the device's songs. The chosen song's range and
 * volume go back to the editor as a cropped copy.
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

    private AlbumClipActivity editor;
    private ShadowActivity.IntentForResult openMusic;
    private ActivityController<MusicActivity> musicScreen;
    private MusicActivity music;

    @Test
    public void musicIsDownloadedThenUsed() throws Exception {
        openPicker();
        music.findViewById(R.id.rbtn_sc_landscape).performClick();
        musicScreen.pause().stop();
        ShadowActivity.IntentForResult openOnline = shadowOf(music).getNextStartedActivityForResult();
        assertEquals(MusicDownLandscapeActivity.class.getName(), openOnline.intent.getComponent().getClassName());

        final MusicDownLandscapeActivity screen = Robolectric.buildActivity(MusicDownLandscapeActivity.class, openOnline.intent).setup().get();
        View row = firstRow(screen, 2);
        // the preview plays to its end; a second tap plays it again
        RecyclerView list = (RecyclerView) row.getParent();
        row.findViewById(R.id.ll_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        list.getChildAt(0).findViewById(R.id.ll_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_play).getVisibility());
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
        useRange("Quiet lake");
    }

    @Test
    public void deviceSongIsCutAndUsed() throws Exception {
        String song = MusicPortraitActivityTest.DeviceAudio.add("Morning walk", 4);
        openPicker();
        music.findViewById(R.id.rbtn_loc_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        firstLocalSong(music).performClick();
        assertEquals("Morning walk", ((TextView) music.findViewById(R.id.tv_music_title)).getText().toString());
        Intent reopen = useRange("Morning walk");
        assertEquals(song, ((MusicDraftModel) reopen.getSerializableExtra("data")).originalPath);
        // opened again, the picker shows the song on its local tab with its range and volume
        MusicActivity again = Robolectric.buildActivity(MusicActivity.class, reopen).create().start().postCreate(null).resume().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(firstLocalSong(again).findViewById(R.id.cb_music).isSelected());
        assertEquals(3500, ((MyRangeSeekBar) again.findViewById(R.id.mrsb_crop)).getEndProgress());
        assertEquals(40, ((VerticalSeekBar) again.findViewById(R.id.volume_seekbar)).getProgress());
    }

    /** Waits for the download screen's category tabs and returns the first row of the first page. */
    static View firstRow(Activity screen, final int tabCount) throws Exception {
        final TabLayout tabs = screen.findViewById(R.id.tly_type);
        await(() -> tabs.getTabCount() == tabCount);
        ViewPager pager = screen.findViewById(R.id.vp_data);
        layout(pager);
        final RecyclerView list = pager.getChildAt(0).findViewById(R.id.rlv_scene);
        // with the footer in sight each layout marks the rows changed again, so the row is read
        // from the laid-out views
        await(() -> {
            layout(list);
            return list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1;
        });
        return list.getChildAt(0);
    }

    /** The first song row of the picker's local tab, after its "none" row, once the device's songs are listed. */
    private static View firstLocalSong(MusicActivity picker) throws Exception {
        final RecyclerView local = picker.findViewById(R.id.rcv_local_music);
        await(() -> {
            layout(local);
            return local.findViewHolderForAdapterPosition(1) != null;
        });
        return local.findViewHolderForAdapterPosition(1).itemView;
    }

    /** Opens the album editor on one photo, then the music picker from its music button. */
    private void openPicker() throws Exception {
        String movieId = FileNameUtil.generateId();
        FilePathManager.creatOneMoviFile(movieId);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        Photo photo = new Photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.jpg").getPath());
        PictureUtil.saveBitmap(photo.getPath(), bitmap);
        photo.setPathInProject(photo.getPath());
        FilmVideoBiz.createAlbumMovie(movieId, Collections.singletonList(photo));
        editor = Robolectric.buildActivity(AlbumClipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumClipActivity.class).putExtra("movie_id", movieId)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.findViewById(R.id.tv_album_music).performClick();
        openMusic = shadowOf(editor).getNextStartedActivityForResult();
        // not attached to a window: its range bar asks for a new layout from each layout pass
        musicScreen = Robolectric.buildActivity(MusicActivity.class, openMusic.intent).create().start().postCreate(null).resume();
        music = musicScreen.get();
    }

    /** Keeps 3 s of the chosen 4 s song at 40 % volume, hands it to the editor and returns the editor's next call of the picker. */
    private Intent useRange(String name) throws Exception {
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
        Intent reopen = shadowOf(editor).getNextStartedActivityForResult().intent;
        MusicDraftModel kept = (MusicDraftModel) reopen.getSerializableExtra("data");
        assertEquals(name, kept.name);
        assertEquals(chosen.projectPath, kept.projectPath);
        return reopen;
    }
}
