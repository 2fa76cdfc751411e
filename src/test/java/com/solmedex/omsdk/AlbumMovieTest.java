/*
 * Drives the album-movie flow end to end under Robolectric. Fake device photos are written to
 * external storage and listed in the shared fake media provider, then the real picker, clip
 * editor, panels, info screen and player are built and clicked, and each test checks the saved
 * draft, the movie database or the project folders. Robolectric does not launch started
 * activities, so every intent the code under test starts is read from the shadow, built into an
 * activity by hand, and its result is fed back through receiveResult. setUp initializes the SDK
 * and tearDown destroys the LocalDataManager singleton, so database state does not carry into the
 * next test.
 */
package com.solmedex.omsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.album.AlbumDidianDraftModel;
import com.solmedex.omsdk.models.draft.album.PhotoPartDraftModel;
import com.solmedex.omsdk.modules.albummovie.activity.AlbumClipActivity;
import com.solmedex.omsdk.modules.albummovie.activity.AlbumInfoActivity;
import com.solmedex.omsdk.modules.albummovie.activity.AlbumPlayerActivity;
import com.solmedex.omsdk.modules.albummovie.activity.AlbumSubtitleActivity;
import com.solmedex.omsdk.modules.albummovie.fragment.AlbumPictureMgrFragment;
import com.solmedex.omsdk.modules.albummovie.fragment.AlbumThemeFragment;
import com.solmedex.omsdk.modules.music.MusicActivity;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickActivity;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.VideoUtils;
import com.jallefen.album.AlbumTheme;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;
import org.wysaid.view.AlbumGLSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album movie as the create tab's album tile starts it: pick photos, edit the movie, store it,
 * play it, open it again and export it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumMovieTest {
    /**
     * The application context: intents are built from it, and activities the SDK starts from
     * outside any screen (play, edit) are read from its shadow.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.initSdk(60000);
    }

    @After
    public void tearDown() {
        // LocalDataManager is a process-wide singleton, so it must be destroyed here for the next
        // setUp to build a fresh one.
        LocalDataManager.getInstance().destory();
    }

    /**
     * Package-visible so that CameraTest can reuse it. It hands the condition to
     * SdkTestSupport.await with 60000 as the limit.
     */
    static void await(Callable<Boolean> done) throws Exception {
        SdkTestSupport.await(done, 60000);
    }

    /**
     * Writes a 40x30 bitmap in a single color under DCIM/Camera on external storage. It also
     * appends a {path, time now, "image/jpeg"} row, the shape FakeMediaProvider.query reads, so
     * the photo shows up only once that provider has been registered.
     */
    static String photoOnDevice(String name, int color) {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        PictureUtil.saveBitmap(file.getPath(), bitmap);
        OneMoviSDKTest.FakeMediaProvider.images.add(new Object[]{file.getPath(), System.currentTimeMillis(), "image/jpeg"});
        return file.getPath();
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows not yet laid out, so callers wait for
     * the holder before clicking its sdv_item thumbnail.
     */
    private static void clickPhoto(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sdv_item).performClick();
    }

    @Test
    public void pickingThreePhotosCopiesThemAndOpensTheAlbumEditor() throws Exception {
        // The provider's image list is static and outlives earlier tests, so it is emptied before
        // this test's three photos go in.
        OneMoviSDKTest.FakeMediaProvider.images.clear();
        for (int i = 0; i < 3; i++) {
            photoOnDevice("pick" + i + ".jpg", 0xff102030 * (i + 1));
        }
        // Registers the fake provider under the "media" authority so the picker's MediaStore
        // queries read the rows added above.
        Robolectric.setupContentProvider(OneMoviSDKTest.FakeMediaProvider.class, "media");
        String movieId = FileNameUtil.generateId();
        final PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, new Intent(app, PhotoPickActivity.class)
                .putExtra("from", "CreateActivity").putExtra("movie_id", movieId)).setup().get();
        // Waits until all three photos and both folder entries are listed and position 2 is bound,
        // so the clicks below land on real views.
        await(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView grid = picker.findViewById(R.id.rlv_all_photos);
                RecyclerView folders = picker.findViewById(R.id.rlv_albums);
                return grid != null && grid.getAdapter().getItemCount() == 3 && folders.getAdapter().getItemCount() == 2
                        && grid.findViewHolderForAdapterPosition(2) != null;
            }
        });
        RecyclerView grid = picker.findViewById(R.id.rlv_all_photos);
        clickPhoto(grid, 0);
        clickPhoto(grid, 1);
        // Done with only two photos selected is refused with the at-least-three toast, and the
        // picker stays open.
        picker.findViewById(R.id.tv_done).performClick();
        assertEquals("至少选择三张照片", ShadowToast.getTextOfLatestToast());

        // After switching tabs with rbtn_cloud_video, the same list holds four entries. One click
        // at position 3 then makes done succeed, which shows the two earlier picks were kept.
        picker.findViewById(R.id.rbtn_cloud_video).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView days = picker.findViewById(R.id.rlv_all_photos);
                return days.getAdapter().getItemCount() == 4 && days.findViewHolderForAdapterPosition(3) != null;
            }
        });
        clickPhoto((RecyclerView) picker.findViewById(R.id.rlv_all_photos), 3);
        picker.findViewById(R.id.tv_done).performClick();
        // Done copies the photos before the picker finishes, so the test waits for isFinishing
        // before reading the next intent and the draft.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(AlbumClipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(movieId, next.getStringExtra("movie_id"));
        assertEquals(3, new FilmVideoBiz(movieId).getAlbumDidianDraftModel().photoList.size());
        // setMoviePath points the static sPngPath at this movie, and the copies are counted there:
        // one file per picked photo.
        FilePathManager.setMoviePath(movieId);
        assertEquals(3, new File(FilePathManager.sPngPath).list().length);
    }

    /** An album movie of photos already in the project, opened in the editor as the picker opens it. */
    private AlbumClipActivity openEditor(String movieId) {
        OneMoviSDKTest.FakeMediaProvider.images.clear();
        // Creates the project folders before the photos are made and the draft is written.
        FilePathManager.creatOneMoviFile(movieId);
        List<Photo> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Photo photo = new Photo(photoOnDevice("album" + i + ".jpg", 0xff336699 + i));
            // Setting the project path to the device path makes the photo count as already in the
            // project.
            photo.setPathInProject(photo.getPath());
            photos.add(photo);
        }
        // Writes the album draft that the editor loads by movie_id when it starts.
        FilmVideoBiz.createAlbumMovie(movieId, photos);
        AlbumClipActivity editor = Robolectric.buildActivity(AlbumClipActivity.class,
                new Intent(app, AlbumClipActivity.class).putExtra("movie_id", movieId)).setup().get();
        // Runs the main-thread work the editor posts during startup for one simulated second, so
        // its views are filled before the test clicks them.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return editor;
    }

    /** Saves from the editor's main panel: the draft as the info screen receives it. */
    private static AlbumDidianDraftModel savedDraft(AlbumClipActivity editor) {
        // Done on the main panel starts the info screen with the FilmVideoBiz as a serializable
        // extra, so the draft is read from that intent rather than from disk.
        editor.findViewById(R.id.tv_done).performClick();
        // getNextStartedActivity removes the intent from the queue, so each call of this helper
        // needs its own fresh start.
        Intent save = shadowOf(editor).getNextStartedActivity();
        return ((FilmVideoBiz) save.getSerializableExtra("filmVideoBiz")).getAlbumDidianDraftModel();
    }

    private static RecyclerView panelList(FragmentActivity editor, Class<?> panel) throws Exception {
        // Panel fragments are found by a tag equal to their class's simple name. Their list is
        // drag_grid_view, and the helper returns it only once position 1 is bound.
        RecyclerView list = editor.getSupportFragmentManager().findFragmentByTag(panel.getSimpleName()).getView()
                .findViewById(R.id.drag_grid_view);
        await(() -> list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    @Test
    public void chosenThemeLandsInTheDraft() throws Exception {
        AlbumClipActivity editor = openEditor(FileNameUtil.generateId());
        editor.findViewById(R.id.tv_album_theme).performClick();
        // Taps the cover of the second theme (adapter position 1).
        panelList(editor, AlbumThemeFragment.class).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgv_cover).performClick();
        // The first done closes the theme panel; savedDraft then presses done again on the main
        // panel to save.
        editor.findViewById(R.id.tv_done).performClick();
        // The draft must carry the URL of the theme at index 1 of AlbumTheme's list, the same
        // index that was tapped.
        assertEquals(AlbumTheme.getAlbumThemeListItems().get(1).getUrl(), savedDraft(editor).albumThemeDraftModel.url);
    }

    @Test
    public void pickedSongBecomesTheBackgroundMusic() throws Exception {
        // Each fake MediaPlayer reports the real duration of the file in its private dataSource
        // field, with a preparation delay of 10, so the music screen's player gets a usable
        // duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                VideoUtils.getVideoDuration(ReflectionHelpers.<String>getField(source, "dataSource")), 10));
        AlbumClipActivity editor = openEditor(FileNameUtil.generateId());
        editor.findViewById(R.id.tv_album_music).performClick();
        // The music screen is opened for a result, built by hand, and its result code and intent
        // are handed back to the editor below.
        ShadowActivity.IntentForResult toMusic = shadowOf(editor).getNextStartedActivityForResult();
        Activity music = Robolectric.buildActivity(MusicActivity.class, toMusic.intent).setup().get();
        RecyclerView songs = music.findViewById(R.id.rcv_cloud_music);
        await(() -> songs.findViewHolderForAdapterPosition(1) != null);
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        music.findViewById(R.id.tv_bgsound_ok).performClick();
        await(music::isFinishing);
        shadowOf(editor).receiveResult(toMusic.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        String song = savedDraft(editor).bgMusic.url;
        // The background-music URL in the draft must name a non-empty file.
        assertTrue(new File(song).length() > 0);
    }

    private static void touch(View view, long down, int action, int x, int y) {
        // Every event of one gesture shares the same downTime, while eventTime is taken fresh at
        // each call.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void photosAreAddedReorderedAndRemoved() throws Exception {
        AlbumClipActivity editor = openEditor(FileNameUtil.generateId());
        // openEditor already listed its three photos, so clearing leaves the added photo as the
        // only row the picker will see.
        OneMoviSDKTest.FakeMediaProvider.images.clear();
        String added = photoOnDevice("added.jpg", 0xff00aa00);
        Robolectric.setupContentProvider(OneMoviSDKTest.FakeMediaProvider.class, "media");
        PhotoManager.getInstance().loadPhotos();
        // Waits until PhotoManager's newest photo is the added one, so position 0 in the picker
        // grid is that photo.
        await(() -> PhotoManager.getInstance().getPhotosInDays() != null
                && !PhotoManager.getInstance().getPhotosInDays().isEmpty()
                && PhotoManager.getInstance().getPhotosInDays().get(0).photoList.get(0).getPath().equals(added));
        editor.findViewById(R.id.tv_album_manage).performClick();
        RecyclerView strip = panelList(editor, AlbumPictureMgrFragment.class);
        ((View) strip.getParent()).findViewById(R.id.ll_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(editor).getNextStartedActivityForResult();
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, add.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rlv_all_photos);
        await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        clickPhoto(grid, 0);
        picker.findViewById(R.id.tv_done).performClick();
        await(picker::isFinishing);
        shadowOf(editor).receiveResult(add.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waits for four photos and a finished layout, because the touch coordinates below must
        // map onto laid-out items.
        await(() -> strip.getAdapter().getItemCount() == 4 && !strip.isLayoutRequested());

        // Long-press the first photo and drag it past the second, then tap the new first photo's delete corner.
        long down = SystemClock.uptimeMillis();
        // Down on the first photo; the one-second idle that follows lets the long-press fire
        // before the drag moves.
        touch(strip, down, MotionEvent.ACTION_DOWN, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        touch(strip, down, MotionEvent.ACTION_MOVE, 180, 50);
        touch(strip, down, MotionEvent.ACTION_MOVE, 180, 50);
        touch(strip, down, MotionEvent.ACTION_UP, 180, 50);
        await(() -> !strip.isLayoutRequested());
        down = SystemClock.uptimeMillis();
        // The tap falls near the top edge of the new first item, where its delete corner sits; the
        // confirm dialog it opens is accepted next.
        touch(strip, down, MotionEvent.ACTION_DOWN, 90, 10);
        touch(strip, down, MotionEvent.ACTION_UP, 90, 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // Closes the manager panel, so savedDraft's done press saves from the main panel.
        editor.findViewById(R.id.tv_done).performClick();

        List<String> order = new ArrayList<>();
        for (PhotoPartDraftModel photo : savedDraft(editor).photoList) {
            order.add(new File(photo.oriPhotoUrl).getName());
        }
        // Worked order: start [album0, album1, album2, added]; the drag swaps the first two,
        // giving [album1, album0, album2, added]; deleting the new first photo leaves [album0,
        // album2, added].
        assertEquals(Arrays.asList("album0.jpg", "album2.jpg", "added.jpg"), order);
    }

    @Test
    public void editedAlbumIsStoredThenPlayedAndReopened() throws Exception {
        final String movieId = FileNameUtil.generateId();
        AlbumClipActivity editor = openEditor(movieId);
        editor.findViewById(R.id.btn_subtitle).performClick();
        ShadowActivity.IntentForResult words = shadowOf(editor).getNextStartedActivityForResult();
        // The subtitle screen is built from the for-result intent and idled so its views are ready
        // before text is typed.
        Activity subtitles = Robolectric.buildActivity(AlbumSubtitleActivity.class, words.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((EditText) subtitles.findViewById(R.id.et_text)).setText("出发");
        // tv_et_done confirms the typed text, then tv_done closes the subtitle screen; only the
        // result code is passed back to the editor.
        subtitles.findViewById(R.id.tv_et_done).performClick();
        subtitles.findViewById(R.id.tv_done).performClick();
        shadowOf(editor).receiveResult(words.intent, shadowOf(subtitles).getResultCode(), null);
        editor.findViewById(R.id.tv_time).performClick();
        android.widget.SeekBar time = editor.findViewById(R.id.sb_time);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand.
        // Progress 4 is later read back as 4000 ms per photo.
        time.setProgress(4);
        shadowOf(time).getOnSeekBarChangeListener().onStopTrackingTouch(time);
        // The first done closes the time panel; the second saves from the main panel and starts
        // the info screen.
        editor.findViewById(R.id.tv_done).performClick();
        editor.findViewById(R.id.tv_done).performClick();
        Intent save = shadowOf(editor).getNextStartedActivity();
        assertEquals(AlbumInfoActivity.class.getName(), save.getComponent().getClassName());

        final AlbumInfoActivity info = Robolectric.buildActivity(AlbumInfoActivity.class, save).setup().get();
        EditText name = info.findViewById(R.id.et_movie_name);
        name.setText("春");
        // Puts the cursor after the typed character before text is appended, as typing would leave
        // it.
        name.setSelection(1);
        // A pasted stray mark goes; the words typed around it stay.
        name.getText().append("!游");
        // Lets the name field's text handling run; the stored name is later expected to be "春游",
        // with the stray mark gone.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Done before the preview has a surface gets no cover: the processing dialog closes.
        info.findViewById(R.id.tv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog must be gone, and the activity stays open for the second attempt below.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Robolectric makes no GL surface: hand the preview its size as the GL thread would.
        ((AlbumGLSurfaceView) info.findViewById(R.id.yy_player).findViewById(R.id.surfaceview)).onSurfaceChanged(null, 320, 240);
        info.findViewById(R.id.tv_done).performClick();
        // The info screen finishes after saving the movie and its cover.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return info.isFinishing();
            }
        });
        // The saved row carries the cleaned name and the "album" type. The reloaded draft keeps
        // the 4000 ms length and the subtitle, and the cover icon exists.
        MovieModel movie = LocalDataManager.getInstance().getMovieDao().query(movieId);
        assertEquals("春游", movie.getMovieName());
        assertEquals("album", movie.getType());
        assertEquals(4000, new FilmVideoBiz(movieId).getAlbumDidianDraftModel().getAlbumSingleDuration());
        assertEquals("出发", new FilmVideoBiz(movieId).getAlbumDidianDraftModel().subtitle.get(0).text);
        assertTrue(new File(FilePathManager.getMoviIconPath(movieId)).exists());

        // playMovie starts the player from the application context, so the intent is read from the
        // application's shadow.
        OneMoviSDK.newInstance().movi.playMovie(movieId);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumPlayerActivity.class.getName(), play.getComponent().getClassName());
        Activity player = Robolectric.buildActivity(AlbumPlayerActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        player.findViewById(R.id.iv_play_stop).performClick();
        assertNotNull(player.findViewById(R.id.yy_player));

        // editMovie reports true and opens the clip editor for the same movie_id.
        assertTrue(OneMoviSDK.newInstance().movi.editMovie(movieId));
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumClipActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(movieId, edit.getStringExtra("movie_id"));

        // Stays null until the export listener runs, which lets await tell "not yet done" apart
        // from a false result.
        final Boolean[] exported = new Boolean[1];
        // The player activity serves as the export's activity, and the test waits for the listener
        // before checking that the movie reports as exported.
        OneMoviSDK.newInstance().movi.exportVideoMovie(player, movieId, new OnVideoExportListener() {
            public void onDone(boolean ok) {
                exported[0] = ok;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return exported[0] != null;
            }
        });
        assertEquals(Boolean.TRUE, exported[0]);
        assertTrue(OneMoviSDK.newInstance().movi.isVideoMovieExported(movieId));
    }
}
