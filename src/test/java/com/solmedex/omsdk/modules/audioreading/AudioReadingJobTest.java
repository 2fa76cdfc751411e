/*
 * Follows a typed text from the reading screen through recording, a try-out, a trim, and saving as
 * a movie. The try and crop screens are started for a result, so the test takes each intent from
 * the shadow of the starting screen and builds the screen itself. The crop result is handed back
 * with receiveResult. The crop removes about the 1000 to 2500 ms span, so the saved audio must be
 * about 1.5 s shorter than the untrimmed recording. The save screen must also drop an invalid
 * character from a pasted title and leave an existing mp3 of that name untouched.
 */
package com.solmedex.omsdk.modules.audioreading;

import static com.solmedex.omsdk.modules.audioreading.AudioRig.await;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.next;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallefen.TestMedia;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingCropActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingEditActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingSaveActivity;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingTryActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.views.cropview.AudioReadingCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** A typed text read aloud over the microphone, tried, trimmed and saved as a movie. */
@RunWith(RobolectricTestRunner.class)
public class AudioReadingJobTest {

    @Test
    public void typedTextIsRecordedTriedTrimmedAndSaved() throws Exception {
        View tab = AudioRig.createTab();
        tab.findViewById(com.solmedex.rrcc.R.id.cv_audio_reading).performClick();
        AudioReadingActivity reading = next(AudioReadingActivity.class);
        reading.findViewById(R.id.tv_add_text).performClick();
        AudioReadingEditActivity edit = next(AudioReadingEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_edit_text)).setText("床前明月光");
        edit.findViewById(R.id.tv_right).performClick();
        settle(100);
        // The edited text must appear on the reading screen once the edit screen's right button is
        // pressed.
        assertEquals("床前明月光", ((TextView) reading.findViewById(R.id.tv_text)).getText().toString().trim());

        reading.findViewById(R.id.cb_begin).performClick();
        // Four seconds of the AudioRig tone are recorded, and that length is the untrimmed
        // duration read later.
        settle(4000);
        reading.findViewById(R.id.cb_recording).performClick();
        settle(300);
        reading.findViewById(R.id.cb_try).performClick();
        // The try screen is started for a result, so its intent is read from the reading screen's
        // shadow and the screen is built here.
        Intent tryIntent = shadowOf(reading).getNextStartedActivityForResult().intent;
        AudioReadingTryActivity tryOut = Robolectric.buildActivity(AudioReadingTryActivity.class, tryIntent).setup().get();
        settle(500);

        tryOut.findViewById(R.id.cb_crop).performClick();
        Intent cropIntent = shadowOf(tryOut).getNextStartedActivityForResult().intent;
        AudioReadingCropActivity crop = Robolectric.buildActivity(AudioReadingCropActivity.class, cropIntent).setup().get();
        AudioReadingCropView cropView = crop.findViewById(R.id.rrcc_crop_view);
        // The crop view loads its sound file asynchronously, and getDuration is only read once the
        // file is present.
        await(() -> cropView.getSoundFile() != null);
        settle(300);
        // The untrimmed length in milliseconds, which the later checks subtract from.
        int full = cropView.getDuration();
        // Selects the 1000 to 2500 ms range, 1500 ms long, and the cut is confirmed through the
        // dialog that follows.
        cropView.setProgress(1000, 2500);
        crop.findViewById(R.id.cb_cut).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        // Waits for the reloaded, shorter file. For example, a full length of 4300 ms must drop
        // below 3300 ms.
        await(() -> cropView.getSoundFile() != null && cropView.getDuration() < full - 1000);
        crop.findViewById(R.id.iv_menu).performClick();
        // Closing the crop screen leaves its result intent, with the trimmed part draft under the
        // "data" key.
        Intent trimmed = shadowOf(crop).getResultIntent();
        int left = ((ABPartDraftModel) trimmed.getSerializableExtra("data")).duration;
        // Allows 150 ms of slack. For example, with full at 4300, left must be between 2650 and
        // 2950.
        assertEquals(full - 1500, left, 150);
        // Delivers the crop result to the try screen as if the crop screen had returned RESULT_OK
        // for the request made with cropIntent.
        shadowOf(tryOut).receiveResult(cropIntent, Activity.RESULT_OK, trimmed);
        settle(300);
        // The time label must show a zero position and the trimmed length, formatted as minutes
        // and seconds.
        assertEquals("00:00/" + TimeFormatter.formatMinSec(left), ((TextView) tryOut.findViewById(R.id.tv_time)).getText().toString());

        tryOut.findViewById(R.id.cb_save).performClick();
        AudioReadingSaveActivity save = next(AudioReadingSaveActivity.class);
        // A pasted title loses only its invalid character, and an earlier reading of that title keeps its mp3.
        EditText title = save.findViewById(R.id.et_audio_title);
        // The text is cleared first and then inserted through the Editable, so any input filters
        // on the field act on the inserted text.
        title.setText("");
        title.getText().insert(0, "静.夜思");
        assertEquals("静夜思", title.getText().toString());
        // An mp3 already stored under the same title in the voice folder must survive the save.
        File earlier = new File(FilePathManager.sVoicePath, "静夜思.mp3");
        Files.write(earlier.toPath(), "earlier reading".getBytes());
        ((EditText) save.findViewById(R.id.et_audio_title)).setText("静夜思");
        save.findViewById(R.id.tv_finish).performClick();
        // Saving finishes asynchronously, so await polls until exactly one movie row exists.
        await(() -> LocalDataManager.getInstance().getMovieDao().queryAll().size() == 1);
        List<MovieModel> movies = LocalDataManager.getInstance().getMovieDao().queryAll();
        assertEquals("静夜思", movies.get(0).getMovieName());
        assertEquals("audioreading", movies.get(0).getType());
        // The saved draft's first audio path is what gets measured, not the crop screen's file.
        String audio = new FilmVideoBiz(movies.get(0).getMovieId()).getABDidianDraftModel().audios.get(0).projectPath;
        double seconds = TestMedia.seconds(audio);
        // Allows 0.2 s of slack. For example, a full length of 4300 ms expects about 2.8 s.
        assertEquals((full - 1500) / 1000.0, seconds, 0.2);
        // The earlier file still holds its old bytes, so the new reading was not written over it.
        assertEquals("earlier reading", new String(Files.readAllBytes(earlier.toPath())));
    }
}
