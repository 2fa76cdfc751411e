/*
 * Builds a video movie the way it is stored on the device, then exports it through the SDK's
 * IOneMovi. The test writes a draft with one generated clip and a movie row of type "video", and
 * starts exportVideoMovie on a bare activity. It pumps the main looper until the listener answers,
 * then checks the mp4 path recorded in the stored draft.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.jallefen.JallefenManager;
import com.jallefen.TestMedia;
import com.solmedex.omsdk.IOneMovi;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.OnVideoExportListener;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.utils.FilePathManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OneMoviImpl.exportVideoMovie runs SynthesisVideoDialog over a saved video movie to its mp4. */
@RunWith(RobolectricTestRunner.class)
public class SynthesisVideoDialogTest {

    @After
    public void tearDown() {
        // Tears down the LocalDataManager instance after each test, so its movie rows do not carry
        // over.
        LocalDataManager.getInstance().destory();
    }

    @Test
    public void exportVideoMovieWritesTheMp4AndRecordsItInTheDraft() throws Exception {
        String root = Environment.getExternalStorageDirectory().getPath() + "/rrcc";
        OneMoviSDK.newInstance().initialize(RuntimeEnvironment.getApplication(), root, true);
        // as the movie list screens do before they offer an export
        JallefenManager.getsInstance().init(RuntimeEnvironment.getApplication());
        String id = "m1";
        FilePathManager.creatOneMoviFile(id);
        // A 160 by 120 clip of 2 s with a 440 Hz tone, written into the draft video folder read
        // after creatOneMoviFile(id).
        String clip = TestMedia.clip(new File(FilePathManager.sDraftVideoPath), "c.mp4", 160, 120, 2, 440);
        FilmVideoBiz biz = new FilmVideoBiz(id);
        biz.getMetadataDraftModel().movieName = "trip";
        DidianDraftModel draft = new DidianDraftModel();
        draft.videos.add(new VideoPartDraftModel(clip));
        biz.getMetadataDraftModel().didianList.add(draft);
        // exportVideoMovie is given only the id, so the draft must be in storage before the call.
        biz.storeDraftDataToSdCard();
        MovieModel movie = new MovieModel();
        movie.setMovieId(id);
        movie.setMovieName("trip");
        movie.setType("video");
        LocalDataManager.getInstance().getMovieDao().insert(movie);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Boolean> done = new AtomicReference<>();
        IOneMovi movi = OneMoviSDK.newInstance().movi;
        movi.exportVideoMovie(activity, id, new OnVideoExportListener() {
            @Override
            public void onDone(boolean ok) {
                done.set(ok);
            }
        });
        // Up to 1200 rounds of 50 ms, about a minute, running the main looper each round; if the
        // listener never answers, done stays null and the assertion fails.
        for (int i = 0; done.get() == null && i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Boolean.TRUE, done.get());
        // A new FilmVideoBiz reloads the draft, so this reads what the export saved, not the
        // object built above.
        String out = new FilmVideoBiz(id).getMetadataDraftModel().didianList.get(0).generateVideoUrl;
        // The output is named after the movie name, under sVideoPath.
        assertEquals(FilePathManager.sVideoPath + "/trip.mp4", out);
        assertTrue(TestMedia.streams(out).contains("video"));
        assertTrue(movi.isVideoMovieExported(id));
    }
}
