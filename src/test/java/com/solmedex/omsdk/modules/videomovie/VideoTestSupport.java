package com.solmedex.omsdk.modules.videomovie;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.jallefen.TestMedia;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.SdkTestSupport;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.modules.videomovie.independent.VideoInfoActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.VideoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the video editor's tests share: the SDK started on the device's storage, a film of test clips, the clip hub opened on it, and the hub's screens run as the user runs them. */
@RunWith(RobolectricTestRunner.class)
public abstract class VideoTestSupport {
    protected Application app;

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                VideoUtils.getVideoDuration(ReflectionHelpers.<String>getField(source, "dataSource")), 10));
        SdkTestSupport.initSdk(30000);
    }

    @After
    public void stopSdk() {
        LocalDataManager.getInstance().destory();
    }

    public static void idleUntil(BooleanSupplier done) throws Exception {
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 60000);
    }

    /** Lets the preview play: the player's progress timer runs on real time, its position on the looper's clock. */
    public static void playFor(long ms) throws Exception {
        long[] played = {0};
        TestMedia.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return (played[0] += 50) >= ms;
        }, ms * 2);
    }

    /** Stores a new film whose draft holds one test clip of each given length in seconds. */
    public static FilmVideoBiz film(String id, double... seconds) throws Exception {
        FilePathManager.creatOneMoviFile(id);
        FilmVideoBiz film = new FilmVideoBiz(id);
        for (int i = 0; i < seconds.length; i++) {
            film.getMetadataDraftModel().addNewVideo("d1", TestMedia.clip(new File(FilePathManager.sDraftVideoPath), "c" + i + ".mp4", 64, 48, seconds[i], 440 + 220 * i));
        }
        film.storeDraftDataToSdCard();
        return new FilmVideoBiz(id);
    }

    /** The clip hub on a new film of the given clips, opened as editMovie opens it. */
    public VideoClipActivity openHub(String id, double... seconds) throws Exception {
        Intent open = new Intent(app, VideoClipActivity.class).putExtra("movie_id", id)
                .putExtra("draftData", film(id, seconds).getMetadataDraftModel().didianList.get(0));
        return Robolectric.buildActivity(VideoClipActivity.class, open).setup().visible().get();
    }

    public interface Step {
        void run(Activity child) throws Exception;
    }

    /** The intent as the other screen gets it: Android hands it on through a parcel, so each side has its own copy of the extras. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(intent, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(Intent.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /** Starts the screen the parent asked for, lets the user act on it and hands its result back. */
    public static Intent runChild(Activity parent, Class<? extends Activity> type, Step step) throws Exception {
        Intent open = shadowOf(parent).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), open.getComponent().getClassName());
        Activity child = Robolectric.buildActivity(type, parcelled(open)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        step.run(child);
        idleUntil(child::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        Intent result = parcelled(shadowOf(child).getResultIntent());
        shadowOf(parent).receiveResult(open, Activity.RESULT_OK, result);
        return result;
    }

    /** Finishes the hub and returns the draft it hands to the save screen. */
    public static DidianDraftModel savedDraft(VideoClipActivity hub) {
        hub.findViewById(R.id.tv_done).performClick();
        Intent info = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(VideoInfoActivity.class.getName(), info.getComponent().getClassName());
        return ((FilmVideoBiz) info.getSerializableExtra("filmVideoBiz")).getMetadataDraftModel().didianList.get(0);
    }
}
