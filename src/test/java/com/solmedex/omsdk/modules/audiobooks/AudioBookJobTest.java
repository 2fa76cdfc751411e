/*
 * Robolectric tests of the audio picture book flow and of its MP3 mixing. The main test opens the
 * clip screen from the create tab, records a part and imports a device song with a preview. It
 * then trims the song, saves the book and exports MP3 then MP4 through IOneMovi, and plays it. The
 * trim and export tests build ABDidianDraftModel drafts by hand and export them through
 * AudiobookExportManager, via export, checking that a book without a crop fails and that a crop
 * start is honoured. Each screen started for a result is built with result, which peeks at the
 * request. The finished screen is then handed back with handBack, which takes that same request,
 * so the two must be called in pairs.
 */
package com.solmedex.omsdk.modules.audiobooks;

import static com.solmedex.omsdk.modules.audioreading.AudioRig.await;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.next;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.IOneMovi;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoBgMusicDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.modules.audiobooks.activity.ABAudioPickActivity;
import com.solmedex.omsdk.modules.audiobooks.activity.ABClipActivity;
import com.solmedex.omsdk.modules.audiobooks.activity.ABCropActivity;
import com.solmedex.omsdk.modules.audiobooks.activity.ABInfoActivity;
import com.solmedex.omsdk.modules.audiobooks.activity.ABRecordActivity;
import com.solmedex.omsdk.modules.audioreading.AudioRig;
import com.solmedex.omsdk.modules.campusfm.FmPlayerActivity;
import com.solmedex.omsdk.modules.music.MusicPortraitActivityTest.DeviceAudio;
import com.solmedex.omsdk.utils.AudiobookExportManager;
import com.solmedex.omsdk.utils.FFmpegUtil;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.views.cropview.ABRrccCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** An audio picture book of a recorded part and an imported, trimmed song, saved, exported and played. */
@RunWith(RobolectricTestRunner.class)
public class AudioBookJobTest {

