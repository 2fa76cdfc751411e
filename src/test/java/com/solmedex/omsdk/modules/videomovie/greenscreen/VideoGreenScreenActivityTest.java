package com.solmedex.omsdk.modules.videomovie.greenscreen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.utils.FilePathManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the green-screen screen keys the hub's clip over a background and writes the result over the clip. */
@RunWith(RobolectricTestRunner.class)
public class VideoGreenScreenActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        OneMoviSDK.newInstance().initialize(app, Environment.getExternalStorageDirectory().getPath() + "/rrcc", true);
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return LocalDataManager.getInstance().hasFinishInitData();
        }, 20000);
    }

    @After
    public void tearDown() {
        LocalDataManager.getInstance().destory();
    }

    @Test
    public void keyedClipReplacesTheOriginal() throws Exception {
        String id = "green";
        FilePathManager.creatOneMoviFile(id);
        String clip = TestMedia.clip(new File(FilePathManager.sDraftVideoPath), "a.mp4", 64, 48, 1, 440);
        long before = new File(clip).length();
        FilmVideoBiz film = new FilmVideoBiz(id);
        film.getMetadataDraftModel().addNewVideo("d1", clip);
        film.storeDraftDataToSdCard();
        Intent intent = new Intent(app, VideoClipActivity.class).putExtra("movie_id", id)
                .putExtra("draftData", new FilmVideoBiz(id).getMetadataDraftModel().didianList.get(0));
        VideoClipActivity hub = Robolectric.buildActivity(VideoClipActivity.class, intent).setup().visible().get();

        hub.findViewById(R.id.btn_green_screen).performClick();
        Intent open = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(VideoGreenScreenActivity.class.getName(), open.getComponent().getClassName());
        final Activity green = Robolectric.buildActivity(VideoGreenScreenActivity.class, open).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        green.findViewById(R.id.tv_done).performClick();
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return green.isFinishing();
        }, 60000);
        assertEquals(Activity.RESULT_OK, shadowOf(green).getResultCode());
        assertTrue(TestMedia.streams(clip).contains("video"));
        assertNotEquals(before, new File(clip).length());
        assertEquals(1.0, TestMedia.seconds(clip), 0.5);
    }
}
