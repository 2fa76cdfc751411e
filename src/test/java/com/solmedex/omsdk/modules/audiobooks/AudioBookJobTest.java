package com.solmedex.omsdk.modules.audiobooks;

import static com.solmedex.omsdk.modules.audioreading.AudioRig.await;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.next;
import static com.solmedex.omsdk.modules.audioreading.AudioRig.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.audiobooks.activity.ABClipActivity;
import com.solmedex.omsdk.modules.audiobooks.activity.ABInfoActivity;
import com.solmedex.omsdk.modules.audiobooks.activity.ABRecordActivity;
import com.solmedex.omsdk.modules.audioreading.AudioRig;
import com.solmedex.omsdk.modules.campusfm.FmPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 1: an audio picture book recorded part by part on the clip screen, saved and played. */
@RunWith(RobolectricTestRunner.class)
public class AudioBookJobTest {

    @Test
    public void recordedPartIsSavedAsAudioBookAndPlays() throws Exception {
        View tab = AudioRig.createTab();
        tab.findViewById(com.solmedex.rrcc.R.id.fl_audiobooks).performClick();
        ABClipActivity clip = next(ABClipActivity.class);
        clip.findViewById(R.id.tv_add_record).performClick();
        ShadowActivity.IntentForResult recordIntent = shadowOf(clip).getNextStartedActivityForResult();
        ABRecordActivity record = Robolectric.buildActivity(ABRecordActivity.class, recordIntent.intent).setup().get();
        settle(200);
        record.findViewById(R.id.tv_btn_record_stop).performClick();
        settle(3000);
        record.findViewById(R.id.tv_btn_record_stop).performClick();
        settle(500);
        record.findViewById(R.id.tv_next).performClick();
        assertTrue(record.isFinishing());
        shadowOf(clip).receiveResult(recordIntent.intent, Activity.RESULT_OK, shadowOf(record).getResultIntent());
        settle(500);

        clip.findViewById(R.id.tv_next).performClick();
        ABInfoActivity info = next(ABInfoActivity.class);
        ((EditText) info.findViewById(R.id.et_movie_name)).setText("小兔子");
        info.findViewById(R.id.tv_done).performClick();
        await(() -> LocalDataManager.getInstance().getMovieDao().queryAll().size() == 1);
        MovieModel movie = LocalDataManager.getInstance().getMovieDao().queryAll().get(0);
        assertEquals("小兔子", movie.getMovieName());
        assertEquals("audiobooks", movie.getType());
        String part = new FilmVideoBiz(movie.getMovieId()).getABDidianDraftModel().audios.get(0).projectPath;
        double seconds = TestMedia.seconds(part);
        assertTrue("recorded " + seconds + " s", seconds > 2.5 && seconds < 4.5);

        OneMoviSDK.newInstance().movi.playMovie(movie.getMovieId());
        next(FmPlayerActivity.class);
    }
}