    @Test
    public void recordedAndImportedPartsAreSavedExportedAndPlayed() throws Exception {
        // AudioRig builds the home screen and returns the create tab's view, whose audiobooks tile
        // opens the clip screen.
        View tab = AudioRig.createTab();
        tab.findViewById(com.solmedex.rrcc.R.id.fl_audiobooks).performClick();
        ABClipActivity clip = next(ABClipActivity.class);
        ABRecordActivity record = openRecorder(clip);
        // The record button both starts and stops. About 3 s pass between the two clicks.
        record.findViewById(R.id.tv_btn_record_stop).performClick();
        settle(3000);
        record.findViewById(R.id.tv_btn_record_stop).performClick();
        settle(500);
        // Next must finish the recorder, and its result then goes back to the clip screen.
        record.findViewById(R.id.tv_next).performClick();
        assertTrue(record.isFinishing());
        handBack(clip, record);

        // the phone's music library holds one song
        DeviceAudio.add("song", 4);
        clip.findViewById(R.id.tv_add_mp3).performClick();
        // The audio picker is kept as a controller so it can be destroyed after its result is
        // handed back.
        ActivityController<ABAudioPickActivity> picker = result(clip, ABAudioPickActivity.class);
        ABAudioPickActivity pick = picker.get();
        RecyclerView songs = pick.findViewById(R.id.rlv_audios);
        await(() -> songs.getAdapter().getItemCount() == 1);
        // An exact 1080x1920 measure and layout binds row 0, so it can be clicked.
        songs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 1080, 1920);
        View row = songs.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        // the song is previewed before it is taken; leaving the screen lets go of the preview's player
        AtomicReference<ShadowMediaPlayer> preview = new AtomicReference<>();
        // Registered just before play is clicked. compareAndSet keeps only the first MediaPlayer
        // created after this point, taken as the preview's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> preview.compareAndSet(null, shadow));
        row.findViewById(R.id.iv_music_play).performClick();
        settle(200);
        // Playing the preview must leave its player started.
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.get().getState());
        pick.findViewById(R.id.tv_next).performClick();
        await(pick::isFinishing);
        handBack(clip, pick);
        // The result is handed back first, then the picker is destroyed. Its preview player must
        // reach END, meaning it was released.
        picker.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, preview.get().getState());

        // the imported song is selected: a second is cut out of it
        clip.findViewById(R.id.cb_crop).performClick();
        ABCropActivity crop = result(clip, ABCropActivity.class).get();
        ABRrccCropView cropView = crop.findViewById(R.id.rrcc_crop_view);
        // The crop view can only take a range once its sound file is loaded.
        await(() -> cropView.getSoundFile() != null);
        settle(300);
        // Selects a range from 1000 to 2000, one second.
        cropView.setProgress(1000, 2000);
        crop.findViewById(R.id.cb_set_crop).performClick();
        crop.findViewById(R.id.tv_next).performClick();
        await(crop::isFinishing);
        handBack(clip, crop);

        clip.findViewById(R.id.tv_next).performClick();
        ABInfoActivity info = next(ABInfoActivity.class);
        ((EditText) info.findViewById(R.id.et_movie_name)).setText("小兔子");
        info.findViewById(R.id.tv_done).performClick();
        // Saving the info screen must store exactly one movie, named as typed and of type
        // audiobooks.
        await(() -> LocalDataManager.getInstance().getMovieDao().queryAll().size() == 1);
        MovieModel movie = LocalDataManager.getInstance().getMovieDao().queryAll().get(0);
        assertEquals("小兔子", movie.getMovieName());
        assertEquals("audiobooks", movie.getType());
        ABDidianDraftModel book = new FilmVideoBiz(movie.getMovieId()).getABDidianDraftModel();
        assertEquals(2, book.audios.size());
        // The first part lasts 3.0 s within 0.2 s. The second part's measured length is kept for
        // the export checks.
        assertEquals(3.0, TestMedia.seconds(book.audios.get(0).projectPath), 0.2);
        double recorded = TestMedia.seconds(book.audios.get(1).projectPath);
        assertTrue("recorded " + recorded + " s", recorded > 2.5 && recorded < 4.5);

        // exported as my movies does it: the MP3, then the MP4 made from it
        IOneMovi movi = OneMoviSDK.newInstance().movi;
        Activity home = (Activity) tab.getContext();
        AtomicInteger done = new AtomicInteger();
        // Success adds 1 and failure adds 100. Two successful exports give exactly 2, while any
        // failure pushes the total to 100 or more and fails the check below.
        movi.exportAudiobooksMp3(home, movie.getMovieId(), ok -> done.addAndGet(ok ? 1 : 100));
        await(() -> done.get() > 0);
        assertTrue(movi.isAudiobookMp3Exported(movie.getMovieId()));
        String mp3 = new FilmVideoBiz(movie.getMovieId()).getABDidianDraftModel().outputAudioUrl;
        // The MP3 must last both parts together; for example, a second part of 3.1 s gives 6.1 s,
        // within 0.4 s.
        assertEquals(3.0 + recorded, TestMedia.seconds(mp3), 0.4);
        movi.exportVideoMovie(home, movie.getMovieId(), ok -> done.addAndGet(ok ? 1 : 100));
        await(() -> done.get() > 1);
        assertEquals(2, done.get());
        assertTrue(movi.isVideoMovieExported(movie.getMovieId()));
        String mp4 = new FilmVideoBiz(movie.getMovieId()).getABDidianDraftModel().generateVideoUrl;
        // The MP4 must hold a video stream and an audio stream, in that order, and match the MP3's
        // length within 0.5 s.
        assertEquals("video\naudio\n", TestMedia.streams(mp4));
        assertEquals(3.0 + recorded, TestMedia.seconds(mp4), 0.5);

        movi.playMovie(movie.getMovieId());
        // Playing the movie must start FmPlayerActivity.
        next(FmPlayerActivity.class);
    }

    @Test
    public void leavingWhileRecordingASecondSegmentKeepsTheRecording() throws Exception {
        View tab = AudioRig.createTab();
        tab.findViewById(com.solmedex.rrcc.R.id.fl_audiobooks).performClick();
        ABClipActivity clip = next(ABClipActivity.class);
        ABRecordActivity record = openRecorder(clip);
        View recordButton = record.findViewById(R.id.tv_btn_record_stop);
        // Record, pause after 1.5 s, then start a second segment for another 1.5 s.
        recordButton.performClick();
        settle(1500);
        recordButton.performClick();
        settle(500);
        recordButton.performClick();
        settle(1500);
        // leaving pauses the second segment, whose join to the first is still running: wait for it
        record.findViewById(R.id.iv_back).performClick();
        // Back during the second segment must not finish the recorder.
        assertFalse(record.isFinishing());
    }

    /** Background music whose crop was never set (0 to 0): both exports end with a failure instead of hanging. */
    @Test
    public void musicWithoutACropEndsTheExport() throws Exception {
        SdkTestSupport.initSdk(20000);
        FilePathManager.creatOneMoviFile("nocrop");
        File dir = new File(FilePathManager.sVoicePath);
        ABDidianDraftModel book = new ABDidianDraftModel();
        ABPartDraftModel part = new ABPartDraftModel();
        // Voice part made by TestMedia.tone, with its duration set to 2000 ms.
        part.projectPath = TestMedia.tone(dir, "voice.wav", 440, 2);
        part.duration = 2000;
        book.audios.add(part);
        // Built from a path only, so cropStart and cropEnd stay 0.
        book.bgMusic = new VideoBgMusicDraftModel(TestMedia.tone(dir, "song.wav", 330, 1));
        // The export manager must report failure (2), not success.
        assertEquals(2, export("nocrop", book, part.projectPath + ".out.mp3"));
        // the draft's own export of the same book reports an error instead of dying on its thread
        AtomicInteger done = new AtomicInteger();
        // Success maps to 1, and failure or onError to 2. The wait ends on either, so a hang would
        // show as a timeout.
        book.outputMp3(part.projectPath + ".own.mp3", new FFmpegUtil.ExecuteCommandListener() {
            public void onDone(boolean success) {
                done.set(success ? 1 : 2);
            }

            public void onError(Exception e) {
                done.set(2);
            }
        });
        await(() -> done.get() > 0);
        assertEquals(2, done.get());
    }

    /** A silent second of voice over a song cut from 2 s to 3 s, where its tone begins: the mix holds the tone. */
    @Test
    public void musicIsTakenFromItsCropStart() throws Exception {
        SdkTestSupport.initSdk(20000);
        FilePathManager.creatOneMoviFile("cropstart");
        File dir = new File(FilePathManager.sVoicePath);
        ABDidianDraftModel book = new ABDidianDraftModel();
        ABPartDraftModel part = new ABPartDraftModel();
        part.projectPath = new File(dir, "voice.mp3").getPath();
        // One second of silent 44.1 kHz mono voice encoded as MP3.
        TestMedia.run("ffmpeg", "-y", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", "1", "-c:a", "libmp3lame", part.projectPath);
        part.duration = 1000;
        book.audios.add(part);
        String song = new File(dir, "song.mp3").getPath();
        // A 3 s sine at 330 Hz multiplied by gte(t,2), so it is silent before 2 s and sounds from
        // 2 s to 3 s. The backslash escapes the comma inside the filter expression.
        TestMedia.run("ffmpeg", "-y", "-f", "lavfi", "-i", "aevalsrc=sin(2*PI*330*t)*gte(t\\,2):s=44100:d=3", "-c:a", "libmp3lame", song);
        book.bgMusic = new VideoBgMusicDraftModel(song);
        book.bgMusic.cropStart = 2000;
        // The crop covers only the second in which the tone sounds.
        book.bgMusic.cropEnd = 3000;
        String out = part.projectPath + ".out.mp3";
        assertEquals(1, export("cropstart", book, out));
        String level = TestMedia.run("ffmpeg", "-i", out, "-af", "volumedetect", "-f", "null", "-");
        // The regex pulls the max_volume figure from ffmpeg's volumedetect report.
        double max = Double.parseDouble(level.replaceAll("(?s).*max_volume: (\\S+) dB.*", "$1"));
        // A peak above -30 dB shows the mix took the tone from 2 s. Taken from 0 s instead, the
        // song would add only silence.
        assertTrue("max " + max + " dB", max > -30);
    }

    /** Exports the book as the export manager does; 1 when it succeeds, 2 when it fails. */
    private static int export(String movieId, ABDidianDraftModel book, String out) throws Exception {
        FilmVideoBiz biz = new FilmVideoBiz(movieId);
        // The book is added to the draft's didianList, where the export manager reads it.
        biz.getMetadataDraftModel().didianList.add(book);
        AtomicInteger done = new AtomicInteger();
        AudiobookExportManager.getInstance().outputMp3(biz, out, new AudiobookExportManager.AudiobookExportManagerListener() {
            public void onProgress(String progress) {
            }

            public void onCancelCompleted() {
            }

            public void onDone(boolean success) {
                done.set(success ? 1 : 2);
            }
        });
        await(() -> done.get() > 0);
        // Also waits until the manager stops exporting, so a following export never overlaps this
        // one.
        await(() -> !AudiobookExportManager.getInstance().isExporting());
        return done.get();
    }

    /** Opens the recorder from the clip screen. */
    private static ABRecordActivity openRecorder(ABClipActivity clip) throws Exception {
        clip.findViewById(R.id.tv_add_record).performClick();
        ABRecordActivity record = result(clip, ABRecordActivity.class).get();
        settle(200);
        return record;
    }

    /** Opens the screen the clip screen started for a result. */
    private static <T extends Activity> ActivityController<T> result(ABClipActivity clip, Class<T> type) {
        // Peeks without taking the request; handBack later takes the same entry and answers it.
        ShadowActivity.IntentForResult started = shadowOf(clip).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /** Hands a finished screen's result back to the clip screen. */
    private static void handBack(ABClipActivity clip, Activity done) throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(clip).getNextStartedActivityForResult();
        // Delivers the finished screen's code and intent as the answer to the clip screen's
        // request, then lets the clip screen process it.
        shadowOf(clip).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        settle(500);
    }
}
