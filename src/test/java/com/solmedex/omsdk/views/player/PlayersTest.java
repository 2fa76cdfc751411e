/*
 * Plays a saved work of each kind through OneMoviSDK's playMovie and drives the screen it opens.
 * Each test writes generated tones, clips or pictures into the work's draft folders and stores the
 * draft. play inserts the movie row and builds the started screen from its intent, and
 * playPauseSeekResume then checks the seek bar and play button. run advances the main looper in 50
 * ms steps while real time passes for the players' timer threads, drawing a GL frame each step
 * once surface has handed over a renderer.
 */
package com.solmedex.omsdk.views.player;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.jallefen.TestMedia;
import com.jallefen.album.AlbumTheme;
import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoBgMusicDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.models.draft.courseware.CoursewareDidianDraftModel;
import com.solmedex.omsdk.models.draft.courseware.CoursewarePicModel;
import com.solmedex.omsdk.modules.albummovie.activity.AlbumPlayerActivity;
import com.solmedex.omsdk.modules.audiocourse.activity.AudioCoursePlayActivity;
import com.solmedex.omsdk.modules.campusfm.FmPlayerActivity;
import com.solmedex.omsdk.modules.videomovie.independent.VideoPlayerActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.common.utils.FileNameUtil;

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
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each player plays, pauses, seeks and reports progress on the screen that plays a saved work. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.initSdk(20000);
    }

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    /**
     * Advances the main looper's clock by ms and runs what falls due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lets playback run for ms on the main looper's clock, in step with the players' timer threads;
     * draws a frame on each step as the GL thread would (Robolectric has no GL thread).
     */
    private void run(long ms) throws InterruptedException {
        // Steps of 50 ms, so ms rounds up to the next multiple: run(120) sleeps and idles three
        // times, 150 ms in all.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            idle(50);
            // gl is null until surface runs, so no frames are drawn before that.
            if (gl != null) {
                gl.onDrawFrame(null);
            }
        }
    }

    /**
     * Set by surface and kept for the rest of the test; each test starts with null, as JUnit
     * builds a new instance for each test.
     */
    private GLSurfaceView.Renderer gl;

    /** Hands the player's GL view its size as the GL thread would. */
    private void surface(View player) {
        // The view with id surfaceview must itself be the renderer, or the cast throws.
        gl = (GLSurfaceView.Renderer) player.findViewById(R.id.surfaceview);
        gl.onSurfaceChanged(null, 320, 240);
    }

    /** Media the test makes: a tone, known to the MediaPlayer shadow by its decoded length. */
    private static String tone(String dir, String name, int hz, double seconds) throws Exception {
        String path = TestMedia.tone(new File(dir), name, hz, seconds);
        // The shadow answers for this path with a duration equal to the decoded length, rounded to
        // whole ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) Math.round(TestMedia.seconds(path) * 1000), 10));
        return path;
    }

    /**
     * A 64 by 48 PNG in one colour, whose file path serves as both the photo's path and its path
     * in the project.
     */
    private static Photo photo(String dir, String name, int color) throws Exception {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Photo photo = new Photo(file.getPath());
        photo.setPathInProject(file.getPath());
        return photo;
    }

    /** Stores the work's row, then opens it as the works list does: OneMoviSDK's playMovie. */
    private <T extends Activity> T play(String id, String type, Class<T> screen) {
        MovieModel row = new MovieModel();
        row.setMovieId(id);
        row.setMovieName(type);
        row.setType(type);
        assertTrue(LocalDataManager.getInstance().getMovieDao().insert(row));
        OneMoviSDK.newInstance().movi.playMovie(id);
        // Robolectric records the started intent without launching it; the test checks that it
        // targets the expected screen and then builds that screen with the same intent. If nothing
        // was started, the intent is null and this throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Drags a seek bar as a finger would. */
    private static void drag(SeekBar bar, int to) {
        // Calling the listener's start and stop around setProgress makes the player see a finished
        // touch drag, since setProgress alone reports the change as not coming from the user.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(to);
        l.onStopTrackingTouch(bar);
    }

    /**
     * What the user sees of a playing work: the bar spans its length and moves; the button pauses it;
     * dragging the bar and pressing the button again resumes from there; at the end it stops with the bar back at the start.
     */
    private void playPauseSeekResume(BooleanSupplier playing, View button, SeekBar bar, int max, int seekTo, long toEnd) throws Exception {
        assertTrue(playing.getAsBoolean());
        assertEquals(max, bar.getMax());
        // A position past 200 shows that playback has already moved before the first pause.
        assertTrue(bar.getProgress() > 200);

        button.performClick();
        assertFalse(playing.getAsBoolean());
        drag(bar, seekTo);
        button.performClick();
        // 200 ms after resuming, the bar must be at or past the seek point, not back where the
        // pause left it.
        run(200);
        assertTrue(playing.getAsBoolean());
        assertTrue(bar.getProgress() >= seekTo);
        // toEnd must exceed what is left after seekTo, so playback reaches the end within this
        // run.
        run(toEnd);
        assertFalse(playing.getAsBoolean());
        // The video player rewinds to 1 ms, the others to 0.
        assertTrue(bar.getProgress() <= 1);
    }

    @Test
    public void fmPlayerPlaysItsPartsWithBackgroundMusic() throws Exception {
        // A fresh id per test keeps each work's folders apart.
        String id = FileNameUtil.generateId();
        FilePathManager.creatOneMoviFile(id);
        ABDidianDraftModel draft = new ABDidianDraftModel();
        draft.didianType = "audiobooks";
        for (int i = 0; i < 2; i++) {
            ABPartDraftModel part = new ABPartDraftModel();
            // Two 1 s parts at 440 and 660 Hz, each with its duration taken from the decoded
            // length in ms.
            part.projectPath = tone(FilePathManager.sDraftVideoVoice, "part" + i + ".m4a", 440 + 220 * i, 1.0);
            part.duration = (int) Math.round(TestMedia.seconds(part.projectPath) * 1000);
            draft.audios.add(part);
        }
        draft.bgMusic = new VideoBgMusicDraftModel(tone(FilePathManager.sDraftVideoVoice, "bgm.m4a", 330, 0.8));
        // The background tone lasts 0.8 s, so a cropEnd of 800 covers all of it.
        draft.bgMusic.cropEnd = 800;
        draft.recordType = 1;
        FilmVideoBiz biz = new FilmVideoBiz(id);
        biz.getMetadataDraftModel().didianList.add(draft);
        biz.storeDraftDataToSdCard();
        // The bar's max must be the draft's own total, read after the parts and music are set.
        int total = draft.getTotalDuration();

        Activity screen = play(id, "fm", FmPlayerActivity.class);
        YyFmPlayer player = screen.findViewById(R.id.yy_player);
        SeekBar bar = screen.findViewById(R.id.seekbar);
        run(600);
        // Seeks to 400 ms before the end, then 800 ms of play runs past it.
        playPauseSeekResume(player::isPlaying, screen.findViewById(R.id.iv_play_stop), bar, total, total - 400, 800);
    }

    @Test
    public void albumPlayerPlaysThePhotosInItsTheme() throws Exception {
        String id = FileNameUtil.generateId();
        FilePathManager.creatOneMoviFile(id);
        List<Photo> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each photo's colour is 0x3000 apart from the last: 0xff336699, 0xff339699 and
            // 0xff33c699.
            photos.add(photo(FilePathManager.sPngPath, i + ".png", 0xff336699 + 0x3000 * i));
        }
        FilmVideoBiz.createAlbumMovie(id, photos);
        FilmVideoBiz biz = new FilmVideoBiz(id);
        // Third theme in the list; the total duration is read only after the theme is stored.
        biz.getAlbumDidianDraftModel().albumThemeDraftModel.setTheme(AlbumTheme.getAlbumThemeListItems().get(2));
        biz.storeDraftDataToSdCard();
        int total = biz.getAlbumDidianDraftModel().getAlbumDuration();

        Activity screen = play(id, "album", AlbumPlayerActivity.class);
        YyAlbumPlayer player = screen.findViewById(R.id.yy_player);
        SeekBar bar = screen.findViewById(R.id.seekbar);
        // The GL view gets its size 400 ms in, after the screen has started, and frames are drawn
        // only from then on.
        run(400);
        surface(player);
        run(600);
        playPauseSeekResume(player::isPlaying, screen.findViewById(R.id.iv_play_stop), bar, total, total - 500, 600);
    }

    @Test
    public void audioCoursePlayerShowsItsPagesAlongTheNarration() throws Exception {
        String id = FileNameUtil.generateId();
        FilePathManager.creatOneMoviFile(id);
        List<Photo> photos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            photos.add(photo(FilePathManager.sPngPath, i + ".png", 0xff993366 + 0x3000 * i));
        }
        FilmVideoBiz.createAudioCourseware(id, photos);
        FilmVideoBiz biz = new FilmVideoBiz(id);
        CoursewareDidianDraftModel course = biz.getCoursewareDidianDraftModel();
        course.audioPath = tone(FilePathManager.sDraftVideoVoice, "narration.m4a", 523, 2.0);
        for (CoursewarePicModel page : course.picModels) {
            // Two pages of 1000 ms each, also added as script entries, span the 2 s narration.
            page.duration = 1000;
            course.scriptModels.add(page);
        }
        biz.storeDraftDataToSdCard();

        Activity screen = play(id, "courseware", AudioCoursePlayActivity.class);
        YyAudioCoursePlayer player = screen.findViewById(R.id.yy_player);
        SeekBar bar = screen.findViewById(R.id.sb);
        surface(player);
        run(600);
        // This player supplies its own play button and duration; 600 ms covers the 500 ms left
        // after the seek.
        playPauseSeekResume(player::isPlaying, player.getPlayBtnImageView(), bar, player.getDuration(), player.getDuration() - 500, 600);
    }

    @Test
    public void videoPlayerPlaysItsClipsInTurn() throws Exception {
        String id = FileNameUtil.generateId();
        FilePathManager.creatOneMoviFile(id);
        FilmVideoBiz biz = new FilmVideoBiz(id);
        for (int i = 0; i < 2; i++) {
            String clip = TestMedia.clip(new File(FilePathManager.sDraftVideoPath), i + ".mp4", 64, 48, 1.0, 440);
            // These clips are not made by tone, so each is registered with the shadow by hand as
            // 1000 ms; the two clips give the bar max of 2000.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 10));
            biz.getMetadataDraftModel().addNewVideo(id, clip);
        }
        biz.storeDraftDataToSdCard();

        Activity screen = play(id, "mp4", VideoPlayerActivity.class);
        YyPlayer player = screen.findViewById(R.id.yy_player);
        SeekBar bar = screen.findViewById(R.id.seekbar);
        run(800);
        // Seeks to 1500, then 800 ms of play carries past the 2000 ms end.
        playPauseSeekResume(player::isPlaying, screen.findViewById(R.id.iv_play_stop), bar, 2000, 1500, 800);
    }
}
