/*
 * Builds an FM movie the way the recorder and the info screen leave it: a 2 s tone as its mp3, a
 * cover, a stored draft and a movie row. It then runs the movie through editMovie from start to
 * finish. The recording screen continues the mp3 with two microphone takes, the crop screen drops
 * its first second, and the info screen renames and saves it. Screens are reached with
 * AudioRig.next, or through a for-result intent whose result is fed back with receiveResult. await
 * and settle give the background recording and joining time to finish, and the checks compare the
 * stored draft with the length measured before the cut.
 */
package com.solmedex.omsdk.modules.campusfm;

import static com.solmedex.omsdk.modules.audioreading.AudioRig.await;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.next;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.jallefen.TestMedia;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.SoundDraftModel;
import com.solmedex.omsdk.modules.audioreading.AudioRig;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.views.MyRangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A campus-radio recording from my movies is continued over the microphone, trimmed and saved. */
@RunWith(RobolectricTestRunner.class)
public class CampusRadioJobTest {

    @Test
    public void fmRecordingIsContinuedTrimmedAndSaved() throws Exception {
        AudioRig.createTab();
        // an fm movie as the recorder and the info screen leave it
        String id = FileNameUtil.generateId();
        FilePathManager.creatOneMoviFile(id);
        SoundDraftModel draft = new SoundDraftModel();
        draft.didianType = "sound";
        draft.mp3Url = new File(FilePathManager.sVoicePath, FileNameUtil.generateName() + ".mp3").getPath();
        // A 2 s, 44.1 kHz mono sine tone is the earlier recording; the duration string set next
        // holds the same length in milliseconds.
        TestMedia.run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=330:duration=2", "-ar", "44100", "-ac", "1", draft.mp3Url);
        draft.duration = "2000";
        draft.coverUrl = FilePathManager.getFmDraftPath() + "/cover.jpg";
        // The FM draft folder is created first so the cover can be written into it.
        new File(draft.coverUrl).getParentFile().mkdirs();
        PictureUtil.saveBitmap(draft.coverUrl, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        FilmVideoBiz biz = new FilmVideoBiz(id);
        biz.getMetadataDraftModel().didianList.add(draft);
        // The draft must be stored, and the row inserted, before editMovie, which finds the movie
        // by id and is asserted to succeed.
        biz.storeDraftDataToSdCard();
        MovieModel row = new MovieModel();
        row.setMovieId(id);
        row.setMovieName("晨读");
        row.setType(MovieModel.TYPE_FM);
        LocalDataManager.getInstance().getMovieDao().insert(row);

        assertTrue(OneMoviSDK.newInstance().movi.editMovie(id));
        RecordingSoundActivity recorder = next(RecordingSoundActivity.class);
        // The first click starts a take, 3.5 s pass, and the second click stops it; the test then
        // waits until the mp3 path is a file.
        recorder.findViewById(R.id.cb_recording).performClick();
        settle(3500);
        recorder.findViewById(R.id.cb_recording).performClick();
        await(() -> new File(draft.mp3Url).isFile());
        // a second take: closing while it records waits for its join to the first
        await(() -> !recorder.loadingDialog.isShowing());
        recorder.findViewById(R.id.cb_recording).performClick();
        settle(3500);
        recorder.findViewById(R.id.imgv_close).performClick();
        // Closing during a take must not finish the screen at once; the test then waits for the
        // loading dialog to close before measuring.
        assertFalse(recorder.isFinishing());
        await(() -> !recorder.loadingDialog.isShowing());
        double full = TestMedia.seconds(draft.mp3Url);
        // 2 s given and two takes of 3.5 s; a busy machine's recorder thread may lag, yet one take lost leaves 5.5 s
        assertEquals(9, full, 1.5);

        recorder.findViewById(R.id.imgv_cut).performClick();
        Intent cutIntent = shadowOf(recorder).getNextStartedActivityForResult().intent;
        FMCropActivity crop = Robolectric.buildActivity(FMCropActivity.class, cutIntent).setup().get();
        MyRangeSeekBar range = crop.findViewById(R.id.mrsb_crop);
        // Moves the start cursor to 1000 ms and keeps the end at the full duration, so the saved
        // mp3 should be one second shorter.
        range.setCusor(1000, range.getDuration());
        crop.findViewById(R.id.imgv_ok).performClick();
        await(crop::isFinishing);
        // The crop result goes back to the recorder as its activity result, under the same intent
        // that started the crop.
        shadowOf(recorder).receiveResult(cutIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        recorder.findViewById(R.id.imgv_ok).performClick();
        FMInfoActivity info = next(FMInfoActivity.class);
        ((EditText) info.findViewById(R.id.et_movie_name)).setText("校园早间");
        info.findViewById(R.id.tv_done).performClick();
        await(info::isFinishing);
        MovieModel saved = LocalDataManager.getInstance().getMovieDao().query(id);
        assertEquals("校园早间", saved.getMovieName());
        assertEquals(MovieModel.TYPE_FM, saved.getType());
        // A new FilmVideoBiz reads the draft back from storage; with full = 9.0 s the mp3 must
        // last 8.0 ± 0.2 s and its duration read 8000 ± 200.
        SoundDraftModel stored = new FilmVideoBiz(id).getSoundDraftModel();
        assertEquals(full - 1, TestMedia.seconds(stored.mp3Url), 0.2);
        assertEquals((full - 1) * 1000, Integer.parseInt(stored.duration), 200);
    }
}
